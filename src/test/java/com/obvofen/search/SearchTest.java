/*
 * Drives the app from its first launch into the scan screen and checks the scan's progress,
 * counts, cancellation and empty end through the views and toasts it shows. Each check follows a
 * host.run of a fixed number of milliseconds. The expected texts therefore depend on those timings
 * and on the box description passed to AppHost.launch.
 */
package com.obvofen.search;

import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.channels;
import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvofen.host.AppHost;
import com.obvofen.host.UserSteps;
import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.MainActivity;
import com.obvofen.rootview1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * The channel scan, opened by auto-play on an empty list and from More.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() throws Exception {
		UserSteps.newProcess();
	}

	/** First launch: connects, finds no list, opens the scan; picks Italy. */
	private AppHost startItalyScan() {
		AppHost host = AppHost.launch("stubs/phware/box.txt");
		host.settle(1000, 5000);
		ListView regions = (ListView) host.top().findViewById(R.id.regionlist);
		click(regions, ITALY);
		return host;
	}

	@Test
	public void italyScanShowsProgressAndCountsThenFillsTheList() {
		AppHost host = AppHost.launch("stubs/phware/box.txt");
		host.settle(1000, 5000);
		Search search = (Search) host.top();
		ListView regions = (ListView) search.findViewById(R.id.regionlist);
		// Italy is picked by the index ITALY among six rows, and asserting its label catches that
		// index pointing at another region.
		assertEquals(6, regions.getAdapter().getCount());
		assertEquals("Italy", regions.getAdapter().getItem(ITALY));
		click(regions, ITALY);
		ProgressBar progress = (ProgressBar) search.findViewById(R.id.progress_horizontal);
		TextView counts = (TextView) search.findViewById(R.id.searched_num);
		// The bar counts frequencies, not percent: its maximum is 47, and it reads 10 once the
		// tenth frequency is tuned.
		assertEquals(47, progress.getMax());
		// Straight after the click no frequency is tuned yet, and 100 ms later the first one,
		// 177.5 MHz, is shown.
		assertEquals("Searching…", text(search, R.id.search_text));
		host.run(100);
		assertEquals("Tuning 177.5 MHz", text(search, R.id.search_text));
		// 482 MHz (9th) locks at 1.8 s; its five services are in at 2.1 s, then the 10th is tuned
		host.run(2100);
		assertEquals(10, progress.getProgress());
		assertEquals("Tuning 490.0 MHz", text(search, R.id.search_text));
		// These are the five services of the 482 MHz multiplex, four TV and one radio.
		assertEquals("TV channels: 4    Radio channels: 1", counts.getText().toString());
		host.run(8000);
		assertEquals("TV channels: 12    Radio channels: 1", counts.getText().toString());
		host.run(1000);
		// One second after the last count, the scan screen finishes on its own, the main screen is
		// back and the engine holds "IT" as the scan region.
		assertTrue(search.isFinishing());
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("IT", MTEngine.sharedObject().getScanRegion());
		assertEquals(11, channels(host.tab()).size());
	}

	@Test
	public void cancelKeepsWhatWasFoundAndScanFromMoreCanEndEmpty() {
		AppHost host = startItalyScan();
		// At 2.2 s after picking Italy, the first multiplex that locks has delivered its four
		// services, so cancelling keeps exactly those.
		host.run(2200);
		host.top().findViewById(R.id.searchcancel).performClick();
		host.run(200);
		assertTrue(host.top() instanceof MainActivity);
		// Entries read as LCN|name in ascending LCN, so Rai News 24 at 48 comes last.
		assertEquals(Arrays.asList("1|Rai 1", "2|Rai 2", "3|Rai 3", "48|Rai News 24"),
				channels(host.tab()));
		// No toast is shown when the cancelled scan has found channels.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// Row 1 of the More list opens the scan screen again.
		click((ListView) host.tab("more").findViewById(R.id.item_list), 1);
		host.run(200);
		Search search = (Search) host.top();
		click((ListView) search.findViewById(R.id.regionlist), ITALY);
		// 500 ms is well before the first lock at 1.8 s.
		host.run(500);
		// Back during the scan cancels it; nothing locked yet
		UserSteps.back(search);
		host.run(200);
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("No channel found", ShadowToast.getTextOfLatestToast());
		// The four channels kept earlier are gone, so the new scan dropped the old list although
		// it found nothing.
		assertEquals(Collections.emptyList(), channels(host.tab("channel")));
	}
}
