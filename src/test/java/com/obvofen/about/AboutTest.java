/*
 * A Robolectric test that drives the app through AppHost and UserSteps. It watches the first
 * channel on the stub box, checks that reconnecting does not add device-info broadcasts, and reads
 * About's fields. It then taps the version line to toggle debug mode and checks that More's row
 * count follows.
 */
package com.obvofen.about;

import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.field;
import static com.obvofen.host.UserSteps.pauseAndResume;
import static com.obvofen.host.UserSteps.row;
import static com.obvofen.host.UserSteps.text;
import static com.obvofen.host.UserSteps.watchedFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.obvofen.host.AppHost;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.MyAPP;
import com.obvofen.rootview1.R;
import com.obvofen.rootview1.RootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** About shows the app and the box; five taps on the version toggle debug mode. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private AppHost host;

	private ListView more() {
		return (ListView) host.tab("more").findViewById(R.id.item_list);
	}

	private Activity about() {
		// Row 3 of the More list opens About. host.run lets it start before top() returns it.
		click(more(), 3);
		host.run(200);
		return host.top();
	}

	private static void tap(Activity about, int times) {
		for (int i = 0; i < times; i++) {
			about.findViewById(R.id.version_line).performClick();
		}
	}

	@Test
	public void aboutShowsTheBoxAndFiveTapsToggleDebug() throws Exception {
		// Watching a channel gives the box's clock and local offset.
		host = watchedFirst("stubs/phware/box.txt", ITALY);

		// Connecting again keeps one device-info poll, every 2 s.
		RootView channels = (RootView) host.tab("channel");
		// Reconnects to the same box, using the tab's ipAddress_tar value.
		channels.connectdevice((String) field(channels, "ipAddress_tar"), 0);
		host.run(3000);
		final int[] posts = { 0 };
		// Counts every post on channel 2, the device-info channel, over the next 10 s of host
		// time.
		MyAPP.register(new BroadCastListener() {
			@Override
			public void onBroadcast(Bundle b) {
				posts[0]++;
			}
		}, 2);
		host.run(10000);
		// One poll every 2 s gives about 5 posts in 10 s. The bound of 6 allows one extra, so a
		// doubled poll, about 10 posts, fails.
		assertTrue(posts[0] + " posts", posts[0] <= 6);

		Activity about = about();
		pauseAndResume(host);
		assertEquals("1.0", text(about, R.id.version));
		assertEquals("B1.2.05-EU0314", text(about, R.id.deviceinfo));
		assertEquals("TVBOX_5A21", text(about, R.id.ssid));
		// The storage fields are checked only after a further 2 s of host time.
		host.run(2000);
		assertEquals("14.31GB", text(about, R.id.available_space));
		assertEquals("14.84GB", text(about, R.id.total_space));
		assertTrue(text(about, R.id.utc_time_text).endsWith("(Offset: 1)"));

		// Four taps leave debug mode off; the fifth turns it on and shows the toast.
		tap(about, 4);
		assertFalse(MTEngine.sharedObject().isDebugMode());
		tap(about, 1);
		assertTrue(MTEngine.sharedObject().isDebugMode());
		assertEquals("DeBug MODE  true", ShadowToast.getTextOfLatestToast());
		about.onBackPressed();
		host.run(200);
		pauseAndResume(host); // the tabs, on More
		// Without background mode the debug entry is the HD decode level, after About.
		ListView more = more();
		// With debug mode on, More has five rows.
		assertEquals(5, more.getAdapter().getCount());
		assertEquals(about.getString(R.string.about_hd_mode), text(row(more, 4), R.id.item_title));

		about = about();
		// Five more taps turn debug mode off, and More drops back to four rows.
		tap(about, 5);
		assertFalse(MTEngine.sharedObject().isDebugMode());
		about.onBackPressed();
		host.run(200);
		assertEquals(4, more().getAdapter().getCount());
	}
}
