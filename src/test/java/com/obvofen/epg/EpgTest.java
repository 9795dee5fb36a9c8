/*
 * Robolectric tests for the EPG. The first walks a scanned box's EPG through its seven day tabs,
 * the channel picker, event lists read back from SQLite, and reserving then unreserving an event
 * with the clock button, checked in both the record list and the box. The second checks that event
 * times and the box clock handle years from 2028. The helpers wait in real time where the engine
 * saves through a java.util.Timer, and they compare backgrounds by the resource id each was
 * created from.
 */
package com.obvofen.epg;

import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.pauseAndResume;
import static com.obvofen.host.UserSteps.row;
import static com.obvofen.host.UserSteps.scanned;
import static com.obvofen.host.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;

import com.obvofen.host.AppHost;
import com.obvofen.phware.MTEngine;
import com.obvofen.record.RecUtil;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TimeZone;

/** The EPG of a scanned box, its day tabs, channel picker and the clock button. */
@RunWith(RobolectricTestRunner.class)
public class EpgTest {
	/**
	 * One day in milliseconds, 86,400,000; the L suffix makes the constant a long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private AppHost host;

	/** More tab, EPG row: a new Epg on top, showing tab 0. */
	private Epg openEpg() {
		ListView more = (ListView) host.tab("more").findViewById(R.id.item_list);
		click(more, 0);
		host.run(300);
		return (Epg) host.top();
	}

	private EpgView day(Epg epg, int tab) {
		// tabHost is static on Epg, so this acts on the most recently created Epg.
		Epg.tabHost.setCurrentTab(tab);
		host.run(300);
		return (EpgView) epg.getLocalActivityManager().getCurrentActivity();
	}

	/** Waits for the engine's save timer (a real-time java.util.Timer) to put the events in SQLite. */
	private ListView events(EpgView v) throws InterruptedException {
		ListView list = (ListView) v.findViewById(R.id.epglist);
		// Up to 40 rounds of 100 ms real sleep plus 100 ms host time, about 4 s, for the list to
		// fill. If it never fills, the empty list is returned.
		for (int i = 0; i < 40 && list.getCount() == 0; i++) {
			Thread.sleep(100);
			host.run(100);
		}
		return list;
	}

