/*
 * Checks how a recording the box reports turns into the storage check and into entries of the
 * recorded-files tab. One test injects a record-status callback on a box described by a single
 * storage line. The other test starts recording from the player's control bar, lets the event end
 * or stops it with the button, and counts the rows the file tab lists. Each test begins from
 * newProcess, so the file count starts from the box's own files.
 */
package com.obvofen.record;

import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.box;
import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.field;
import static com.obvofen.host.UserSteps.newProcess;
import static com.obvofen.host.UserSteps.row;
import static com.obvofen.host.UserSteps.scanned;
import static com.obvofen.host.UserSteps.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.obvofen.host.AppHost;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.rootview1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A recording that starts finishes into a recorded file; the box's storage is checked. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	@Before
	public void setUp() throws Exception {
		newProcess();
	}

	/**
	 * A recording the box reports for an item not listed here marks no channel, and the storage
	 * check that starts with it (on a Timer) tells that none is attached.
	 */
	@Test
	public void recordingOfNoListedItemChecksTheStorage() throws Exception {
		AppHost host = scanned(box("storage 0|0|0"), ITALY);
		// Cleared so that the toast check at the end sees only toasts raised after this callback.
		ShadowToast.reset();
		MTEngine.HandlePBCallBack(Macro.UIEVENT_RECORD_STATUS, 1);
		host.run(1000);
		// -1 means no entry of the channel list is marked as recording.
		assertEquals(-1, MTEngine.sharedObject().getRecordingRecitemIndex());
		// A real sleep is needed because the check runs on a Timer, which simulated host time does
		// not drive. The short run afterwards delivers the toast it posts.
		Thread.sleep(500);
		host.run(100);
		assertEquals(host.top().getString(R.string.list_msg_no_storage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordButtonRecordsTheEventIntoAFile() throws Exception {
		AppHost host = scanned("stubs/phware/box.txt", ITALY);
		// Row 0 of the channel list, opened in the player.
		click((ListView) host.tab("channel").findViewById(R.id.chlstview), 0); // Rai 1
		host.settle(2000, 10000);
		Activity player = host.top();
		View flag = player.findViewById(R.id.record_flag);
		((View) field(player, "controlView")).findViewById(R.id.record_button).performClick();
		host.run(2000);
		assertEquals(View.VISIBLE, flag.getVisibility());
		// Rai 1's present event (Tg1) ends ten minutes after the description was read
		host.run(11 * 60 * 1000);
		assertEquals(View.GONE, flag.getVisibility());
		player.onBackPressed();
		host.run(1000);
		ListView files = (ListView) host.tab("file").findViewById(R.id.remotelist);
		// The sample box's two files plus the one just recorded; the new file is last, at row 2.
		assertEquals(3, files.getCount());
		View row = row(files, 2);
		assertEquals("Rai 1", text(row, R.id.record_channel_name));
		assertEquals("Tg1", text(row, R.id.record_file_name));

		// stopped by the button before its end, a recording gives its file as well
		click((ListView) host.tab("channel").findViewById(R.id.chlstview), 0);
		host.settle(2000, 10000);
		player = host.top();
		View record = ((View) field(player, "controlView")).findViewById(R.id.record_button);
		record.performClick();
		// Records for one simulated minute, then the second click stops the recording.
		host.run(60000);
		record.performClick();
		host.run(2000);
		assertEquals(View.GONE, player.findViewById(R.id.record_flag).getVisibility());
		player.onBackPressed();
		host.run(1000);
		// Three from before plus this recording gives 4; the ListView is looked up again from the
		// tab.
		assertEquals(4, ((ListView) host.tab("file").findViewById(R.id.remotelist)).getCount());
	}
}
