/*
 * Builds a tabbed day picker for the next seven days, with today first, each tab showing the day
 * of month and weekday and hosting an EpgView activity. onCreate works out "now" as the system
 * clock plus the engine's UTC difference, fills the date and weekday arrays, then prepares the
 * intents before it builds the tabs. A tab-change listener moves the highlight to the current tab.
 * While resumed, the activity listens for UI-event broadcasts and shows record-conflict, storage
 * and error alerts. Two flags track which storage alert is open, so at most one is shown, and
 * onStop dismisses it.
 */
package com.obvofen.epg;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obvofen.phware.AppMacro;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.MyAPP;
import com.obvofen.phware.Util;
import com.obvofen.record.RecUtil;
import com.obvofen.rootview1.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Epg extends TabActivity {

	TabWidget widget;
	public static TabHost tabHost;
	/**
	 * Weekday names and days of month for the seven tabs, where index 0 is today; both are filled
	 * in onCreate before setupTabs reads them.
	 */
	private static String[] week = new String[7];
	private static int[] date = new int[7];
	private Intent dayIntent1;
	private Intent dayIntent2;
	private Intent dayIntent3;
	private Intent dayIntent4;
	private Intent dayIntent5;
	private Intent dayIntent6;
	private Intent dayIntent7;
	/**
	 * Static, so these hold the values from the latest onCreate for any reader.
	 */
	public static int mDay;
	private int mYear;
	private int mMonth;
	public static int mHours;
	public static int mMinutes;
	/**
	 * Midnight of today in the engine's time zone, in milliseconds; stays 0 until onCreate runs.
	 */
	public static long m_today_ms = 0;
	long dayMillis;
	private BroadCastListener uiEventListener;
	/**
	 * These flags mirror which record-exception alert is on screen; each storage case dismisses
	 * the other alert first, so no more than one flag is true.
	 */
	private boolean lowSpaceDlgShow = false;
	private boolean usbUnavailableDlgShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				);
		setContentView(R.layout.epg);
		MTEngine.sharedObject().activityList.add(this);
		// Device clock shifted by the engine's UTC difference, used as "now" for both midnight and
		// the seven tab dates.
		long time = System.currentTimeMillis() + MTEngine.sharedObject().getUtcDiff();
		GregorianCalendar today = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		today.setTimeInMillis(time);
		
		mYear = today.get(Calendar.YEAR);
		mMonth = today.get(Calendar.MONTH);
		mDay = today.get(Calendar.DATE);
		mHours = today.get(Calendar.HOUR_OF_DAY);
		mMinutes = today.get(Calendar.MINUTE);
		// Zeroes hour, minute, second and millisecond, so m_today_ms is the start of today in the
		// engine's time zone.
		today.set(GregorianCalendar.YEAR, mYear);
		today.set(GregorianCalendar.MONTH, mMonth);
		today.set(GregorianCalendar.DAY_OF_MONTH, mDay );
		today.set(GregorianCalendar.HOUR_OF_DAY, 0);
		today.set(GregorianCalendar.MINUTE, 0);
		today.set(GregorianCalendar.SECOND, 0);
		today.set(GregorianCalendar.MILLISECOND, 0);
		m_today_ms = today.getTimeInMillis();
		dayMillis = time;
		
		// Day of month and weekday name for each of the next seven days.
		Calendar c = Calendar.getInstance();
		for(int i = 0; i < 7; i ++ ) 
		{
			c.setTimeInMillis(dayMillis);
			date[i] = c.get(Calendar.DATE);
		    // "E" gives the short weekday name, which becomes both the tab label and its tag.
		    week[i] = DateFormat.format("E", c).toString();
			dayMillis += 24*3600*1000L;
		}
		
		tabHost = getTabHost();
		tabHost.setFocusable(true);
		// Must run before setupTabs, which reads the intents when building the tabs.
		prepareIntent();
		setupTabs();
		
		// The change listener fires only on later switches, so the first tab's highlight is set
		// here by hand.
		widget = this.getTabHost().getTabWidget();
		widget.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.dateselect));
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Clears all seven tab backgrounds before highlighting the new tab; this relies on
				// setupTabs having added exactly seven.
				for ( int i = 0; i < 7; i ++) 
					widget.getChildAt(i).setBackgroundResource(0);
				tabHost.getCurrentTabView().setBackgroundDrawable(getResources().getDrawable(R.drawable.dateselect));
			}
		});
	}
	/**
	 * Dispatches one UI-event bundle; a missing "EventID" or "param" key reads as 0, and unmatched
	 * ids are ignored.
	 */
	private void OnUIEventListener(Bundle b)
	{
		if (b == null)
			return;
		int eventId = b.getInt("EventID");
		int param = b.getInt("param");
		switch (eventId) {

		case Macro.UIEVENT_RECORD_STATUS:
		{
			switch (param){
			case Macro.RECORD_STATUS_CONFLICT:
				// Record conflict
				RecUtil.getInstance().showConflictDialog(this);
				break;
			// Storage is back, so whichever storage alert is open is closed.
			case Macro.RECORD_STATUS_ATTACH:
				if (lowSpaceDlgShow || usbUnavailableDlgShow){
					RecUtil.getInstance().dismissRecExceptionAlert();
					lowSpaceDlgShow = false;
					usbUnavailableDlgShow = false;
				}
				break;
			// Only the flags are cleared here; any alert still showing stays up.
			case Macro.RECORD_STATUS_FINISH:
				lowSpaceDlgShow = false;
				usbUnavailableDlgShow = false;
				break;
			// Swaps a low-space alert for the unavailable one; the flag is set only if
			// recordExceptionAlert reports that it showed the alert.
			case Macro.RECORD_STATUS_DETACH:// Storage unavailable
				if (lowSpaceDlgShow){
					RecUtil.getInstance().dismissRecExceptionAlert();
				}
				if (!usbUnavailableDlgShow && RecUtil.getInstance().recordExceptionAlert(this, R.string.rec_pop_storage_unavailable)){
					usbUnavailableDlgShow = true;
				}
				lowSpaceDlgShow = false;
				break;
			// Mirror of the detach case: drops the unavailable alert and shows the low-space one
			// once.
			case AppMacro.RECORD_STATUS_LOWSPACE:// Storage low
				if (usbUnavailableDlgShow){
					RecUtil.getInstance().dismissRecExceptionAlert();
				}
				if (!lowSpaceDlgShow && RecUtil.getInstance().recordExceptionAlert(this, R.string.rec_pop_storage_low)){
					lowSpaceDlgShow = true;
				}
				usbUnavailableDlgShow = false;
				break;
			}
        }
        break;
		case Macro.UIEVENT_ERROR:
			if (param == Macro.ER_DEVICE_FACTORY_RESET){
		    	Util.getInstance().errorAlert(this, R.string.sys_factory_reset_msg);
		    }
			break;
		
		case Macro.UIEVENT_CONN_LOST:
			Util.getInstance().errorAlert(this, R.string.devconn_connect_lost);
			break;
		}
	}
	@Override
	protected void onResume() {
		// A new listener is registered on each resume, in place of the last one (still registered
		// after a pause without a stop); onStop unregisters the current one.
		MyAPP.unRegister(uiEventListener);
		uiEventListener = new BroadCastListener() {

			@Override
			public void onBroadcast(Bundle b) {
				OnUIEventListener(b);
			}
		};
		MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);
		super.onResume();
	}
	@Override
	protected void onStop() {
		// Closes any open storage alert and clears both flags, so the next event after a restart
		// can show its alert again.
		if (usbUnavailableDlgShow || lowSpaceDlgShow){
			RecUtil.getInstance().dismissRecExceptionAlert();
			usbUnavailableDlgShow = false;
			lowSpaceDlgShow = false;
		}
		MyAPP.unRegister(uiEventListener);
		super.onStop();
	}
	/**
	 * Tab i gets weekday week[i] as its tag and date[i] as its label, so the tags are the seven
	 * weekday names.
	 */
	private void setupTabs() 
	{
		tabHost.addTab(buildTabSpec(week[0], date[0], this.dayIntent1));
		tabHost.addTab(buildTabSpec(week[1], date[1], this.dayIntent2));
		tabHost.addTab(buildTabSpec(week[2], date[2], this.dayIntent3));
		tabHost.addTab(buildTabSpec(week[3], date[3], this.dayIntent4));
		tabHost.addTab(buildTabSpec(week[4], date[4], this.dayIntent5));
		tabHost.addTab(buildTabSpec(week[5], date[5], this.dayIntent6));
		tabHost.addTab(buildTabSpec(week[6], date[6], this.dayIntent7));
    }

	/**
	 * Inflates a custom indicator holding the day number and weekday; tag is also the tab id
	 * passed to newTabSpec.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int dayOfMonth,
			final Intent content) 
	{
		//Set tab view like this.
		View view = View.inflate(this, R.layout.tab, null);
		((TextView)view.findViewById(R.id.tab_date_text)).setText(String.valueOf(dayOfMonth));
		((TextView)view.findViewById(R.id.tab_week_text)).setText(tag);
		return tabHost.newTabSpec(tag).setIndicator(view).setContent(content);
	}

	/**
	 * Creates the seven content intents, all aimed at EpgView; setupTabs passes them to the tabs
	 * in order.
	 */
	private void prepareIntent() 
	{
		dayIntent1 = new Intent(this, EpgView.class);
		dayIntent2 = new Intent(this, EpgView.class);
		dayIntent3 = new Intent(this, EpgView.class);
		dayIntent4 = new Intent(this, EpgView.class);
		dayIntent5 = new Intent(this, EpgView.class);
		dayIntent6 = new Intent(this, EpgView.class);
		dayIntent7 = new Intent(this, EpgView.class);
	}
}
