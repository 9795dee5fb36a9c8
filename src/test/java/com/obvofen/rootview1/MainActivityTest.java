/*
 * Launches the app against scripted box files and follows the find-and-connect dialog through each
 * outcome: no box, a busy box, a choice between two boxes, repeated connection failure, then a
 * low-battery warning and a lost connection. AppHost.launch takes the first box file. Later
 * retries in the same test switch boxes by setting the "phware.box" system property before
 * pressing retry. The retry and settings buttons are hidden while a search runs and shown when it
 * ends, and assertButtons checks both of them together.
 */
package com.obvofen.rootview1;

import static com.obvofen.host.UserSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.obvofen.host.AppHost;
import com.obvofen.host.UserSteps;
import com.obvofen.phware.MTEngine;
import com.obvofen.search.Search;
import com.obvofen.wifimanager.WifiManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * The launch (engine, four tabs) and finding and connecting the box.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		UserSteps.newProcess();
	}

	private static void assertButtons(Dialog d, int visibility) {
		assertEquals(visibility, d.findViewById(R.id.button_retry_finder).getVisibility());
		assertEquals(visibility, d.findViewById(R.id.button_to_setting).getVisibility());
	}

	@Test
	public void launchFindsNoBoxThenABusyOneThenChoosesTheFreeOneOfTwo() throws Exception {
		AppHost host = AppHost.launch("stubs/phware/nobox.txt");
		// job 1: the engine's receiver and Wi-Fi lock; four tabs, the channel list first
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
				new Intent(Intent.ACTION_SCREEN_OFF)));
		// Launch alone takes the Wi-Fi lock, before any box is found.
		assertTrue(WifiManagement.mWifiLock.isHeld());
		MainActivity main = (MainActivity) host.top();
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(host.tab() instanceof RootView);

		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Not cancelable, so the user can only leave it through its own buttons.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals("Looking for the box", text(d.getWindow().getDecorView(), R.id.inittxtview));
		assertButtons(d, View.GONE);
		// 500 ms of host time is enough for a search of the stub box to finish.
		host.run(500);
		assertEquals("No free box was found.", text(d.getWindow().getDecorView(), R.id.inittxtview));
		assertButtons(d, View.VISIBLE);
		// The third tip shows for "no box" but is hidden for "box busy", as checked further down.
		assertEquals(View.VISIBLE, d.findViewById(R.id.tip_3).getVisibility());
		// paused and resumed (partly covered): it looks again, in a dialog in place of the last
		UserSteps.pauseAndResume(host);
		// Resuming replaces the dialog, so d is fetched again from the latest dialog.
		assertFalse(d.isShowing());
		d = ShadowDialog.getLatestDialog();
		host.run(500);
		assertButtons(d, View.VISIBLE);

		// Set before the retry click so that the next search reads the busy box.
		System.setProperty("phware.box", "stubs/phware/busy.txt");
		d.findViewById(R.id.button_retry_finder).performClick();
		assertEquals("Looking for the box", text(d.getWindow().getDecorView(), R.id.inittxtview));
		assertButtons(d, View.GONE);
		host.run(500);
		assertEquals("Box busy: no free connection", text(d.getWindow().getDecorView(), R.id.inittxtview));
		assertButtons(d, View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.tip_3).getVisibility());
		assertFalse(MTEngine.sharedObject().isConnect());

		System.setProperty("phware.box", "stubs/phware/twoboxes.txt");
		d.findViewById(R.id.button_retry_finder).performClick();
		host.run(500);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose a box", shadowOf(choose).getTitle().toString());
		CharSequence[] boxes = { "TVBOX_77C0   Box busy: no free connection", "TVBOX_5A21" };
		// The busy box is listed with its state after its name; the free one has its name only.
		assertArrayEquals(boxes, shadowOf(choose).getItems());
		// the busy one can't be taken: the list comes again
		shadowOf(choose).clickOnItem(0);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the busy box opens a new dialog with the same items instead of reusing the old
		// one.
		assertNotSame(choose, again);
		assertArrayEquals(boxes, shadowOf(again).getItems());
		shadowOf(again).clickOnItem(1);
		// Connecting is reported on the original finder dialog d, not on the choice dialog.
		assertEquals("Connecting to the box", text(d.getWindow().getDecorView(), R.id.inittxtview));
		host.run(400);
		assertTrue(MTEngine.sharedObject().isConnect());
		assertFalse(d.isShowing());
		// no channel list yet: auto-play opens the scan
		host.run(300);
		// With no channel list yet, the Search activity comes to the top.
		assertTrue(host.top() instanceof Search);
	}

	@Test
	public void connectToABusyBoxRetriesTwiceThenGivesUp() throws Exception {
		// two boxes with the factory SSID: the chosen name is looked up from the first, busy one
		File f = File.createTempFile("box", ".txt");
		FileWriter w = new FileWriter(f);
		w.write("net 127.0.0.3|TVBOX_5A21|B|A\nnet 127.0.0.2|TVBOX_5A21|I|A\n");
		w.close();
		AppHost host = AppHost.launch(f.getPath());
		Dialog d = ShadowDialog.getLatestDialog();
		host.run(400);
		// Item 1 is chosen, yet the connection goes to the first, busy line found under that name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.run(800);
		assertEquals("Connecting to the box", text(d.getWindow().getDecorView(), R.id.inittxtview));
		// At 400 + 800 = 1200 ms it is still connecting; by 1400 ms it has given up and shows the
		// finder's failure text with its buttons.
		host.run(200);
		assertEquals("No free box was found.", text(d.getWindow().getDecorView(), R.id.inittxtview));
		assertButtons(d, View.VISIBLE);
		assertFalse(MTEngine.sharedObject().isConnect());
	}

	@Test
	public void lowBatteryWarnsOnceAndLostConnectionOffersRestart() throws Exception {
		AppHost host = AppHost.launch(UserSteps.box("battery 15"));
		UserSteps.leaveScan(host);
		// 5.5 s is enough for the battery warning; the toast count of 1 shows it was raised once.
		host.run(5500);
		Activity main = host.top();
		assertTrue(main instanceof MainActivity);
		assertEquals("The box battery is low.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		// After callback 109, the engine reports that it is disconnected.
		MTEngine.HandlePBCallBack(109, 0);
		host.run(100);
		assertFalse(MTEngine.sharedObject().isConnect());
		AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The connection to the box was lost.", shadowOf(lost).getMessage().toString());
		assertFalse(shadowOf(lost).isCancelable());
		assertEquals("Exit", lost.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The positive button restarts the app, while the negative one is "Exit".
		lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// a new MainActivity finds and connects the box again
		host.run(100);
		assertTrue(host.top() instanceof MainActivity);
		// The restart gives a new MainActivity instance, which searches again.
		assertNotSame(main, host.top());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Looking for the box", text(d.getWindow().getDecorView(), R.id.inittxtview));
		host.run(1000);
		assertTrue(MTEngine.sharedObject().isConnect());
		assertFalse(d.isShowing());
	}
}
