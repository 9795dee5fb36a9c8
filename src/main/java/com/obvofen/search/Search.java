/*
 * Shows a region list, then swaps the content view to a progress screen and starts a box scan over
 * that region's table. Progress arrives as UI events through the listener registered in onStart:
 * one tune event per frequency, one service event per service found, and an idle event when the
 * scan ends. Completion, the cancel button and Back all lead to onSearchDone, which loads the
 * engine's services into the channel list and finishes the activity. The searching flag gates the
 * events, so any that arrive after that are ignored.
 */
package com.obvofen.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvofen.phware.AppMacro;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.MyAPP;
import com.obvofen.rootview1.R;

/**
 * Channel scan: pick a region, scan its frequency table, count the services found, then rebuild
 * the channel list. The tables are in Hz with bandwidths in tenths of MHz (80 = 8 MHz), entry by
 * entry; MTEngine.openBGMode reads them too.
 */
public class Search extends Activity {
	// Italy: VHF D, E, F, G, H, H1, H2 (7 MHz), then UHF 21 to 60 (8 MHz).
	public static int[] freqtabl_Italy = {
			177500000, 186000000, 194500000, 203500000, 212500000, 219500000,
			226500000, 474000000, 482000000, 490000000, 498000000, 506000000,
			514000000, 522000000, 530000000, 538000000, 546000000, 554000000,
			562000000, 570000000, 578000000, 586000000, 594000000, 602000000,
			610000000, 618000000, 626000000, 634000000, 642000000, 650000000,
			658000000, 666000000, 674000000, 682000000, 690000000, 698000000,
			706000000, 714000000, 722000000, 730000000, 738000000, 746000000,
			754000000, 762000000, 770000000, 778000000, 786000000 };
	/**
	 * Index-aligned with freqtabl_Italy: both hold 47 entries. Entry i is the bandwidth for
	 * frequency i, so the first seven are 70 (7 MHz) and the other forty are 80.
	 */
	public static int[] bw_Italy = {
			70, 70, 70, 70, 70, 70, 70, 80, 80, 80, 80, 80,
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80 };
	// UHF 21 to 69, 8 MHz.
	public static int[] freqlist_UBand = {
			474000000, 482000000, 490000000, 498000000, 506000000, 514000000,
			522000000, 530000000, 538000000, 546000000, 554000000, 562000000,
			570000000, 578000000, 586000000, 594000000, 602000000, 610000000,
			618000000, 626000000, 634000000, 642000000, 650000000, 658000000,
			666000000, 674000000, 682000000, 690000000, 698000000, 706000000,
			714000000, 722000000, 730000000, 738000000, 746000000, 754000000,
			762000000, 770000000, 778000000, 786000000, 794000000, 802000000,
			810000000, 818000000, 826000000, 834000000, 842000000, 850000000,
			858000000 };
	/**
	 * 49 entries, one per freqlist_UBand frequency.
	 */
	public static int[] bw_UBand = {
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
			80 };
	// Taiwan: UHF 24 to 36, 6 MHz.
	public static int[] freqtabl_TaiWan = {
			533000000, 539000000, 545000000, 551000000, 557000000, 563000000,
			569000000, 575000000, 581000000, 587000000, 593000000, 599000000,
			605000000 };
	/**
	 * 13 entries, one per freqtabl_TaiWan frequency, all 6 MHz.
	 */
	public static int[] bw_Taiwan = {
			60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60,
			60 };
	// Australia: VHF 6 to 12 with 9A, then UHF 27 to 69, 7 MHz.
	public static int[] freqlist_Aus = {
			177500000, 184500000, 191500000, 198500000, 205500000, 212500000,
			219500000, 226500000, 522500000, 529500000, 536500000, 543500000,
			550500000, 557500000, 564500000, 571500000, 578500000, 585500000,
			592500000, 599500000, 606500000, 613500000, 620500000, 627500000,
			634500000, 641500000, 648500000, 655500000, 662500000, 669500000,
			676500000, 683500000, 690500000, 697500000, 704500000, 711500000,
			718500000, 725500000, 732500000, 739500000, 746500000, 753500000,
			760500000, 767500000, 774500000, 781500000, 788500000, 795500000,
			802500000, 809500000, 816500000 };
	/**
	 * 51 entries, matching freqlist_Aus one to one.
	 */
	public static int[] bw_Aus = {
			70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
			70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
			70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
			70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
			70, 70, 70 };
	// France: UHF 21 to 69, 8 MHz.
	public static int[] freqlist_France = {
			474000000, 482000000, 490000000, 498000000, 506000000, 514000000,
			522000000, 530000000, 538000000, 546000000, 554000000, 562000000,
			570000000, 578000000, 586000000, 594000000, 602000000, 610000000,
			618000000, 626000000, 634000000, 642000000, 650000000, 658000000,
			666000000, 674000000, 682000000, 690000000, 698000000, 706000000,
			714000000, 722000000, 730000000, 738000000, 746000000, 754000000,
			762000000, 770000000, 778000000, 786000000, 794000000, 802000000,
			810000000, 818000000, 826000000, 834000000, 842000000, 850000000,
			858000000 };
	/**
	 * 49 entries, matching freqlist_France one to one.
	 */
	public static int[] bw_France = {
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
			80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
			80 };

