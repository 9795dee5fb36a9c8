/*
 * Reacts to system broadcasts by pausing or resuming playback. A Home-key dialog close terminates
 * the app, screen-off and outgoing calls save the play status and stop the engine, and unlocking
 * calls Util.autoPlay. Any other action installs a call-state listener. The listener reads the
 * receiver's context field, which each onReceive overwrites.
 */
package com.obvofen.phware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class SystemEventReceiver extends BroadcastReceiver{
	private final String SYS_DIALOG_REASON = "reason";
	/**
	 * Only a close-dialogs broadcast whose reason extra equals this string terminates the app; a
	 * missing or different reason does nothing.
	 */
	private final String SYS_DIALOG_REASON_HOME = "homekey";
	private Context context;
	private MyPhoneStateListener phoneListener;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {//监听Home键被长按或被按下
			String reason = intent.getStringExtra(SYS_DIALOG_REASON);
			if (reason != null) {
				if (reason.equals(SYS_DIALOG_REASON_HOME)) {
					MyAPP.terminate();
				}
			}
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {//锁屏，停止播放
			// The status is saved before PHStop, and the unlock and call-ended paths later call
			// autoPlay with AUTOPLAY_FOR_EVENTBROKEN.
			Util.getInstance().savePlayStatus(this.context, true);
			MTEngine.PHStop();
		} else if(action.equals(Intent.ACTION_USER_PRESENT)) {//解锁屏幕，开启播放
			Util.getInstance().autoPlay(this.context, AppMacro.AUTOPLAY_FOR_EVENTBROKEN);
		} else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {//电话拨打
			Util.getInstance().savePlayStatus(this.context, true);
			MTEngine.PHStop();
		} else { //电话监听
			// The first other action registers a call-state listener, once: ringing stops playback,
			// returning to idle resumes it, and off-hook changes nothing.
			if (phoneListener == null) {
				phoneListener = new MyPhoneStateListener();
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	/**
	 * This listener uses the outer receiver's context field, set by the most recent onReceive.
	 */
	class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: //挂断
            		Util.getInstance().autoPlay(context, AppMacro.AUTOPLAY_FOR_EVENTBROKEN);
                break;
            case TelephonyManager.CALL_STATE_RINGING:  //响铃 状态
            		Util.getInstance().savePlayStatus(context, true);
            		MTEngine.PHStop();
                break;
            default:
                break;
            }
        }
    }
}
