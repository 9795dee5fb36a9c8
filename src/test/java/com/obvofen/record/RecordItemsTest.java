/*
 * One test adds record items through the add dialog, using red and white time colors as the
 * validation signal. It deletes two items at once and checks what the box keeps, then adds items
 * around the end of January. pick sets a button to the box's time now plus an offset, set fills
 * any date or time button through its picker, and add fills all four and confirms. browsed reads
 * the items back from the box. Box's recItems and reserved statics are read by reflection.
 */
package com.obvofen.record;

import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.box;
import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.row;
import static com.obvofen.host.UserSteps.text;
import static com.obvofen.host.UserSteps.watchedFirst;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvofen.host.AppHost;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Util;
import com.obvofen.phwarestub.Box;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Record items listed in start order, added with validation (at a month's end too), kept by
 * the box, deleted several at once.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordItemsTest {
	private AppHost host;

	@Test
	public void addValidatesTimesAndMultiDeleteRemovesFromTheBox() throws Exception {
		// watching a channel gives the app the box's clock, which adding needs
		host = watchedFirst(box("firmware B1.2.05AM0314", "voltage 12"), ITALY); // background mode
		Activity items = host.tab("recordItem");
		ListView list = (ListView) items.findViewById(R.id.reclist);

		items.findViewById(R.id.btn_item_add).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Sets only the end date, to the date of an hour from now minus one day, while the start
		// keeps the dialog's default.
		pick(dlg, R.id.end_date, -1, 60); // ends a day before it starts
		assertEquals(Color.RED, ((TextView) dlg.findViewById(R.id.end_time)).getCurrentTextColor());
		dlg.findViewById(R.id.confirm).performClick();
		// The confirm is refused: the dialog stays open and nothing is added.
		assertTrue(dlg.isShowing());
		assertEquals(0, list.getCount());
		// Only the date buttons are set here, to the dates four days on from now and from an hour
		// from now; the times stay as the dialog set them.
		pick(dlg, R.id.start_date, 4, 0);
		pick(dlg, R.id.end_date, 4, 60);
		assertEquals(Color.WHITE, ((TextView) dlg.findViewById(R.id.end_time)).getCurrentTextColor());
		dlg.findViewById(R.id.confirm).performClick();
		assertEquals(1, list.getCount());
		assertEquals("Rai 1", text(row(list, 0), R.id.channel_name));

		items.findViewById(R.id.btn_item_add).performClick();
		dlg = ShadowDialog.getLatestDialog();
		((Spinner) dlg.findViewById(R.id.chnl_spinner)).setSelection(1); // Rai 2
		pick(dlg, R.id.end_date, 4, 60);
		pick(dlg, R.id.start_date, 4, 30);
		pick(dlg, R.id.start_time, 4, 30); // starts within the first item
		assertEquals(Color.RED, ((TextView) dlg.findViewById(R.id.start_time)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) dlg.findViewById(R.id.end_time)).getCurrentTextColor());
		// Moving both dates a day later clears the overlap, while the times set above stay.
		pick(dlg, R.id.start_date, 5, 30);
		pick(dlg, R.id.end_date, 5, 60);
		dlg.findViewById(R.id.confirm).performClick();
		assertEquals(2, list.getCount());
		// The first row's text is read before the box is read again, so the two can be compared.
		String when = text(row(list, 0), R.id.channel_date_info);
		// the box gives both back, at the same times
		assertEquals(2, browsed(list));
		assertEquals(when, text(row(list, 0), R.id.channel_date_info));

		// Delete is pressed, rows 0 and 1 are tapped, and Delete again opens the AlertDialog whose
		// positive button confirms.
		items.findViewById(R.id.btn_item_delete).performClick();
		click(list, 0);
		click(list, 1);
		items.findViewById(R.id.btn_item_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		host.run(100);
		assertEquals(0, list.getCount());
		// the box keeps only the playing channel (Rai 1) from its scans now, not the items' Rai 2
		MTEngine e = MTEngine.sharedObject();
		// reserved is compared as a whole, so it must hold exactly this one service.
		assertArrayEquals(new int[] { e.mChInfos.get(e.getPlayingSvcIndex()).getSvc() },
				(int[]) ReflectionHelpers.getStaticField(Box.class, "reserved"));
		assertEquals(0, browsed(list));

		// at a month's end, and weeks apart: the next Jan 30, Jan 31 into Feb 1, Mar 1
		Calendar now = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		now.setTimeInMillis(Util.getInstance().getCurrentTime());
		// Picks the year whose Jan 30 is still ahead: from day 30 of the year on it takes the next
		// year; on day 20 it keeps the current one.
		int y = now.get(Calendar.YEAR) + (now.get(Calendar.DAY_OF_YEAR) >= 30 ? 1 : 0);
		// March is added before January so that the checks below test start order, not the order
		// of adding.
		add(items, at(y, Calendar.MARCH, 1, 20, 0), at(y, Calendar.MARCH, 1, 21, 0));
		add(items, at(y, Calendar.JANUARY, 30, 20, 0), at(y, Calendar.JANUARY, 30, 21, 0));
		assertTrue(boxStarts().contains(y + "-1-30")); // UTC fields, the month counted from 1
		// This item crosses both midnight and the month's end and must still be accepted.
		dlg = add(items, at(y, Calendar.JANUARY, 31, 23, 30), at(y, Calendar.FEBRUARY, 1, 0, 30));
		assertFalse(dlg.isShowing()); // accepted
		String[] starts = { "Jan 30, " + y, "Jan 31, " + y, "Mar 1, " + y };
		assertEquals(3, browsed(list));
		for (int i = 0; i < 3; i++) {
			String shown = text(row(list, i), R.id.channel_date_info);
			assertTrue(shown, shown.startsWith(starts[i]));
		}
	}

	/** Adds an item through the dialog, from start to end in the box's zone; returns the dialog. */
	private Dialog add(Activity items, Calendar start, Calendar end) throws Exception {
		items.findViewById(R.id.btn_item_add).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		set(dlg, R.id.start_date, start);
		set(dlg, R.id.start_time, start);
		set(dlg, R.id.end_date, end);
		set(dlg, R.id.end_time, end);
		dlg.findViewById(R.id.confirm).performClick();
		Thread.sleep(1000); // an item's id is the second of this machine's clock it was made in
		return dlg;
	}

	private static Calendar at(int year, int month, int day, int hour, int minute) {
		Calendar c = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		// Seconds are zeroed but milliseconds keep the current value. Only the picker fields of c
		// are used.
		c.set(year, month, day, hour, minute, 0);
		return c;
	}

	/** The start dates of the items the box stand-in keeps, as it was given them. */
	@SuppressWarnings("unchecked")
	private static List<String> boxStarts() throws Exception {
		// A static field, read with a null receiver below.
		Field f = Box.class.getDeclaredField("recItems");
		f.setAccessible(true);
		List<String> starts = new ArrayList<String>();
		// Each kept item is an Object[] whose fourth element is an int array starting with year,
		// month and day, joined here as y-m-d.
		for (Object[] it : (List<Object[]>) f.get(null)) {
			int[] t = (int[]) it[3];
			starts.add(t[0] + "-" + t[1] + "-" + t[2]);
		}
		return starts;
	}

	/** Reads the record items from the box again, as the app does after a connect. */
	private int browsed(ListView list) {
		// The count is read after a second of looper time, so the list shows what the box
		// returned.
		RecUtil.getInstance().browseRecItem();
		host.run(1000);
		return list.getCount();
	}

	/** Picks, on the dialog's date or time button, the box's time now plus days and minutes. */
	private void pick(Dialog dlg, int button, int days, int minutes) {
		Calendar c = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		// Minutes are added as a long before days; for example, 60 minutes adds 3,600,000 ms. The
		// day shift then follows the box's zone, so the date can roll past midnight.
		c.setTimeInMillis(Util.getInstance().getCurrentTime() + minutes * 60000L);
		c.add(Calendar.DATE, days);
		set(dlg, button, c);
	}

	/** Picks, on the dialog's date or time button, the date or time of c. */
	private void set(Dialog dlg, int button, Calendar c) {
		dlg.findViewById(button).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// A date button opens a DatePickerDialog. Any other button is taken to open a
		// TimePickerDialog, and the cast fails if it does not.
		if (picker instanceof DatePickerDialog) {
			((DatePickerDialog) picker).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DATE));
		} else {
			((TimePickerDialog) picker).updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		}
		// The positive button passes the value to the add dialog, and the short run lets its
		// validation recolor the times.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
	}
}
