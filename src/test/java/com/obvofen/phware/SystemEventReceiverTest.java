/*
 * One test walks playback through the phone's events. It scans, plays the second channel, then
 * sends broadcasts and call states, checking the engine's machine state and displayed channel
 * after each. Next it fires the engine callback behind the lost-box dialog, accepts that dialog
 * and checks that a new player resumes the channel. Last, Back on the channel list runs inside
 * exitStatus, so the process exit is caught and the shutdown state can be checked. host is set at
 * the test's start and send uses it.
 */
package com.obvofen.phware;

import static com.obvofen.host.UserSteps.ITALY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.obvofen.host.AppHost;
import com.obvofen.host.UserSteps;
import com.obvofen.rootview1.MainActivity;
import com.obvofen.rootview1.R;
import com.obvofen.rootview1.RootView;
import com.obvofen.rootview1.VideoPlayer;
import com.obvofen.wifimanager.WifiManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Playback stops and resumes with the phone's events, the last channel plays
 * again when the app starts over, and Back on the channel list ends the engine and the process
 * (which ends this JVM's app too, so it is one test).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventReceiverTest {
	private AppHost host;
	private final Application app = RuntimeEnvironment.getApplication();

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		// 1.5 s of looper time lets the receiver's handling and any work it posts run before the
		// state is checked.
		host.run(1500);
	}

	/** Playing (machine state 3) Rai 2, or stopped (0). */
	private void assertRai2(int state) {
		assertEquals(state, MTEngine.PHGetMachineState());
		MTEngine e = MTEngine.sharedObject();
		if (state != 0) {
			// Looks up the displayed service index in the displayed list, so either a wrong index
			// or another channel fails here.
			assertEquals("Rai 2", e.displayedChannelList.get(e.getDisplayingSvcIndex()).getChannelname());
		}
	}

	@Test
	public void phoneEventsStopAndResumeLastChannelPlaysOnRestartBackExits() {
		host = UserSteps.scanned("stubs/phware/box.txt", ITALY);
		// Taps row 1 of the channel list; run then builds the player it starts and puts it on top.
		UserSteps.click((ListView) host.tab().findViewById(R.id.chlstview), 1);
		host.run(1500);
		VideoPlayer player = (VideoPlayer) host.top();
		assertRai2(3);

		send(Intent.ACTION_SCREEN_OFF);
		assertRai2(0);
		send(Intent.ACTION_USER_PRESENT);
		assertRai2(3);

		// a call rings and ends; the phone's events are listened to once
		send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// Sent twice so that the listener count below shows the phone-state listener is not
		// registered once per broadcast.
		send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		assertRai2(3);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// getListenersForFlags is reached by reflection; its result is an Iterable, so it is
		// counted with a loop.
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
		int n = 0;
		for (Object l : listeners) {
			n++;
		}
		assertEquals(1, n);
		// A call-state change reaches the registered PhoneStateListener rather than a broadcast,
		// so this checks the stop that comes from the listener.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
		host.run(1500);
		assertRai2(0);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		host.run(1500);
		assertRai2(3);
		send(Intent.ACTION_NEW_OUTGOING_CALL);
		assertRai2(0);

		// the box goes away; Restart starts the app over and auto-play resumes Rai 2
		MTEngine.HandlePBCallBack(109, 0);
		// A short run lets the dialog show before it is read.
		host.run(100);
		AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
		lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(3000);
		assertTrue(host.top() instanceof VideoPlayer);
		// assertNotSame proves Restart built a new player rather than bringing the old one back.
		assertNotSame(player, host.top());
		assertRai2(3);

		UserSteps.back(host.top());
		host.run(200);
		final MainActivity main = (MainActivity) host.top();
		final Activity list = host.tab();
		assertTrue(list instanceof RootView);
		// Back runs inside exitStatus, so the System.exit with status 0 is caught and the JVM goes
		// on to the checks below.
		assertEquals(0, UserSteps.exitStatus(new Runnable() {
			public void run() {
				UserSteps.back(list);
			}
		}));
		assertTrue(main.isFinishing());
		assertTrue(list.isFinishing());
		assertEquals(0, MTEngine.PHGetMachineState());
		assertTrue(!WifiManagement.mWifiLock.isHeld());
		assertNull(MTEngine.sharedObject().mChInfos);
	}
}
