/*
 * Full-screen tab host with four tabs, each launching its own activity: channel list, record
 * items, remote files and more. Between onResume and onStop it listens for UI-event broadcasts and
 * answers with alerts for factory-reset errors, lost connection, recording conflicts and storage
 * problems. Two flags track whether the storage-unavailable or the low-space alert is up. Each
 * alert is shown only if not already up, one replaces the other, and any open one is dismissed on
 * attach or stop.
 */
package com.obvofen.rootview1;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.obvofen.more.MoreActivity;
import com.obvofen.phware.AppMacro;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.MyAPP;
import com.obvofen.phware.Util;
import com.obvofen.record.RecUtil;
import com.obvofen.record.RecordItemActivity;
import com.obvofen.record.RemoteFileActivity;

public class MainActivity extends TabActivity{
	private TabHost tabHost = null;
	private Intent chlist, fileList, more, recitemList;
	private BroadCastListener uiEventListener;
	/**
	 * Set only when recordExceptionAlert returns true; cleared when the alert is dismissed or
	 * recording finishes.
	 */
	private boolean lowSpaceDlgShow = false;
	private boolean usbUnavailableDlgShow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tab_layout);
		MTEngine.sharedObject().activityList.add(this);
		// 取得TabHost对象
		tabHost = getTabHost();
		// 为TabHost标签选择器设置内容
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				updateTabBackground(tabHost);
				
			}
		});
		
		chlist = new Intent(this, RootView.class);
		// Each tab shows an icon only; the loop below also hides the title views.
		tabHost.addTab(tabHost.newTabSpec("channel").setIndicator(null, getResources().getDrawable(R.drawable.channle_list)).setContent(chlist));
		
		recitemList= new Intent(this, RecordItemActivity.class);
		tabHost.addTab(tabHost.newTabSpec("recordItem").setIndicator(null, getResources().getDrawable(R.drawable.recitem_list)).setContent(recitemList));
		
		fileList= new Intent(this, RemoteFileActivity.class);
		tabHost.addTab(tabHost.newTabSpec("file").setIndicator(null, getResources().getDrawable(R.drawable.file_list)).setContent(fileList));

		more= new Intent(this, MoreActivity.class);
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator(null, getResources().getDrawable(R.drawable.more)).setContent(more));
		
		tabHost.setCurrentTabByTag("channel");
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) 
		{
			TextView tv=(TextView)tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			// 隐藏标签的标题文字
			tv.setVisibility(View.GONE);
		
		}
	}
	protected void onResume()
	{
		super.onResume();
		// Registering here and removing in onStop limits events to the span between onResume and
		// onStop.
		registerListener();
	}
	 protected void onStop()
	{
		// 注意 usbUnavailableDlgShow 与 lowSpaceDlgShow 互斥。所以最多只有一个为 true.
		if ( usbUnavailableDlgShow || lowSpaceDlgShow )
		{
			// Closes whichever storage alert is open and resets both flags, so a later event can
			// show it again.
			RecUtil.getInstance().dismissRecExceptionAlert();
			usbUnavailableDlgShow = false;
			lowSpaceDlgShow = false;
		}
		super.onStop();
		// A new listener is created and registered on every onResume, in place of the last one,
		// and the current one is removed here.
		MyAPP.unRegister(uiEventListener);
	}
	
	private void registerListener()
	{
		MyAPP.unRegister(uiEventListener);
		uiEventListener = new BroadCastListener()
		{
			public void onBroadcast(Bundle b)
			{
				onUiEvent(b);
				Log.i("test", "b="+b);
			}
		};
		MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);
	}
	
	private void updateTabBackground(TabHost tabHost) 
	{
    }
	
	private void onUiEvent(Bundle b)
	{
		if (null == b)
		{
			Log.i("test", "空的 Bundle 返回");
			return;
		}
		// Bundle.getInt returns 0 for a missing key, so a bundle without these keys is treated as
		// event 0 with param 0.
		int EventID = b.getInt("EventID");
		int param = b.getInt("param");
		
		
		switch(EventID)
		{
		case Macro.UIEVENT_ERROR:
			Log.i("test", "UIEVENT_ERROR");
			// Only a failed factory reset raises an alert; other error params are ignored.
			switch (param)
			{
				// 恢复出厂设置失败
			case Macro.ER_DEVICE_FACTORY_RESET:
				Util.getInstance().errorAlert(this, R.string.sys_factory_reset_msg);
				break;
			default:
					break;
			}
			break;

		case Macro.UIEVENT_RECORD_STATUS:
		{
			Log.i("test", "UIEVENT_RECORD_STATUS");
			switch (param)
			{
			case Macro.RECORD_STATUS_CONFLICT:
				RecUtil.getInstance().showConflictDialog(this);
				Log.i("test", "RECORD_STATUS_CONFLICT");
				break;

			// Only the flags are reset; no alert is dismissed here.
			case Macro.RECORD_STATUS_FINISH: {
				lowSpaceDlgShow = false;
				usbUnavailableDlgShow = false;

				Log.i("test", "RECORD_STATUS_FINISH");
			}
				break;

			case Macro.RECORD_STATUS_DETACH:
			{
				// Swaps alerts: an open low-space alert is closed before the storage-unavailable
				// one is shown, unless that one is already up.
				if ( lowSpaceDlgShow )
				{
					RecUtil.getInstance().dismissRecExceptionAlert();
				}
										
				if ( !usbUnavailableDlgShow )
				{
				if( RecUtil.getInstance().recordExceptionAlert(this,R.string.rec_pop_storage_unavailable) )
					usbUnavailableDlgShow = true;
				}
				lowSpaceDlgShow = false;
				Log.i("test", "RECORD_STATUS_DETACH");
			}
				
			break;
			
			case Macro.RECORD_STATUS_ATTACH:
			{
				// Storage is back, so any open storage alert is dismissed.
				if ( lowSpaceDlgShow || usbUnavailableDlgShow )
				{
					RecUtil.getInstance().dismissRecExceptionAlert();
					lowSpaceDlgShow = false;
					usbUnavailableDlgShow = false;
				}
				
				
				Log.i("test", "RECORD_STATUS_ATTACH");
			}
				
				break;
				
			case AppMacro.RECORD_STATUS_LOWSPACE:
			{
				// Mirror of the detach case: the unavailable alert gives way to the low-space
				// alert.
				if ( usbUnavailableDlgShow )
				{
					RecUtil.getInstance().dismissRecExceptionAlert();
				}
				if ( !lowSpaceDlgShow )
				{
					if ( RecUtil.getInstance().recordExceptionAlert(this, R.string.rec_pop_storage_low) )
					lowSpaceDlgShow = true;
				}
				usbUnavailableDlgShow = false;
				Log.i("test", "RECORD_STATUS_LOWSPACE");
			}
				break;
			}
		}
			break;

		case Macro.UIEVENT_CONN_LOST:
			Log.i("test", "UIEVENT_CONN_LOST");
			Util.getInstance().errorAlert(this, R.string.devconn_connect_lost);
			break;
		}
	}
}
