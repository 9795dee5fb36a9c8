/*
 * Checks the channel list tab after a scan: its order and LCN numbers, row logos, search by name
 * or number, Italy and Germany region rules, and delete mode. The helper channels renders each row
 * as "number|name". ITALY_LIST is the baseline the list must return to after a search is cleared,
 * and the base from which a deleted channel is removed. mediaType asks the engine's service table
 * directly, so it shows what the engine still holds, apart from what the list displays.
 */
package com.obvofen.rootview1;

import static com.obvofen.host.UserSteps.GERMANY;
import static com.obvofen.host.UserSteps.ITALY;
import static com.obvofen.host.UserSteps.channels;
import static com.obvofen.host.UserSteps.click;
import static com.obvofen.host.UserSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.obvofen.host.AppHost;
import com.obvofen.host.UserSteps;
import com.obvofen.phware.MTEngine;
import com.obvofen.util.Convert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The channel list of a scan (order, numbers, logos, search, region rules) and
 * deleting channels from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
	/**
	 * Expected rows for the sample box scanned as Italy; the last entry has an empty number
	 * because it has no LCN.
	 */
	private static final List<String> ITALY_LIST = Arrays.asList("1|Rai 1", "2|Rai 2", "3|Rai 3",
			"4|Rete 4", "5|Canale 5", "6|Italia 1", "10|TeleLago", "21|Premium Calcio",
			"48|Rai News 24", "850|Antenna Nord", "|No name (4105)");

	@Before
	public void setUp() throws Exception {
		UserSteps.newProcess();
	}

	/**
	 * Sends Enter as both a down and an up event. The callers read the list right after this with
	 * no host.run, so filtering is expected to take effect at once.
	 */
	private static void search(RootView list, String key) {
		SearchEditText box = (SearchEditText) list.findViewById(R.id.search_edittext);
		box.setText(key);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Returns the resource id the row image's background was created from, so it can be compared
	 * with R.drawable ids.
	 */
	private static int logo(ListView list, int pos) {
		return shadowOf(row(list, pos).findViewById(R.id.vedio_img).getBackground()).getCreatedFromResId();
	}

	/** Names of the box's services with this media type. */
	private static List<String> mediaType(int type) {
		List<String> names = new ArrayList<String>();
		// Walks every engine service by index; FEMGetServiceInfo turns the index into the handle
		// that the other FEM calls take.
		for (int i = 0; i < MTEngine.FEMGetServiceCount(); i++) {
			int svc = MTEngine.FEMGetServiceInfo(i);
			if (MTEngine.FEMGetServiceMediaType(svc) == type) {
				// Labels pass through DVBStrConvert so that they compare as plain strings.
				names.add(Convert.DVBStrConvert(MTEngine.FEMGetServiceLabel(svc).labelname));
			}
		}
		return names;
	}

	@Test
	public void italyListInLcnOrderWithLogosAndSearchByNameOrNumber() throws Exception {
		AppHost host = UserSteps.scanned("stubs/phware/box.txt", ITALY);
		RootView list = (RootView) host.tab();
		ListView rows = (ListView) list.findViewById(R.id.chlstview);
		// LCN order; TeleLago keeps 10 and Antenna Nord moves to 850 (IT); Rai 3 of two
		// frequencies once; the radio service not listed; no LCN (9999) blank and last
		assertEquals(ITALY_LIST, channels(list));
		assertEquals(R.drawable.a_rai1, logo(rows, 0));
		assertEquals(R.drawable.a_premium_calcio, logo(rows, 7));
		// Row 6 is expected to show the generic video drawable instead of a logo of its own.
		assertEquals(R.drawable.video, logo(rows, 6));

		search(list, "rai");
		assertEquals(Arrays.asList("1|Rai 1", "2|Rai 2", "3|Rai 3", "48|Rai News 24"), channels(list));
		// a number matches within the LCN, and within names
		search(list, "5");
		assertEquals(Arrays.asList("5|Canale 5", "850|Antenna Nord", "|No name (4105)"),
				channels(list));
		// The frequency text of the first search result, with its leading underscore.
		assertEquals("_514000000", UserSteps.text(row(rows, 0), R.id.textchannel_fre)); // Canale 5's
		// A single space brings back the full list.
		search(list, " ");
		assertEquals(ITALY_LIST, channels(list));

		search(list, "5");
		// Row 1 of the filtered list is LCN 850. The check that follows reads the engine's
		// displaying index, proving that the filtered position was mapped to the right channel in
		// the full list.
		click(rows, 1);
		host.run(100);
		assertTrue(host.top() instanceof VideoPlayer);
		MTEngine e = MTEngine.sharedObject();
		assertEquals("Antenna Nord", e.displayedChannelList.get(e.getDisplayingSvcIndex()).getChannelname());
		// Opening a channel clears the search box and restores the unfiltered list.
		assertEquals(ITALY_LIST, channels(list));
		assertEquals("", ((SearchEditText) list.findViewById(R.id.search_edittext)).getText().toString());

		// While Antenna Nord records, its search result row still opens the player.
		host.settle(2000, 10000);
		((View) UserSteps.field(host.top(), "controlView")).findViewById(R.id.record_button).performClick();
		host.run(2000);
		host.top().onBackPressed();
		host.run(1000);
		// The same search and tap are repeated while that channel is recording.
		search(list, "5");
		click(rows, 1);
		host.run(100);
		assertTrue(host.top() instanceof VideoPlayer);
	}

	@Test
	public void germanyDropsNonameAndInterNamesAndKeepsLcnConflicts() throws Exception {
		// Adds one mux with three services to the sample box; the second field of each svc line is
		// its LCN.
		String box = UserSteps.box("mux 690000000|80|20",
				"svc 6101|8572|4|30|Inter TV|TV|0|3010,3011|ita||576",
				"svc 6102|8572|4|31|NONAME|TV|0|3020,3021|ita||576",
				"svc 6103|8572|4|32|Sportitalia|TV|0|3030,3031|ita||576");
		AppHost host = UserSteps.scanned(box, GERMANY);
		assertEquals("DE", MTEngine.sharedObject().getScanRegion());
		// Under DE, the services named Inter TV and NONAME are dropped, 32 keeps its number, and
		// two channels share LCN 10 instead of one moving to 850 as it does for Italy.
		assertEquals(Arrays.asList("1|Rai 1", "2|Rai 2", "3|Rai 3", "4|Rete 4", "5|Canale 5",
				"6|Italia 1", "10|TeleLago", "10|Antenna Nord", "21|Premium Calcio",
				"32|Sportitalia", "48|Rai News 24", "|No name (4105)"), channels(host.tab()));
	}

	@Test
	public void deleteModeHidesTheChannelOnEveryFrequency() {
		AppHost host = UserSteps.scanned("stubs/phware/box.txt", ITALY);
		final RootView list = (RootView) host.tab();
		ListView rows = (ListView) list.findViewById(R.id.chlstview);
		View delete = list.findViewById(R.id.btn_item_delete);
		// The first click enters delete mode and shows a checkbox on each row.
		delete.performClick();
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.checkbox).getVisibility());
		// Back leaves delete mode and doesn't end the app
		assertEquals(-1, UserSteps.exitStatus(new Runnable() {
			public void run() {
				UserSteps.back(list);
			}
		}));
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.checkbox).getVisibility());

		delete.performClick();
		// Delete mode is entered again and then pressed with nothing selected.
		delete.performClick();
		assertNull("nothing selected: no confirmation", ShadowAlertDialog.getLatestAlertDialog());
		click(rows, 2);
		click(rows, 3);
		// Tapping row 3 twice unselects it, so only row 2 is deleted.
		click(rows, 3);
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the selected items?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(200);
		List<String> left = new ArrayList<String>(ITALY_LIST);
		left.remove("3|Rai 3");
		assertEquals(left, channels(list));
		// Confirming the deletion also leaves delete mode.
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.checkbox).getVisibility());
		// The engine still has two services of media type 64 under that name, one per frequency;
		// only the list hides them.
		assertEquals(Arrays.asList("Rai 3", "Rai 3"), mediaType(64));
	}
}
