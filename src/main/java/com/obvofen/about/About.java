/*
 * Shows the app version, device info, device name, storage space and the device-adjusted UTC time,
 * and reacts to broadcast events while visible. onCreate sets a portrait, keep-screen-on layout,
 * adds the activity to MTEngine's activity list and calls init, which fills the fields that don't
 * change. onResume registers two broadcast listeners that route to OnUIEventListener (connection
 * loss, record status, errors) and OnDeviceInfoListener (space and clock refresh), and onStop
 * removes them. Two flags track which record alert is up, so one alert is dismissed before the
 * other is shown. Five taps on the version line toggle debug mode.
 */
package com.obvofen.about;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvofen.phware.AppMacro;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.MyAPP;
import com.obvofen.phware.Util;
import com.obvofen.record.RecUtil;
import com.obvofen.rootview1.R;
import com.obvofen.wifimanager.WifiManagement;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 关于界面
 */
public class About extends Activity {
	private TextView verInfo;
	private LinearLayout versionLine;
	private TextView dssid;
	private TextView usbAvailableSpace;
	private TextView usbTotalSpace;
	private TextView timeText;
	private TextView deviceInfo;

	/**
	 * Rebuilt on every formatSpaceSize call; holds no state between calls.
	 */
	private StringBuilder sb;
	private BroadCastListener uiEventListener;
	private BroadCastListener deviceInfoListener;
	/**
	 * True while the record alert for low storage (or, below, for unavailable USB storage) is up.
	 * Both are reset on finish, attach and onStop.
	 */
	private boolean lowSpaceDlgShow = false;
	private boolean usbUnavailableDlgShow = false;
	/**
	 * Taps on the version line since the last toggle; it goes back to 0 on the fifth tap.
	 */
	private int debugcount;
	/**
	 * GMT calendar, created on the first updateTime call and reused after that.
	 */
	private Calendar c;
	private StringBuilder stringBuilder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.about);
		MTEngine.sharedObject().activityList.add(this);
		init();
	}

	private void init() {
		verInfo = (TextView) findViewById(R.id.version);
		versionLine = (LinearLayout) findViewById(R.id.version_line);

		PackageManager pm =getPackageManager();
		try {
			// Flags 0 is enough to read versionName; if the lookup fails, the label keeps its
			// layout text.
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			verInfo.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		deviceInfo = (TextView) findViewById(R.id.deviceinfo);
		// FEMGetDeviceInfo is called twice here; a null result shows as empty text.
		if(MTEngine.FEMGetDeviceInfo() != null) {
			deviceInfo.setText(MTEngine.FEMGetDeviceInfo());
		}
		else {
			deviceInfo.setText("");
		}
		dssid = (TextView)findViewById(R.id.ssid);
		dssid.setText(WifiManagement.getDeviceName());
		usbAvailableSpace = (TextView)findViewById(R.id.available_space);
		usbTotalSpace = (TextView)findViewById(R.id.total_space);
		timeText = (TextView)findViewById(R.id.utc_time_text);
		//debug mod  数数
		versionLine.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				debugcount++;
				// Taps 1 to 4 do nothing; the fifth flips the engine's debug flag, shows the new
				// value and restarts the count.
				if(debugcount==5){
					debugcount=0;
					MTEngine.sharedObject().setDebugMode(!MTEngine.sharedObject().isDebugMode());
					Toast.makeText(About.this, "DeBug MODE  "+MTEngine.sharedObject().isDebugMode(), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	/**
	 * A null bundle is ignored, a missing EventID or param reads as 0, and event ids that no case
	 * matches are ignored.
	 */
	private void OnUIEventListener(Bundle b) {
		if(b != null) {
			int eventId = b.getInt("EventID");
			int param = b.getInt("param");
			switch(eventId) {
			case Macro.UIEVENT_CONN_LOST:
				Util.getInstance().errorAlert(About.this, R.string.devconn_connect_lost);
				break;
			case Macro.UIEVENT_RECORD_STATUS:
				switch(param) {
				case Macro.RECORD_STATUS_FINISH:
					lowSpaceDlgShow = false;
					usbUnavailableDlgShow = false;
					break;
				// Low space replaces the storage-unavailable alert. The new alert counts as shown
				// only if recordExceptionAlert returns true, so a failed show is tried again on
				// the next event.
				case AppMacro.RECORD_STATUS_LOWSPACE:
					if(usbUnavailableDlgShow) RecUtil.getInstance().dismissRecExceptionAlert();
					if (!lowSpaceDlgShow && RecUtil.getInstance().recordExceptionAlert(
							this, R.string.rec_pop_storage_low)) {
						lowSpaceDlgShow = true;
					}
					usbUnavailableDlgShow = false;
					break;
				// Mirror of the low-space case, with the two alerts swapped.
				case Macro.RECORD_STATUS_DETACH:
					if (lowSpaceDlgShow) RecUtil.getInstance().dismissRecExceptionAlert();
					if (!usbUnavailableDlgShow && RecUtil.getInstance().recordExceptionAlert(
							this, R.string.rec_pop_storage_unavailable)) {
						usbUnavailableDlgShow = true;
					}
					lowSpaceDlgShow = false;
					break;
				case Macro.RECORD_STATUS_CONFLICT:
					RecUtil.getInstance().showConflictDialog(this);
					break;
				// Storage coming back clears whichever record alert is up.
				case Macro.RECORD_STATUS_ATTACH:
					if (lowSpaceDlgShow || usbUnavailableDlgShow) {
						RecUtil.getInstance().dismissRecExceptionAlert();
						lowSpaceDlgShow = false;
						usbUnavailableDlgShow = false;
					}
					break;
				}
				break;
			case Macro.UIEVENT_ERROR:
				if( param == Macro.ER_DEVICE_FACTORY_RESET){
					Util.getInstance().errorAlert(About.this, R.string.sys_factory_reset_msg);
				}
				break;
			}
		}
	}
	
	/**
	 * Expects a non-null bundle. Both space values are in the unit formatSpaceSize takes, and each
	 * call also refreshes the clock.
	 */
	private void OnDeviceInfoListener(Bundle b) {
		int avaiSpace = b.getInt("available_space");
		int totalSpace = b.getInt("total_space");
		updateTime();
		if(usbAvailableSpace != null) {
			usbAvailableSpace.setText(formatSpaceSize(avaiSpace));
			// FEMGetRecordInfo fills this five-int array, and only info[1] is read; unless it is
			// 4, total space shows as 0KB whatever the bundle says.
			int info[] = new int[5];
			MTEngine.FEMGetRecordInfo(info);
			// 4 = recording to USB storage
			if(info[1]!=4){
				usbTotalSpace.setText(formatSpaceSize(0));
			}else{
			usbTotalSpace.setText(formatSpaceSize(totalSpace));
			}
		}
	}
	
	/**
	 * Size is in MB and picks the largest unit it reaches: 2097152 gives 2.00TB, 1536 gives
	 * 1536/1024 = 1.50GB, 500 gives 500.00MB, and 0 or less gives 0KB. The "#.00" pattern drops a
	 * leading zero, so a fractional value under 1 prints as ".50".
	 */
	private String formatSpaceSize(double size) {
		sb = new StringBuilder();
		DecimalFormat df = new DecimalFormat("#.00");
		if (size >= 1024 * 1024) {
			sb.append(df.format(size / (1024 * 1024)));
			sb.append("TB");
		} else if (size >= 1024) {
			sb.append(df.format(size / 1024f));
			sb.append("GB");
		} else if(size > 0) {
			sb.append(df.format(size));
			sb.append("MB");
		} else {
			sb.append(0);
			sb.append("KB");
		}
		return sb.toString();
	}
	
	private void updateTime(){
	
		if (c == null) {
			c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		}

		// getUtcDiff is added to the millisecond clock, so the shown time is the local clock
		// shifted by that difference.
		c.setTimeInMillis(MTEngine.sharedObject().getUtcDiff() + System.currentTimeMillis());

		// setCalendar swaps in the GMT calendar, so the date and time print in GMT while the
		// medium style follows the default locale.
		DateFormat dfdt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);
		dfdt.setCalendar(c);
		stringBuilder  = new StringBuilder();
		stringBuilder
				.append(dfdt.format(c.getTime()))
				.append(" (Offset: " + MTEngine.sharedObject().getLocalOffset() / 3600 + ")");

		timeText.setText(stringBuilder.toString());
	
	}
	@Override
	protected void onResume() {
		// New listeners are registered on every resume, in place of the last ones, and removed in
		// onStop. Channel 1 carries UI events and channel 2 carries device info.
		unregisterListener();
		uiEventListener = new BroadCastListener(){
			@Override
			public void onBroadcast(Bundle b) {
				OnUIEventListener(b);
			}
		};
		MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);
		deviceInfoListener = new BroadCastListener(){
			@Override
			public void onBroadcast(Bundle b) {
				OnDeviceInfoListener(b);
			}
		};
		MyAPP.register(deviceInfoListener, AppMacro.BROADCAST_DEVICEINFO);
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Dismisses any record alert left up, so that it doesn't outlive the screen and the flags
		// start clear on the next resume.
		if (usbUnavailableDlgShow || lowSpaceDlgShow) {
			RecUtil.getInstance().dismissRecExceptionAlert();
			usbUnavailableDlgShow = false;
			lowSpaceDlgShow = false;
		}
		unregisterListener();
		super.onStop();
	}
	
	/**
	 * Also runs in the first onResume, before any listener exists, when both fields are still
	 * null.
	 */
	private void unregisterListener(){
		MyAPP.unRegister(uiEventListener);
		MyAPP.unRegister(deviceInfoListener);
	}
}
