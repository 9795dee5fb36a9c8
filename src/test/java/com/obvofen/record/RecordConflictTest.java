/*
 * Starts from a host that has already played the first channel, then adds a record item for
 * another channel through the add dialog, twice. The first conflict dialog is cancelled, and the
 * item list, read back from the box, must stay empty. The second is confirmed, and one item must
 * show with its record image visible. addNowOn uses the shared host and returns whichever dialog
 * is latest after the add.
 */
package com.obvofen.record;

import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.row;
import static com.obvofen.host.UserSteps.text;
import static com.obvofen.host.UserSteps.watchedFirst;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvofen.host.AppHost;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An item due on another frequency than the one watched asks first. */
@RunWith(RobolectricTestRunner.class)
public class RecordConflictTest {
	private AppHost host;

	@Test
	public void conflictDialogCancelDropsTheItemAndConfirmRecords() throws Exception {
		host = watchedFirst("stubs/phware/box.txt", ITALY); // Rai 1, 482 MHz
		Activity items = host.tab("recordItem");
		ListView list = (ListView) items.findViewById(R.id.reclist);

		Dialog conflict = addNowOn("Rete 4", items); // 514 MHz
		assertEquals("Rete 4", text(conflict.getWindow().getDecorView(), R.id.channel_name));
		conflict.findViewById(R.id.btn_cancel).performClick();
		host.run(1000);
		// browseRecItem reads the items back from the box, so an empty list shows the cancel
		// dropped the item there as well as on screen.
		RecUtil.getInstance().browseRecItem();
		host.run(1000);
		assertEquals(0, list.getCount());

		conflict = addNowOn("Rete 4", items);
		conflict.findViewById(R.id.btn_confirm).performClick();
		host.run(2000);
		assertEquals(1, list.getCount());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.record_img).getVisibility());
	}

	/** Adds an item on the channel starting now (the dialog's default); returns the dialog shown. */
	private Dialog addNowOn(String channel, Activity items) {
		items.findViewById(R.id.btn_item_add).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		Spinner channels = (Spinner) dlg.findViewById(R.id.chnl_spinner);
		// Compares the spinner's items to the name with equals, so it matches only string items.
		// The last match wins, and no match leaves the default selection.
		for (int i = 0; i < channels.getCount(); i++) {
			if (channel.equals(channels.getItemAtPosition(i))) {
				channels.setSelection(i);
			}
		}
		dlg.findViewById(R.id.confirm).performClick();
		host.run(1000);
		// Takes the conflict dialog to be the latest one shown after confirming; if none appears,
		// this returns the add dialog itself.
		return ShadowDialog.getLatestDialog();
	}
}
