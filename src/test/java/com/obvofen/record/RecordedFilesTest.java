/*
 * Exercises the recorded-files tab of the sample box through the host: it lists the files, plays
 * the first one from its saved position, pauses and resumes it, steps back with a swipe, and then
 * deletes the second file. Simulated time moves only through host.run. The player's position comes
 * from its "timeText" field, which field reads by reflection, and seconds parses it. An engine
 * callback is injected straight into MTEngine, and its effect is checked on the engine's shared
 * remoteFileList, the list the tab is built from.
 */
package com.obvofen.record;

import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.field;
import static com.obvofen.host.UserSteps.leaveScan;
import static com.obvofen.host.UserSteps.row;
import static com.obvofen.host.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvofen.host.AppHost;
import com.obvofen.host.UserSteps;
import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The box's recorded files: list, play from the saved position, pause/resume, delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordedFilesTest {
	/**
	 * Assigned at the start of the test and read by play, so play only works after AppHost.launch
	 * has run.
	 */
	private AppHost host;

	@Test
	public void fileResumesWhereItWasLeftPausesAndIsDeleted() throws Exception {
		host = AppHost.launch("stubs/phware/box.txt");
		leaveScan(host);
		Activity files = host.tab("file");
		ListView list = (ListView) files.findViewById(R.id.remotelist);
		assertEquals(2, list.getCount());
		assertEquals("Film della sera", text(row(list, 0), R.id.record_file_name));
		// A file the box gives with no channel name is skipped.
		MTEngine.HandleFEMDataCallBack(40, 0, new Object[] { "/mnt/usb/rec/x.ts", null, "X",
				new int[] { 2026, 12, 1, 20, 0, 0 }, new int[] { 1024, 0, 60, 1 } });
		// The check reads the engine's list rather than the ListView, so it does not depend on
		// when the view is refreshed.
		assertEquals(2, MTEngine.sharedObject().remoteFileList.size());

		// play taps row 0, waits 1.5 s of host time and returns the position text.
		TextView time = play(list);
		host.run(30000);
		// Thirty simulated seconds of a 1:30:00 file; for this text, seconds gives 0 * 60 + 30 =
		// 30.
		assertEquals("00:30/1:30:00", time.getText().toString());
		host.top().onBackPressed(); // keeps the position
		host.run(1000);
		time = play(list);
		// The window from 30 to 33 allows for the 1 s run after back and the 1.5 s wait inside
		// play.
		int at = seconds(time);
		assertTrue(at + "", at >= 30 && at <= 33);

		View pause = ((View) field(host.top(), "controlView")).findViewById(R.id.pause);
		pause.performClick();
		// Sampled after the first click, which pauses, so ten more seconds must leave it
		// unchanged.
		at = seconds(time);
		host.run(10000);
		assertEquals(at, seconds(time));
		pause.performClick();
		host.run(5000);
		// The second click resumes; a 5 s run is accepted as 4 to 6 s of progress to allow for the
		// refresh timing.
		assertTrue(at + 4 <= seconds(time) && seconds(time) <= at + 6);
		// a swipe left steps back 10 s: the time text follows at once, not at the next refresh
		at = MTEngine.PEGetFilePosition();
		UserSteps.swipe(host.top(), 400, 100);
		// Idling runs posted main-looper work without moving the clock, so any change must come
		// from the swipe itself. For example, at = 36 must read 26.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(at - 10, seconds(time));
		host.top().onBackPressed();
		host.run(1000);

		// The first click enters delete mode, the row tap selects row 1, and the second click asks
		// for confirmation.
		files.findViewById(R.id.btn_item_delete).performClick();
		click(list, 1);
		files.findViewById(R.id.btn_item_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		host.run(100);
		// Reloads the box's file list so the tab shows the result of the deletion.
		RecUtil.getInstance().browseRecFile();
		host.run(1000);
		assertEquals(1, list.getCount());
		assertEquals("Film della sera", text(row(list, 0), R.id.record_file_name));
	}

	/**
	 * Splitting "00:30/1:30:00" on ':' or '/' gives [00, 30, 1, 30, 00]. Only the first two fields
	 * are used, as minutes and seconds.
	 */
	private static int seconds(TextView time) {
		String[] t = time.getText().toString().split("[:/]");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	/** Taps the first file; returns the player's position text once it plays. */
	private TextView play(ListView list) throws Exception {
		click(list, 0);
		host.run(1500);
		// Read by field name, so this breaks if the player's timeText field is renamed.
		return (TextView) field(host.top(), "timeText");
	}
}
