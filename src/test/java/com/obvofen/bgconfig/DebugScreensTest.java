/*
 * With debug mode switched on before launch, this watches the first channel on bgbox, opens the
 * tuner SNR screen and the HD decode level list from More, and checks the SNRs and the level mark.
 * Debug mode is switched off at the end because the engine object is shared.
 */
package com.obvofen.bgconfig;

import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.row;
import static com.obvofen.host.UserSteps.text;
import static com.obvofen.host.UserSteps.watchedFirst;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvofen.host.AppHost;
import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The debug screens of a background-mode box, opened from More in debug mode. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
	private AppHost host;

	private Activity open(int row) {
		click((ListView) host.tab("more").findViewById(R.id.item_list), row);
		host.run(200);
		return host.top();
	}

	/** The level marked in the HD list: the row with the check mark. */
	private static int marked(ListView list) {
		// -1 means no row is checked. The assertion inside fails if a second row carries the mark.
		int found = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView level = (TextView) row(list, i).findViewById(R.id.hd_content);
			// Index 2 of getCompoundDrawables is the right-hand drawable, where HDAdapter puts the
			// check.
			Drawable check = level.getCompoundDrawables()[2];
			if (check != null) {
				assertEquals(android.R.drawable.checkbox_on_background,
						shadowOf(check).getCreatedFromResId());
				assertEquals(-1, found);
				found = i;
			}
		}
		return found;
	}

	@Test
	public void tunerSnrsAndHdLevel() throws Exception {
		MTEngine.sharedObject().setDebugMode(true);
		// Rai 1 plays on 482 MHz (SNR 28); the box's four tuners differ by 0, -2, -5, -1 dB.
		host = watchedFirst("stubs/phware/bgbox.txt", ITALY);

		// Background mode, then the debug entries: tuner SNR at 5, HD decode level at 6.
		Activity tuner = open(5);
		// Waits in real time as well as host time, for up to 20 rounds, until tunner0 has text.
		for (int i = 0; i < 20 && text(tuner, R.id.tunner0).isEmpty(); i++) {
			Thread.sleep(50);
			host.run(100);
		}
		// 28 dB minus the offsets 0, 2, 5 and 1 gives 28, 26, 23 and 27.
		assertEquals("28", text(tuner, R.id.tunner0));
		assertEquals("26", text(tuner, R.id.tunner1));
		assertEquals("23", text(tuner, R.id.tunner2));
		assertEquals("27", text(tuner, R.id.tunner3));
		assertEquals(View.VISIBLE, tuner.findViewById(R.id.isvisibility).getVisibility());
		tuner.onBackPressed();
		host.run(200);

		Activity hd = open(6);
		ListView levels = (ListView) hd.findViewById(R.id.hd_decode_lv);
		// One row per entry of MTEngine.paraArray.
		assertEquals(MTEngine.paraArray.length, levels.getAdapter().getCount());
		assertEquals(MTEngine.paraArray[7], text(row(levels, 7), R.id.hd_content));
		// Level 3 is marked at first. Tapping row 7 moves the mark there and toasts the new level.
		assertEquals(3, marked(levels));
		click(levels, 7);
		assertEquals(7, marked(levels));
		assertEquals("level  :7", ShadowToast.getTextOfLatestToast());
		MTEngine.sharedObject().setDebugMode(false);
	}
}