	private static int bg(View row, int id) {
		// The resource id the view's background drawable was created from, read through
		// Robolectric's shadow.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Taps the row, then the clock button it shows. */
	private View clock(ListView list, int pos) {
		click(list, pos);
		host.run(200);
		row(list, pos).findViewById(R.id.recitem_op).performClick();
		host.run(200);
		// The row is fetched again after the second run so the caller sees its redrawn state.
		return row(list, pos);
	}

	@Test
	public void epgListsTheDayAndReservesFromTheClock() throws Exception {
		host = scanned("stubs/phware/box.txt", ITALY);
		// Lets the box finish its post-scan work before the EPG is opened.
		host.settle(500, 3000);

		Epg epg = openEpg();
		TabWidget tabs = Epg.tabHost.getTabWidget();
		assertEquals(7, tabs.getTabCount());
		HashSet<String> weekdays = new HashSet<String>();
		for (int i = 0; i < 7; i++) {
			weekdays.add(text(tabs.getChildTabViewAt(i), R.id.tab_week_text));
		}
		// Seven distinct weekday labels, so each tab is a different day.
		assertEquals(7, weekdays.size());
		// Nothing tuned yet: the first channel, no events.
		EpgView today = (EpgView) epg.getLocalActivityManager().getCurrentActivity();
		Button channel = (Button) today.findViewById(R.id.epgch);
		pauseAndResume(host);
		assertEquals("Rai 1", channel.getText().toString());
		assertEquals(View.VISIBLE, today.findViewById(R.id.epgdate).getVisibility());
		assertEquals("No EPG for this day", text(today, R.id.epgdate));

		// The picker tunes Rai 2; the box's EPG lands in SQLite and today's events are listed.
		channel.performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		ListView channels = (ListView) picker.getContentView().findViewById(R.id.epgchlistview);
		// The picker lists every scanned channel.
		assertEquals(MTEngine.sharedObject().mChInfos.size(), channels.getCount());
		click(channels, 1);
		// Choosing a channel closes the picker.
		assertFalse(picker.isShowing());
		assertEquals("Rai 2", channel.getText().toString());
		ListView list = events(today);
		assertEquals(View.GONE, today.findViewById(R.id.epgdate).getVisibility());
		Cursor c = MTEngine.sharedObject().getDBInstance().rawQuery(
				"select count(*) from dvb_epg_table where service_id=?", new String[] { "3402" });
		c.moveToFirst();
		// Service 3402 is Rai 2; all 16 of its events from the stub must be saved.
		assertEquals(16, c.getInt(0));
		c.close();
		// m_today_ms is the start of today as Epg reckons it; tab n covers n DAY steps from it.
		long start = Epg.m_today_ms;
		// The list opens on the present event (box.txt: started 20 minutes ago) if it began today:
		// at the top, or, where the rows after it can't fill the list, scrolled to its end with
		// that row showing.
		EpgEvent present = MTEngine.sharedObject().mChInfos.get(1).getPFList().get(0);
		assertEquals("Il commissario", present.event_nameStr);
		if (present.epg_start >= start) {
			int i = position(list, present.event_id);
			if (list.getFirstVisiblePosition() != i) {
				// The list may be off the top only when it cannot scroll further down and the
				// present row is on screen below the first visible row.
				assertFalse(list.canScrollVertically(1));
				assertTrue(list.getFirstVisiblePosition() < i && i <= list.getLastVisiblePosition());
			}
		}
		assertDay(list, start);

		// Tomorrow's tab opens on the playing channel with the next day's events.
		EpgView tomorrow = day(epg, 1);
		assertEquals("Rai 2", ((Button) tomorrow.findViewById(R.id.epgch)).getText().toString());
		list = events(tomorrow);
		assertTrue(list.getCount() > 0);
		// Tomorrow's list must hold only events from the next DAY window.
		assertDay(list, start + DAY);

		// The clock button reserves the event: marked in the EPG, listed in the record list.
		EpgEvent event = (EpgEvent) list.getItemAtPosition(0);
		// Before reserving, the row shows the add clock.
		assertEquals(R.drawable.clock_add, bg(row(list, 0), R.id.recitem_op));
		View row = clock(list, 0);
		assertEquals(R.drawable.rec_reserve, bg(row, R.id.recicon));
		assertEquals(R.drawable.clock_remove, bg(row, R.id.recitem_op));
		epg.onBackPressed();
		host.run(200);
		ListView recs = (ListView) host.tab("recordItem").findViewById(R.id.reclist);
		host.run(200);
		assertEquals(1, recs.getAdapter().getCount());
		// Expected row text: the start as date and short time, then the end as a short time, both
		// formatted in the box's time zone.
		DateFormat d = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		DateFormat t = DateFormat.getTimeInstance(DateFormat.SHORT);
		d.setTimeZone(MTEngine.sharedObject().getTimeZone());
		t.setTimeZone(MTEngine.sharedObject().getTimeZone());
		String when = d.format(new Date(event.epg_start)) + " - " + t.format(new Date(event.epg_end));
		assertRow(recs, event.event_nameStr, when);
		// The box keeps it: read back from the box, the item has the same times.
		RecUtil.getInstance().browseRecItem();
		host.run(300);
		assertRow(recs, event.event_nameStr, when);

		// A new EPG, on the box's time zone now, marks the reserved event on its day; its clock
		// button unreserves it, in the box too.
		list = events(day(openEpg(), (int) ((event.epg_start - Epg.m_today_ms) / DAY)));
		int pos = position(list, event.event_id);
		assertEquals(R.drawable.rec_reserve, bg(row(list, pos), R.id.recicon));
		row = clock(list, pos);
		assertEquals(R.drawable.clock_add, bg(row, R.id.recitem_op));
		// Unreserving empties the engine's list at once; reloading from the box below confirms the
		// box dropped it too.
		assertEquals(0, MTEngine.sharedObject().recItemList.size());
		RecUtil.getInstance().browseRecItem();
		host.run(300);
		assertEquals(0, MTEngine.sharedObject().recItemList.size());

		// A tapped row shows its clock button; its view, reused for another row, doesn't.
		click(list, pos);
		View shown = row(list, pos);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.recitem_op).getVisibility());
		// getView is passed the shown view as convertView, to check that recycling hides the clock
		// button.
		View other = list.getAdapter().getView(pos == 0 ? 1 : 0, shown, list);
		assertEquals(View.GONE, other.findViewById(R.id.recitem_op).getVisibility());
	}

	/** Years from 2028 on (offset byte 128 and up): in an event and in the box's clock (data 31). */
	@Test
	public void yearsFrom2028() {
		// The expected instant is 1 January 2028, 00:00 GMT.
		GregorianCalendar gmt = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		gmt.clear();
		gmt.set(2028, 0, 1);
		// Index 7 holds the year offset. (byte) 128 is -128 as a Java byte, so the parser must
		// read it unsigned to reach 1900 + 128 = 2028.
		byte[] when = { 0, 7, 0, 0, 'i', 't', 'a', (byte) 128, 0, 1, 0, 0, 0, 0, 30, 0 };
		EpgEvent e = EpgUtil.getInstance().Object2DVBEpgEvent(new Object[] { new int[] { 3402, 1, 8572, 1 },
				when, new byte[] { 'T', 'g' }, new byte[0] }, 1);
		assertEquals(gmt.getTimeInMillis(), e.epg_start);
		// Clock data 31 carries the same year byte, so the engine's UTC difference should equal
		// 2028's start minus now, within 5 s.
		MTEngine.HandleFEMDataCallBack(31, 0, new byte[] { (byte) 128, 0, 1, 0, 0, 0 });
		assertEquals(gmt.getTimeInMillis() - System.currentTimeMillis(), MTEngine.sharedObject().getUtcDiff(), 5000);
	}

	/** The row of the event with this id; fails if it isn't listed. */
	private static int position(ListView list, int eventId) {
		int i = 0;
		// Walks until the id matches; past the last row the lookup throws, which is how a missing
		// event fails the test.
		while (((EpgEvent) list.getItemAtPosition(i)).event_id != eventId) {
			i++;
		}
		return i;
	}

	/** Every event listed is Rai 2's, starts within the day, in time order. */
	private static void assertDay(ListView list, long dayStart) {
		// last starts at 0, so the first event always passes the order check.
		long last = 0;
		for (int i = 0; i < list.getCount(); i++) {
			EpgEvent e = (EpgEvent) list.getItemAtPosition(i);
			assertEquals(3402, e.service_id);
			assertTrue(e.epg_start >= dayStart && e.epg_start < dayStart + DAY && e.epg_start >= last);
			last = e.epg_start;
		}
	}

	private static void assertRow(ListView recs, String label, String when) {
		// Exactly one reservation must exist in the engine while the row is checked.
		assertEquals(1, MTEngine.sharedObject().recItemList.size());
		View row = row(recs, 0);
		assertEquals("Rai 2", text(row, R.id.channel_name));
		assertEquals(label, text(row, R.id.channel_info));
		assertEquals(when, text(row, R.id.channel_date_info));
	}
}
