/*
 * Lets the user change a connected device's Wi-Fi settings through the engine. One dialog sends an
 * SSID and password for the device to join. Another reads the device's access point config, shows
 * its channel and security, and writes a new channel, security mode and password back. Both
 * dialogs are blocked with a toast while any channel is recording. While the activity is between
 * onResume and onStop it handles engine UI events: it shows alerts for a lost connection or a
 * factory reset, and it keeps at most one storage exception alert at a time, tracked by two flags.
 */
package com.obvofen.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obvofen.phware.AppMacro;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.MyAPP;
import com.obvofen.phware.Util;
import com.obvofen.record.RecUtil;
import com.obvofen.rootview1.MySpinnerAdapter;
import com.obvofen.rootview1.R;

public class Setting extends Activity {
	private EditText wlanSsidEdit, wlanPasswordEdit;
	private EditText pwdEditText;
	/**
	 * Filled from the first four bytes of the access point config when the hotspot dialog opens;
	 * of these, only apChannel and securemode are read back, to preselect the spinners.
	 */
	private byte mask, apChannel, securemode, apply;
	private Dialog hotspotDialog;
	private Spinner securitySpinner, wifiCHSpinner;
	private Button enterlogin, enterhotspot, wlanconfirm, wlancancel, hotspotcancel, applybt;
	private MySpinnerAdapter channelAdapter, securityAdapter;
	private View loginview, logintreeview, loginhotspotview;
	private BroadCastListener uiEventListener;
	private Dialog wlanDialog;
	/**
	 * Taken from the last access point config read; the apply handler passes ssid unchanged to
	 * FEMSetAPConfig.
	 */
	private String ssid, apPassword;
	/**
	 * These flags are set only when RecUtil reports that its alert was shown, and cleared whenever
	 * that alert is dismissed or no longer applies.
	 */
	private boolean lowSpaceDlgShow = false;
	private boolean usbUnavailableDlgShow = false;
	
	/**
	 * Spinner position p stands for channel p + 1, so position 5 is channel 6.
	 */
	private String[] channelNames = { "CH 1", "CH 2", "CH 3", "CH 4", "CH 5",
			"CH 6", "CH 7", "CH 8", "CH 9", "CH 10", "CH 11" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		loginview=getLayoutInflater().inflate(R.layout.login, null);
		setContentView(loginview);
		MTEngine.sharedObject().activityList.add(this);
		init();
	}
	
