/*
 * Opens Settings from the More tab and drives its hotspot and WLAN dialogs. It checks which input
 * each dialog refuses with an alert, and that the box gives back the applied hotspot settings once
 * the app has restarted its connection. The fields host and setting are shared by the helpers.
 * open, alert and restart all run host so posted work happens, and restart replaces setting with
 * the screen opened again.
 */
package com.obvofen.setting;

import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.leaveScan;
import static com.obvofen.host.UserSteps.pauseAndResume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvofen.host.AppHost;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The WLAN and hotspot dialogs of Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private AppHost host;
	private Setting setting;

	/** Leaves the scan the empty list opens, then More tab, Settings row. */
	private Setting openSetting() {
		leaveScan(host);
		// Row 2 of the More list is Settings, and the 200 ms run lets that screen come up before
		// it is taken from the top.
		click((ListView) host.tab("more").findViewById(R.id.item_list), 2);
		host.run(200);
		return (Setting) host.top();
	}

	private Dialog open(Setting s, int button) {
		s.findViewById(button).performClick();
		host.run(200);
		// Robolectric keeps the latest dialog shown, which here is the one the button just opened.
		return ShadowDialog.getLatestDialog();
	}

	/** The latest alert shows the message; its positive button, if asked, is pressed. */
	private AlertDialog alert(int msg, boolean ok) {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		// The alert's message must equal the given resource's text, resolved through the alert's
		// own context.
		assertEquals(a.getContext().getString(msg), shadowOf(a).getMessage().toString());
		if (ok) {
			a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			host.run(200);
		} else {
			// Dismissing instead of pressing OK leaves the dialog beneath open for the next input.
			a.dismiss();
		}
		return a;
	}

	/** Restart from the connection-lost alert, back to the hotspot dialog: what the box kept. */
	private Dialog restart() {
		// Applying a setting ends in the connection-lost alert. Pressing its OK must leave the app
		// where Settings can be opened again from More, as openSetting expects.
		alert(R.string.devconn_connect_lost, true);
		setting = openSetting();
		return open(setting, R.id.enterhotspot);
	}

	@Test
	public void dialogsRefuseBadInputAndTheBoxKeepsTheHotspot() throws Exception {
		host = AppHost.launch("stubs/phware/box.txt");
		setting = openSetting();
		pauseAndResume(host);
		// The hotspot dialog shows the box's config: CH 6, WPA, its password.
		Dialog hotspot = open(setting, R.id.enterhotspot);
		Spinner channel = (Spinner) hotspot.findViewById(R.id.wifiCH);
		Spinner security = (Spinner) hotspot.findViewById(R.id.wifimodel);
		EditText password = (EditText) hotspot.findViewById(R.id.editpsw);
		// Spinner positions count from 0, so position 5 shows CH 6.
		assertEquals(5, channel.getSelectedItemPosition());
		assertEquals(1, security.getSelectedItemPosition());
		assertEquals("tvbox5a21", password.getText().toString());
		password.setText("abcdefg");
		hotspot.findViewById(R.id.apply).performClick();
		// Seven characters are refused with the password alert and the hotspot dialog stays open;
		// the eight characters below pass.
		alert(R.string.set_msg_password, false);
		channel.setSelection(10);
		password.setText("abcdefgh");
		hotspot.findViewById(R.id.apply).performClick();
		// Channel and password change in the same apply, and both come back after the restart.
		alert(R.string.set_msg_connection, true);
		hotspot = restart();
		channel = (Spinner) hotspot.findViewById(R.id.wifiCH);
		security = (Spinner) hotspot.findViewById(R.id.wifimodel);
		password = (EditText) hotspot.findViewById(R.id.editpsw);
		assertEquals(10, channel.getSelectedItemPosition());
		assertEquals(1, security.getSelectedItemPosition());
		assertEquals("abcdefgh", password.getText().toString());
		// No security: the password field goes, no length is asked and none is sent.
		security.setSelection(0);
		host.run(200);
		assertEquals(View.INVISIBLE, password.getVisibility());
		// Three characters, shorter than the seven refused above, pass because no length is
		// checked without security.
		password.setText("abc");
		hotspot.findViewById(R.id.apply).performClick();
		alert(R.string.set_msg_connection, true);
		hotspot = restart();
		assertEquals(0, ((Spinner) hotspot.findViewById(R.id.wifimodel)).getSelectedItemPosition());
		assertEquals(View.INVISIBLE, hotspot.findViewById(R.id.editpsw).getVisibility());
		// Closes the hotspot dialog so the WLAN button of the same screen can be pressed.
		hotspot.findViewById(R.id.hotspotcancel).performClick();

		// WLAN: a blank SSID is refused; a given one is sent and the connection is lost.
		Dialog wlan = open(setting, R.id.enterlogin);
		((EditText) wlan.findViewById(R.id.user)).setText("  ");
		// An SSID of spaces only counts as blank and is refused.
		wlan.findViewById(R.id.wlanconfirm).performClick();
		alert(R.string.set_msg_ssid, false);
		((EditText) wlan.findViewById(R.id.user)).setText("HomeNet");
		((EditText) wlan.findViewById(R.id.password)).setText("secret99");
		wlan.findViewById(R.id.wlanconfirm).performClick();
		alert(R.string.set_msg_connection, true);
		// Confirming closes the WLAN dialog, and the connection-lost alert follows the
		// confirmation alert.
		assertFalse(wlan.isShowing());
		alert(R.string.devconn_connect_lost, false);
	}
}
