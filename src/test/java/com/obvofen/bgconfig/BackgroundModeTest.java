/*
 * Drives a scanned background-mode box through the More tab's gap setting, a played channel and
 * the background-scan hint. host.run advances app time, up to several minutes.
 */
package com.obvofen.bgconfig;

import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.row;
import static com.obvofen.host.UserSteps.scanned;
import static com.obvofen.host.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obvofen.host.AppHost;
import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a box with background mode (stubs/phware/bgbox.txt): the gap is saved, a weak SNR switches
 * to the same service on its better frequency, More shows the hint while the box scans.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundModeTest {
	private AppHost host;

	@Test
	public void gapIsSavedWeakSignalSwitchesFrequencyAndMoreHintsTheScan() throws Exception {
		host = scanned("stubs/phware/bgbox.txt", ITALY);
		ListView more = (ListView) host.tab("more").findViewById(R.id.item_list);
		// Background mode adds a fifth More row, which is the Background mode entry.
		assertEquals(5, more.getCount());
		assertEquals("Background mode", text(row(more, 4), R.id.item_title));

		Activity bg = openBG(more);
		// Twenty is checked at first. Choosing ten, leaving and reopening shows that ten was kept.
		assertTrue(((RadioButton) bg.findViewById(R.id.rbValueTwenty)).isChecked());
		bg.findViewById(R.id.rbValueTen).performClick();
		bg.onBackPressed();
		host.run(500);
		bg = openBG(more);
		assertTrue(((RadioButton) bg.findViewById(R.id.rbValueTen)).isChecked());
		bg.onBackPressed();
		host.run(500);

		// Canale 5 plays at 474 MHz, SNR 9; the box's check after 300 s moves it to 514 MHz
		ListView channels = (ListView) host.tab("channel").findViewById(R.id.chlstview);
		click(channels, 4);
		host.run(2000);
		// Checked once after 2 s and again after 300 s more, by which time the box's switch has
		// happened.
		assertEquals(474000000, playingFrequency());
		host.run(300000);
		assertEquals(514000000, playingFrequency());
		host.top().onBackPressed();
		host.run(500);

		// the next background scan comes ten minutes after the gap was set
		more = (ListView) host.tab("more").findViewById(R.id.item_list);
		// Polls in 1 s steps, for up to 400 s, for the footer that hints at the scan; the
		// assertion below fails if it never appears.
		for (int s = 0; s < 400 && more.getFooterViewsCount() == 0; s++) {
			host.run(1000);
		}
		assertEquals(1, more.getFooterViewsCount());
		// 15 s later the footer is gone, so the hint lasts only while the scan runs.
		host.run(15000);
		assertEquals(0, more.getFooterViewsCount());
	}

	private Activity openBG(ListView more) {
		click(more, 4);
		host.run(500);
		return host.top();
	}

	private static long playingFrequency() {
		MTEngine e = MTEngine.sharedObject();
		// The frequency of the service the engine plays, looked up in mChInfos by the playing
		// index.
		return e.mChInfos.get(e.getPlayingSvcIndex()).getFre();
	}
}