	@Override
	protected void onResume() {
		// In place of the listener still registered after a pause without a stop.
		MyAPP.unRegister(uiEventListener);
		// A new listener is made on each resume; it forwards every broadcast bundle to
		// OnUIEventListener.
		uiEventListener = new BroadCastListener() {
			@Override
			public void onBroadcast(Bundle b) {
				OnUIEventListener(b);
			}
		};
		MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);
		super.onResume();
	}
	
	/*
	 * local ui listener for events from the engine.
	 */
	private void OnUIEventListener(Bundle b) {
		if (b != null) {
			// Bundle.getInt returns 0 for a missing key, so a bundle without these entries is
			// handled as event 0 with param 0.
			int iEventID = b.getInt("EventID");
			int iParam = b.getInt("param");

			switch (iEventID) {
			case Macro.UIEVENT_CONN_LOST:
				
				Util.getInstance().errorAlert(this, R.string.devconn_connect_lost);
				break;
			case Macro.UIEVENT_ERROR:
				if (iParam == Macro.ER_DEVICE_FACTORY_RESET) {
					Util.getInstance().errorAlert(this, R.string.sys_factory_reset_msg);
				}
				break;
			case Macro.UIEVENT_RECORD_STATUS:
				switch(iParam) {
			     case Macro.RECORD_STATUS_FINISH:
			    	 usbUnavailableDlgShow = false;
					 lowSpaceDlgShow = false;
			    	 break;
			     case Macro.RECORD_STATUS_ATTACH:
					 // Storage was attached again, so the low-space or unavailable alert no longer
					 // applies and is dismissed.
					 if (lowSpaceDlgShow || usbUnavailableDlgShow) {
						 RecUtil.getInstance().dismissRecExceptionAlert();
						 lowSpaceDlgShow = false;
						 usbUnavailableDlgShow = false;
					 }
					 break;
				case AppMacro.RECORD_STATUS_LOWSPACE:
					// The unavailable-storage alert is replaced by the low-space one. Because the
					// flag is set only on success, a refused alert is tried again on the next
					// low-space event.
					if (usbUnavailableDlgShow) {
						RecUtil.getInstance().dismissRecExceptionAlert();
					}
					if (!lowSpaceDlgShow) {
						if(RecUtil.getInstance().recordExceptionAlert(this, R.string.rec_pop_storage_low_usb)) {
							lowSpaceDlgShow = true;
						}
					}
					usbUnavailableDlgShow = false;
					break;
				case Macro.RECORD_STATUS_DETACH:
					// This mirrors the low-space case: the low-space alert is replaced by the
					// unavailable-storage alert.
					if (lowSpaceDlgShow) {
						RecUtil.getInstance().dismissRecExceptionAlert();
					}
					if (!usbUnavailableDlgShow) {
						if (RecUtil.getInstance().recordExceptionAlert(this, R.string.rec_pop_storage_unavailable_usb)) {
							usbUnavailableDlgShow = true;
						}
					}
					lowSpaceDlgShow = false;
					break;
				case Macro.RECORD_STATUS_CONFLICT:
					// Conflict dialogs are not tracked by the flags, so one is shown on every
					// conflict event.
					RecUtil.getInstance().showConflictDialog(this);
					break;
				}
				
				break;
			}
		}
	}
	
	private void init() {
		// The security mode byte sent on apply is the spinner position, so index 0 means none and
		// index 1 means WPA.
		String[] securityNames = new String[2];
		securityNames[0] = this.getResources().getText(R.string.set_none).toString();
		securityNames[1] = "WPA";

		// Both dialog layouts are inflated once and reused on every show, so typed text stays
		// between openings.
		logintreeview=getLayoutInflater().inflate(R.layout.login_tree, null);
		loginhotspotview=getLayoutInflater().inflate(R.layout.hotspot, null);

		enterlogin=(Button) loginview.findViewById(R.id.enterlogin);
		enterhotspot=(Button) loginview.findViewById(R.id.enterhotspot);
		wlanconfirm=(Button) logintreeview.findViewById(R.id.wlanconfirm);
		wlancancel=(Button) logintreeview.findViewById(R.id.wlancancel);
		hotspotcancel =(Button) loginhotspotview.findViewById(R.id.hotspotcancel);
		wifiCHSpinner =(Spinner) loginhotspotview.findViewById(R.id.wifiCH);
		securitySpinner =(Spinner) loginhotspotview.findViewById(R.id.wifimodel);

		wlanSsidEdit = (EditText) logintreeview.findViewById(R.id.user);
		wlanPasswordEdit = (EditText) logintreeview.findViewById(R.id.password);	
		pwdEditText=(EditText) loginhotspotview.findViewById(R.id.editpsw);
		applybt = (Button) loginhotspotview.findViewById(R.id.apply);
		
		channelAdapter = new MySpinnerAdapter(this, R.layout.myspinner,	channelNames);
		securityAdapter = new MySpinnerAdapter(this, R.layout.myspinner, securityNames);
		channelAdapter.setDropDownViewResource(R.layout.spinnerdropdown);
		securityAdapter.setDropDownViewResource(R.layout.spinnerdropdown);
		wifiCHSpinner.setAdapter(channelAdapter);
		securitySpinner.setAdapter(securityAdapter);

		/*
		 * 设置监听
		 */
		wlanDialog=new Dialog(this, R.style.TransparentNotFull);
		wlanDialog.setTitle(R.string.set_wlan);
		wlanDialog.setContentView(logintreeview);

		enterlogin.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A non-negative recording index means a channel is recording, so the dialog is
				// not opened.
				if(MTEngine.sharedObject().getRecordingChlsIndex() >= 0)
					RecUtil.getInstance().showToast(Setting.this, getResources().getString(R.string.scan_recording));
				else{
				wlanDialog.show();
				
				// These listeners are set again on every opening; each call replaces the previous
				// listener.
				wlanconfirm.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						final String wlanSsid = wlanSsidEdit.getText().toString().trim();
						final String password = wlanPasswordEdit.getText().toString().trim();						
						// The SSID is checked only after trimming, so an SSID of only spaces gets
						// the prompt; the password may be empty.
						if(wlanSsid.length()!=0){	
							new AlertDialog.Builder(Setting.this)
			                .setTitle(R.string.app_name)
			                .setMessage(R.string.set_msg_connection)
			                .setPositiveButton(R.string.sys_ok, new DialogInterface.OnClickListener()
			                {
			                    public void onClick(DialogInterface dialog, int which)
			                    {
	    						// The lost-connection alert is shown right after sending, without
	    						// waiting for an engine event.
	    						MTEngine.FEMSetSsidPsw(wlanSsid, password,true);
								wlanDialog.dismiss();
	    						Util.getInstance().errorAlert(Setting.this, R.string.devconn_connect_lost);

			                    }
			                })
			                .setNegativeButton(R.string.sys_cancel, null)
			                .create().show();						

						}else{
							new AlertDialog.Builder(Setting.this)
							.setTitle(R.string.app_name)		
							.setMessage(R.string.set_msg_ssid)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton(R.string.sys_confirm, null)
							.show();
						}
					}
				});

				wlancancel.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						wlanDialog.dismiss();					
					}
				});
			}
			}
		});



		hotspotDialog=new Dialog(this, R.style.TransparentNotFull);
		hotspotDialog.setTitle(R.string.set_hotspot);
		hotspotDialog.setContentView(loginhotspotview);

		enterhotspot.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(MTEngine.sharedObject().getRecordingChlsIndex() >= 0)
					RecUtil.getInstance().showToast(Setting.this, getResources().getString(R.string.scan_recording));
				else{
				hotspotDialog.show();
				// The config holds a byte array (mask, channel, security mode, apply) and two
				// strings, the SSID and the password. When it is null, the spinners keep their
				// earlier selections.
				Object[] apConfig=MTEngine.FEMGetAPConfig();
				if(apConfig!=null){
					byte[] configBytes=(byte[])apConfig[0];
					mask=configBytes[0];
					apChannel=configBytes[1];
					securemode=configBytes[2];
					apply=configBytes[3];
					ssid=(String)apConfig[1];
					apPassword=(String)apConfig[2];
					// A 1-based channel maps to a 0-based position: channel 6 selects position 5.
					wifiCHSpinner.setSelection(apChannel - 1);
					// Any non-zero mode selects WPA. The spinner listener below also changes the
					// password field's visibility when the selection changes.
					if(securemode==0){
						securitySpinner.setSelection(0);
					}else{
						securitySpinner.setSelection(1);
						pwdEditText.setVisibility(View.VISIBLE);
						pwdEditText.setText(apPassword);
					}					
				}
			}
			}
		});
		
		securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg2==0){
					// The apply handler calls isShown on this field to decide whether to check and
					// send a password.
					pwdEditText.setVisibility(View.INVISIBLE);
				}else{
					pwdEditText.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		applybt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!isHotspotSettingChanged()) {
					return;
				}
				// This maps back to a 1-based channel: position 10 gives channel 11.
				final byte wifiChannel = (byte) (wifiCHSpinner.getSelectedItemPosition() + 1);
				final String hsWifiPwd = pwdEditText.getText().toString().trim();
				final byte securityMode = (byte) securitySpinner.getSelectedItemPosition();
				// The 8 to 63 character limit applies only while the password field is shown,
				// which the security spinner allows only for WPA. A 7 character password is refused,
				// and the engine is not called.
				if (pwdEditText.isShown() && (hsWifiPwd.length()<8 || hsWifiPwd.length()>63)) {
					new AlertDialog.Builder(Setting.this).setTitle(R.string.app_name).setMessage(R.string.set_msg_password).setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.sys_confirm, null).create().show();
				} else {
					new AlertDialog.Builder(Setting.this).setTitle(R.string.app_name).setMessage(R.string.set_msg_connection)
					.setPositiveButton(R.string.sys_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// When the password field is hidden, null is passed for the password.
							if (pwdEditText.isShown()) {
								// hotspot's password
								MTEngine.FEMSetAPConfig((byte) 0x0B, wifiChannel, securityMode, ssid, hsWifiPwd,true);
							} else {
								MTEngine.FEMSetAPConfig((byte) 0x0B, wifiChannel, securityMode, ssid, null,true);
							}
							Util.getInstance().errorAlert(Setting.this, R.string.devconn_connect_lost);
						}
					})
					.setNegativeButton(R.string.sys_cancel, null)
					.create().show();
				}
			}
		});

		hotspotcancel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
					hotspotDialog.dismiss();
			}
		});
	}

	/**
	 * This always returns true, so every apply click goes on to the password check.
	 */
	private boolean isHotspotSettingChanged() {
		return true;
	}
	
	@Override
	protected void onStop() {
		// Any exception alert still showing is dismissed and the flags are cleared, so the next
		// resume starts with neither flag set.
		if(usbUnavailableDlgShow || lowSpaceDlgShow) {
			RecUtil.getInstance().dismissRecExceptionAlert();
			usbUnavailableDlgShow = false;
			lowSpaceDlgShow = false;
		}
		// This pairs with the registration in onResume; events that arrive while the activity is
		// stopped are not handled.
		MyAPP.unRegister(uiEventListener);
		super.onStop();
	}

}