	// List order of the regions. The code is what FEMSetScanRegion stores and getScanRegion reads
	// back; DE takes the Italy table as openBGMode does.
	private static final int[] REGION_NAMES = { R.string.scan_eu, R.string.scan_tw,
			R.string.scan_au, R.string.scan_fr, R.string.scan_it, R.string.scan_de };
	/**
	 * Index-aligned with REGION_NAMES, REGION_FREQS and REGION_BWS. The list position chosen in
	 * onCreate indexes all four, so a new region needs an entry at the same place in each.
	 */
	private static final String[] REGION_CODES = { "EU", "TW", "AU", "FR", "IT", "DE" };
	/**
	 * The arrays are shared, not copied, so writing into them would change later scans and
	 * anything else that reads the tables.
	 */
	private static final int[][] REGION_FREQS = { freqlist_UBand, freqtabl_TaiWan, freqlist_Aus,
			freqlist_France, freqtabl_Italy, freqtabl_Italy };
	private static final int[][] REGION_BWS = { bw_UBand, bw_Taiwan, bw_Aus, bw_France, bw_Italy,
			bw_Italy };

	private BroadCastListener uiEventListener;
	private ProgressBar progressBar;
	private TextView searchedNum;
	private TextView searchText;
	/**
	 * True from startSearch until onSearchDone; both onUIEvent and the Back key check it.
	 */
	private boolean searching = false;
	/**
	 * The running scan's table, kept so tune events can show the frequency being tuned.
	 */
	private int[] freqs;
	/**
	 * The number of tune events so far; it drives the progress bar, whose max is freqs.length.
	 */
	private int tuned;
	private int tvCount;
	private int radioCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regionview);
		MTEngine.sharedObject().activityList.add(this);
		String[] names = new String[REGION_NAMES.length];
		// Names are resolved in REGION_NAMES order, so a list position equals the region index.
		for (int i = 0; i < names.length; i++) {
			names[i] = getString(REGION_NAMES[i]);
		}
		ListView regionList = (ListView) findViewById(R.id.regionlist);
		regionList.setAdapter(new ArrayAdapter<String>(this, R.layout.regionitem, R.id.text1, names));
		regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the region index that startSearch uses for all four REGION arrays.
				startSearch(position);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new listener is made on each start, registered on the UI-event channel and dropped in
		// onStop, so events reach this activity only while it is visible.
		uiEventListener = new BroadCastListener() {
			@Override
			public void onBroadcast(Bundle b) {
				onUIEvent(b);
			}
		};
		MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);
	}

	@Override
	protected void onStop() {
		// Unregistered before super.onStop, so no broadcast reaches a stopped activity.
		MyAPP.unRegister(uiEventListener);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during the scan cancels it, like the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK && searching) {
			stopSearch();
			// Consuming the key keeps the default Back handling from finishing the activity again,
			// since stopSearch already finishes it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startSearch(int region) {
		freqs = REGION_FREQS[region];
		// Replaces the region list with the progress layout; the findViewById calls below read
		// views from that layout.
		setContentView(R.layout.searchview);
		progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		// The max is the entry count, so each tune event moves the bar one step; Italy gives 47
		// steps.
		progressBar.setMax(freqs.length);
		progressBar.setProgress(0);
		searchedNum = (TextView) findViewById(R.id.searched_num);
		searchText = (TextView) findViewById(R.id.search_text);
		searchText.setText(R.string.sys_searching);
		Button cancel = (Button) findViewById(R.id.searchcancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopSearch();
			}
		});
		// Counters are reset before the scan starts, so a second scan does not add to the first
		// one's numbers.
		tuned = 0;
		tvCount = 0;
		radioCount = 0;
		showCount();
		// Set before the scan starts so that onUIEvent accepts the scan's events.
		searching = true;
		// The region code is passed as its string's bytes. On Android's UTF-8 default these ASCII
		// codes give one byte per letter, so "IT" becomes two bytes.
		MTEngine.FEMSetScanRegion(REGION_CODES[region].getBytes());
		// Playback is stopped first when the machine is not idle, so the tuner is free and nothing
		// plays from the list about to be cleared.
		if (MTEngine.PHGetMachineState() != Macro.PB_STATE_IDLE) {
			MTEngine.PHStop();
		}
		// The scan result replaces the whole service list.
		MTEngine.FEMClearServiceList();
		// Both arrays come from the same region index, so frequency i pairs with bandwidth i.
		MTEngine.PHStartSearch(freqs, REGION_BWS[region]);
	}

	private void stopSearch() {
		// Stops the box, then finishes at once without waiting for an idle event. Because
		// onSearchDone clears searching, a later IDLE_SEARCH_DONE is ignored.
		MTEngine.PHStopSearch();
		onSearchDone();
	}

	/**
	 * Loads what the box found into the channel list and goes back to it.
	 */
	private void onSearchDone() {
		searching = false;
		// The channel list is rebuilt from the engine's services whether the scan completed or was
		// cancelled.
		MTEngine.sharedObject().loadServiceToAdapter(this);
		// An empty result still finishes the activity, after a toast.
		if (MTEngine.sharedObject().displayedChannelList.size() == 0) {
			Toast.makeText(this, R.string.scan_no_channel, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	private void showCount() {
		// For example, two TV services and one radio service give the TV label ": 2", four spaces,
		// then the radio label ": 1".
		searchedNum.setText(getString(R.string.scan_tv_channel) + ": " + tvCount + "    "
				+ getString(R.string.scan_radio_channel) + ": " + radioCount);
	}

	private void onUIEvent(Bundle b) {
		// Null bundles and events outside a scan are dropped. This also stops a second idle event
		// from running onSearchDone twice.
		if (b == null || !searching) {
			return;
		}
		// A missing key reads as 0 from Bundle.getInt.
		int eventId = b.getInt("EventID");
		int param = b.getInt("param");
		switch (eventId) {
		// One tune event per entry of the table: the progress is the count of entries tuned.
		case Macro.UIEVENT_SEARCH_TUNE:
			tuned++;
			progressBar.setProgress(tuned);
			// The first event shows freqs[0], for example 474000000 / 1000000f gives "474.0 MHz".
			// Math.min keeps the index in the table if more tune events arrive than it has
			// entries.
			searchText.setText(getString(R.string.sys_tuning) + " "
					+ freqs[Math.min(tuned, freqs.length) - 1] / 1000000f + " MHz");
			break;
		// param is the handle of the service found; its media type tells TV from radio.
		case Macro.UIEVENT_SEARCH_SERVICE:
			int type = Macro.GETMEDIATYPE(MTEngine.FEMGetServiceMediaType(param));
			if (type == Macro.MT_TV) {
				tvCount++;
			} else if (type == Macro.MT_RADIO) {
				// Other media types are not counted, but the line is still refreshed.
				radioCount++;
			}
			showCount();
			break;
		case Macro.UIEVENT_STATE_IDLE:
			// Any other idle reason leaves the scan screen up.
			if (param == Macro.IDLE_SEARCH_DONE) {
				onSearchDone();
			}
			break;
		}
	}
}
