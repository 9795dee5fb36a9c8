package com.obvofen.record;

import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.row;
import static com.obvofen.host.UserSteps.text;
import static com.obvofen.host.UserSteps.watchedFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.obvofen.host.AppHost;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Util;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Job 8: record items listed, added with validation, kept by the box, deleted several at once. */
@RunWith(RobolectricTestRunner.class)
public class RecordItemsTest {
	private AppHost host;

	@Test
	public void addValidatesTimesAndMultiDeleteRemovesFromTheBox() throws Exception {
		// watching a channel gives the app the box's clock, which adding needs
		host = watchedFirst("stubs/phware/box.txt", ITALY);
		Activity items = host.tab("recordItem");
		ListView list = (ListView) items.findViewById(R.id.reclist);

		items.findViewById(R.id.btn_item_add).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		pick(dlg, R.id.end_date, -1, 60); // ends a day before it starts
		assertEquals(Color.RED, ((TextView) dlg.findViewById(R.id.end_time)).getCurrentTextColor());
		dlg.findViewById(R.id.confirm).performClick();
		assertTrue(dlg.isShowing());
		assertEquals(0, list.getCount());
		pick(dlg, R.id.start_date, 4, 0);
		pick(dlg, R.id.end_date, 4, 60);
		assertEquals(Color.WHITE, ((TextView) dlg.findViewById(R.id.end_time)).getCurrentTextColor());
		dlg.findViewById(R.id.confirm).performClick();
		assertEquals(1, list.getCount());
		assertEquals("Rai 1", text(row(list, 0), R.id.channel_name));

		items.findViewById(R.id.btn_item_add).performClick();
		dlg = ShadowDialog.getLatestDialog();
		pick(dlg, R.id.end_date, 4, 60);
		pick(dlg, R.id.start_date, 4, 30);
		pick(dlg, R.id.start_time, 4, 30); // starts within the first item
		assertEquals(Color.RED, ((TextView) dlg.findViewById(R.id.start_time)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) dlg.findViewById(R.id.end_time)).getCurrentTextColor());
		pick(dlg, R.id.start_date, 5, 30);
		pick(dlg, R.id.end_date, 5, 60);
		dlg.findViewById(R.id.confirm).performClick();
		assertEquals(2, list.getCount());
		String when = text(row(list, 0), R.id.channel_date_info);
		// the box gives both back, at the same times
		assertEquals(2, browsed(list));
		assertEquals(when, text(row(list, 0), R.id.channel_date_info));

		items.findViewById(R.id.btn_item_delete).performClick();
		click(list, 0);
		click(list, 1);
		items.findViewById(R.id.btn_item_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		host.run(100);
		assertEquals(0, list.getCount());
		assertEquals(0, browsed(list));
	}

	/** Reads the record items from the box again, as the app does after a connect. */
	private int browsed(ListView list) {
		RecUtil.getInstance().browseRecItem();
		host.run(1000);
		return list.getCount();
	}

	/** Picks, on the dialog's date or time button, the box's time now plus days and minutes. */
	private void pick(Dialog dlg, int button, int days, int minutes) {
		dlg.findViewById(button).performClick();
		Calendar c = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		c.setTimeInMillis(Util.getInstance().getCurrentTime() + minutes * 60000L);
		c.add(Calendar.DATE, days);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		if (picker instanceof DatePickerDialog) {
			((DatePickerDialog) picker).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DATE));
		} else {
			((TimePickerDialog) picker).updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		}
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
	}
}
