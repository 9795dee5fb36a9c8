/*
 * Plays live channels of the sample box in VideoPlayer and checks its control bar: the name, the
 * now/next EPG lines, status texts, signal, battery and USB icons, switching with wraparound, the
 * audio and subtitle popups, and the HD or scrambled notice. watch fills host, player and bar, and
 * the other helpers read them, so each test must call watch first. bar is captured from the latest
 * popup at tap time. Later popups become the latest, so from then on popup() and bar can differ.
 */
package com.obvofen.rootview1;

import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.row;
import static com.obvofen.host.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvofen.host.AppHost;
import com.obvofen.host.UserSteps;
import com.obvofen.phware.MTEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watching live TV in VideoPlayer, from a tap on the channel list of the sample box.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	private AppHost host;
	private VideoPlayer player;
	/** The player's control bar, as the popup that shows it. */
	private View bar;

	@Before
	public void setUp() throws Exception {
		UserSteps.newProcess();
	}

	/** Scans Italy, taps the channel at row; the host creates the player's video surface. */
	private void watch(int row) {
		host = UserSteps.scanned("stubs/phware/box.txt", ITALY);
		click((ListView) host.tab().findViewById(R.id.chlstview), row);
		host.run(200);
		player = (VideoPlayer) host.top();
		// Captured right after the tap, while the control bar is still the latest popup.
		bar = popup().getContentView();
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private String status() {
		return text(bar, R.id.textView);
	}

	private String name() {
		return text(bar, R.id.channelname);
	}

	private int icon(int id) {
		// Returns the resource id the ImageView's drawable came from, so it can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) bar.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Presses a switch button (or swipes) and waits for the slide animation, run by a timer. */
	private void switchBy(Runnable press) throws InterruptedException {
		int before = MTEngine.sharedObject().getDisplayingSvcIndex();
		press.run();
		// Polls until the displaying index changes, for at most 300 rounds of 10 ms real sleep
		// plus 100 ms host time, which is 3 s real and 30 s simulated. It does not fail by itself;
		// the caller's assertions catch a switch that never happened.
		for (int i = 0; i < 300 && MTEngine.sharedObject().getDisplayingSvcIndex() == before; i++) {
			Thread.sleep(10);
			host.run(100);
		}
	}

	/** Presses the control bar's button (next or previous) and waits for the switch. */
	private void switchBy(final int button) throws InterruptedException {
		switchBy(new Runnable() {
			public void run() {
				bar.findViewById(button).performClick();
			}
		});
	}

	private static int minutes(String hhmm) {
		// "20:30" gives 20 * 60 + 30 = 1230; this expects two-digit hours and a colon at index 2.
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	@Test
	public void tappedChannelPlaysWithNameEpgIconsAndSignalTexts() {
		watch(0);
		host.run(300);
		assertTrue(popup().isShowing());
		assertEquals("Rai 1", name());
		assertEquals("Buffering...", status());
		// now/next from the box's EPG: "HH:mm - HH:mm  name", Tg1 lasting 30 minutes
		Matcher now = Pattern.compile("(\\d\\d:\\d\\d) - (\\d\\d:\\d\\d)  Tg1").matcher(text(bar, R.id.nowepg));
		assertTrue(text(bar, R.id.nowepg), now.matches());
		// Adding 1440 keeps the result correct across midnight: 23:50 to 00:20 gives (20 - 1430 +
		// 1440) % 1440 = 30.
		assertEquals(30, (minutes(now.group(2)) - minutes(now.group(1)) + 1440) % 1440);
		assertTrue(text(bar, R.id.nextepg).endsWith("  Porta a porta"));
		host.run(2500);
		assertEquals("", status());
		// The same machine state, 3, is expected again after the signal returns below.
		assertEquals(3, MTEngine.PHGetMachineState());
		assertEquals(R.drawable.signal_5, icon(R.id.signal));
		assertEquals(R.drawable.battery_4, icon(R.id.battery));
		assertEquals(R.drawable.usb_attach, icon(R.id.usb));

		// Callback 104 with the channel's frequency; after 2.1 s the status shows the TV-signal
		// text and the icon drops to signal_0.
		MTEngine.HandlePBCallBack(104, 482000000);
		host.run(2100);
		assertEquals("Weak TV signal", status());
		assertEquals(R.drawable.signal_0, icon(R.id.signal));
		MTEngine.HandlePBCallBack(107, 0);
		host.run(100);
		assertEquals("Weak Wi-Fi signal", status());
		// Wi-Fi back while the TV signal is still bad: the TV text returns
		MTEngine.HandlePBCallBack(108, 0);
		host.run(100);
		assertEquals("Weak TV signal", status());
		// Callback 103 with the same frequency clears the status and restores signal_5.
		MTEngine.HandlePBCallBack(103, 482000000);
		host.run(2100);
		assertEquals("", status());
		assertEquals(3, MTEngine.PHGetMachineState());
		assertEquals(R.drawable.signal_5, icon(R.id.signal));
	}

	@Test
	public void nextPreviousAndSwipeWrapAroundTheList() throws Exception {
		watch(0);
		host.run(1000);
		switchBy(R.id.playnext);
		assertEquals("Rai 2", name());
		// Read before any run, so the status still shows the switch in progress.
		assertEquals("Tuning...", status());
		host.run(1000);
		switchBy(R.id.playback);
		host.run(1000);
		switchBy(R.id.playback);
		// Two presses back from row 1 wrap around to the last row.
		assertEquals("No name (4105)", name());
		host.run(1000);
		switchBy(new Runnable() {
			public void run() {
				// A swipe from x 400 to x 100 moves forward, wrapping from the last row to index
				// 0.
				UserSteps.swipe(player, 400, 100);
			}
		});
		assertEquals("Rai 1", name());
		assertEquals(0, MTEngine.sharedObject().getDisplayingSvcIndex());
	}

	@Test
	public void trackPopupsAndScrambledAndHdNotices() throws Exception {
		// level is static engine state, so it is saved here and restored in finally for the tests
		// that follow.
		int level = MTEngine.level;
		// the notices pop up only while no HD decode level is set (-1); the engine starts at 3
		MTEngine.level = -1;
		try {
			watch(4);
			host.run(1000);
			assertEquals("Canale 5", name());
			// After watch, the notice is the latest popup; it is kept so it can be checked again
			// after switching channels.
			PopupWindow hd = popup();
			assertTrue(hd.isShowing());
			assertEquals("HD channel", text(hd.getContentView(), R.id.hdtext));

			bar.findViewById(R.id.audiotrack).performClick();
			PopupWindow tracks = popup();
			ListView list = (ListView) tracks.getContentView().findViewById(R.id.lvGroup);
			assertEquals("ita", text(row(list, 0), R.id.groupItem));
			assertEquals("eng", text(row(list, 1), R.id.groupItem));
			// The first audio track starts out selected.
			assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.selectedPic).getVisibility());
			click(list, 1);
			// Choosing a track closes the popup; reopening builds a new one with the choice
			// marked.
			assertFalse(tracks.isShowing());
			bar.findViewById(R.id.audiotrack).performClick();
			list = (ListView) popup().getContentView().findViewById(R.id.lvGroup);
			assertNotSame(tracks, popup());
			assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.selectedPic).getVisibility());
			assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.selectedPic).getVisibility());
			click(list, 1);

			bar.findViewById(R.id.subtitle).performClick();
			list = (ListView) popup().getContentView().findViewById(R.id.lvGroup);
			assertEquals(3, list.getAdapter().getCount());
			assertEquals("Off", text(row(list, 0), R.id.groupItem));
			assertEquals("eng", text(row(list, 2), R.id.groupItem));
			click(list, 2);
			// Row 2 gives index 2, so "Off" counts as index 0.
			assertEquals(2, MTEngine.sharedObject().getSubSelected());

			// three channels on: Premium Calcio, scrambled
			for (int i = 0; i < 3; i++) {
				switchBy(R.id.playnext);
				host.run(1000);
			}
			assertEquals("Premium Calcio", name());
			assertTrue(hd.isShowing());
			assertEquals("Scrambled channel", text(hd.getContentView(), R.id.hdtext));
			switchBy(R.id.playnext);
			host.run(1000);
			assertEquals("Rai News 24", name());
			assertFalse(hd.isShowing());
			// back to Canale 5: the HD notice no longer reads "Scrambled channel"
			for (int i = 0; i < 6 && !"Canale 5".equals(name()); i++) {
				switchBy(R.id.playback);
				host.run(1000);
			}
			assertEquals("HD channel", text(hd.getContentView(), R.id.hdtext));
		} finally {
			MTEngine.level = level;
		}
	}
}
