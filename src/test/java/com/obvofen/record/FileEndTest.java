/*
 * Opens the second remote file from the file tab and drags its seek bar to 999 through the bar's
 * own listener. The test expects the file's end to close the player within 5 s of looper time.
 * Opening the same row again must show a time starting with 00:0, under ten minutes, so the last
 * position was not kept.
 */
package com.obvofen.record;

import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.field;
import static com.obvofen.host.UserSteps.leaveScan;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvofen.host.AppHost;
import com.obvofen.rootview1.MainActivity;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A file played to its end closes the player, and plays from its start next time. */
@RunWith(RobolectricTestRunner.class)
public class FileEndTest {
	@Test
	public void fileEndClosesThePlayerAndForgetsThePosition() throws Exception {
		AppHost host = AppHost.launch("stubs/phware/box.txt");
		leaveScan(host);
		// The list is kept from the first visit and used again after the player closes, because
		// the tab's Activity stays alive.
		ListView list = (ListView) host.tab("file").findViewById(R.id.remotelist);
		click(list, 1); // Tg1, 30 minutes
		host.run(1500);
		SeekBar seek = (SeekBar) field(host.top(), "seekBar");
		// Calling start tracking, setProgress and stop tracking in order imitates a drag, so the
		// handling in onStopTrackingTouch runs.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		seek.setProgress(999);
		drag.onStopTrackingTouch(seek);
		host.run(5000);
		assertTrue(host.top() instanceof MainActivity);

		click(list, 1);
		host.run(1500);
		TextView time = (TextView) field(host.top(), "timeText");
		assertTrue(time.getText().toString(), time.getText().toString().startsWith("00:0"));
	}
}
