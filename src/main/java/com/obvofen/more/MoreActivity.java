/*
 * Shows a menu of app options in a list and opens the screen or action for the row tapped, chosen
 * by row position. initList builds four fixed rows, plus a background-mode row when the engine
 * supports it. onResume adds or removes debug rows to follow the engine's debug flag, tracked in
 * isdebugmod. While resumed, a broadcast listener turns background-scan start and end events into
 * updateFooter calls, which attach the hint footer only while a background scan runs.
 */
package com.obvofen.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvofen.about.About;
import com.obvofen.bgconfig.BgActivity;
import com.obvofen.bgconfig.HDRecodeLevelActivity;
import com.obvofen.bgconfig.TunerActivity;
import com.obvofen.epg.Epg;
import com.obvofen.phware.AppMacro;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.MyAPP;
import com.obvofen.phware.Util;
import com.obvofen.record.RecUtil;
import com.obvofen.rootview1.R;
import com.obvofen.search.Search;
import com.obvofen.setting.Setting;

import java.util.ArrayList;

public class MoreActivity extends Activity {
	/**
	 * Inflated once in initList and attached to or detached from the list by updateFooter.
	 */
	private View footer;
	private ArrayList<OptsItem> list;
	private ListView listView;
	private MoreListAdapter adapter;
	private BroadCastListener uiEventListener;
    /**
     * Mirrors whether footer is currently attached, since the ListView is not queried for it.
     */
    private boolean footerShown = false;
    /**
     * True while the debug rows added in onResume are in list, so a flag change is acted on once.
     */
    public boolean isdebugmod = false;
    public static OptsItem debugItem = null;
  	public static OptsItem hdItem = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initList();
		listView = (ListView) findViewById(R.id.item_list);
		// This instance is the one updateFooter attaches and onResume notifies after changing
		// list.
		adapter = new MoreListAdapter(MoreActivity.this, list);
		updateFooter();
		listView.setAdapter(new MoreListAdapter(MoreActivity.this, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position maps straight to list order. For example, with background support
				// and debug on, the list is EPG, scan, setting, about, background, debug, HD, so
				// positions 5 and 6 open the tuner and HD screens.
				switch (arg2) {
				case 0: {
					Intent intent = new Intent(MoreActivity.this, Epg.class);
					MoreActivity.this.startActivity(intent);
					break;
				}
				case 1: {
					startScan();
					break;
				}
				case 2: {
					Intent intent = new Intent(MoreActivity.this, Setting.class);
					MoreActivity.this.startActivity(intent);
					break;
				}
				case 3: {
					Intent intent = new Intent(MoreActivity.this, About.class);
					MoreActivity.this.startActivity(intent);
					break;
				}
				case 4: {
					// With background support, position 4 holds the background-mode row from
					// initList. Without it, position 4 exists only when onResume has appended the
					// HD row, which is then checked by text id.
					if (MTEngine.sharedObject().supportBGMode()) {
						if (list.get(4).getTextId() == R.string.about_background_mode) {
							Intent intent = new Intent(MoreActivity.this, BgActivity.class);
							MoreActivity.this.startActivity(intent);
						}else{
							Intent intent = new Intent(MoreActivity.this, TunerActivity.class);
							MoreActivity.this.startActivity(intent);
						}
					} else {
						if (list.get(4).getTextId() == R.string.about_hd_mode) {
							Intent intent = new Intent(MoreActivity.this, HDRecodeLevelActivity.class);
							MoreActivity.this.startActivity(intent);
						}
					}
					break;
				}
				case 5: {
						Intent intent = new Intent(MoreActivity.this, TunerActivity.class);
						MoreActivity.this.startActivity(intent);
						break;						
				}
                case 6: {
					Intent intent = new Intent(MoreActivity.this, HDRecodeLevelActivity.class);
					MoreActivity.this.startActivity(intent);
				}
				default:
					break;
				}
			}
		});
	}

	private void initList() {
		footer = LayoutInflater.from(this).inflate(R.layout.item_bg_hint, null);
		list = new ArrayList<OptsItem>();
		OptsItem epgItem = new OptsItem(R.string.epg_epg, R.drawable.epg);
		list.add(epgItem);
		OptsItem scanItem = new OptsItem(R.string.scan_scan,
				R.drawable.icon_scan_small);
		list.add(scanItem);
		OptsItem settingItem = new OptsItem(R.string.set_setting,
				R.drawable.icon_setting_small);
		list.add(settingItem);
		OptsItem aboutItem = new OptsItem(R.string.about_about,
				R.drawable.icon_about_small);
		list.add(aboutItem);
		if (MTEngine.sharedObject().supportBGMode()) {
			OptsItem bgtItem = new OptsItem(R.string.about_background_mode,
					R.drawable.icon_bgscan_small);
			list.add(bgtItem);
			
		} 

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to Util.exitApp, and the key still goes on to the default handling
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.getInstance().exitApp(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
          // Show or hide the debug menu items when the engine's debug flag changes
          if  (MTEngine.sharedObject().supportBGMode()){
        	  // Entries are appended only when the engine flag differs from isdebugmod, so
        	  // repeated resumes add nothing twice. debugItem and hdItem are static and shared by
        	  // all instances, so a new instance adds its own even where they are set.
        	  if (MTEngine.sharedObject().isdebugopen && isdebugmod!=MTEngine.sharedObject().isdebugopen){
        	    	   // Appended after the background row, so debug lands at position 5 and HD at
        	    	   // 6, matching click cases 5 and 6.
        	    	   debugItem = new OptsItem(R.string.about_debug_mode, -1);
   			           list.add(debugItem);
        			   hdItem = new OptsItem(R.string.about_hd_mode, -1);
					   list.add(hdItem);
					   isdebugmod = true;
        	  } else if (isdebugmod != MTEngine.sharedObject().isdebugopen){
        	    	      // Removed by object identity, so the rows added earlier are the ones
        	    	      // taken out.
        	    	      list.remove(debugItem);
        	    	      list.remove(hdItem);
        	    	      debugItem = null;
  					      hdItem = null;
  					      isdebugmod = false;
        	  }
          }else{
        	  if ((MTEngine.sharedObject().isdebugopen == true)){
        		 if (isdebugmod!=MTEngine.sharedObject().isdebugopen) {
						// Without background support this row is the fifth, so case 4 of the click
						// handler opens the HD screen for it.
						hdItem = new OptsItem(R.string.about_hd_mode, -1);
						list.add(hdItem);
						isdebugmod = true;
				 }
        	  }else if (isdebugmod != MTEngine.sharedObject().isdebugopen) {
							list.remove(hdItem);
							hdItem = null;
							isdebugmod = false;
					}
          }
		// Registered on every resume, in place of the last one, and removed in onStop, so events
		// are not received while stopped.
		MyAPP.unRegister(uiEventListener);
		uiEventListener = new BroadCastListener() {
			@Override
			public void onBroadcast(Bundle b) {
				OnUIEventListener(b);
			}
		};
		// Only UI-event broadcasts reach this listener, and each one is passed on to
		// OnUIEventListener.
		MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);

		updateFooter();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onStop() {
        // Pairs with the register in onResume, so no stale listener keeps calling updateFooter.
        MyAPP.unRegister(uiEventListener);
		super.onStop();
	}


	private void startScan() {
		// A non-negative index means a recording is running, and scanning is refused with a toast.
		// The connection check comes only after that.
		if (MTEngine.sharedObject().getRecordingRecitemIndex() >= 0) {
			RecUtil.getInstance().showToast(MoreActivity.this,
					getResources().getString(R.string.scan_recording));
		} else if (!MTEngine.sharedObject().isConnect()) {
			Util.getInstance().errorAlert(MoreActivity.this,
					R.string.devconn_connect_lost);
		} else {
			Intent intent = new Intent(MoreActivity.this, Search.class);
			startActivity(intent);
		}

	}


	private void OnUIEventListener(Bundle b) {
		if (b != null) {
			// Bundle.getInt returns 0 for a missing key, so an incomplete bundle is read as event
			// 0 with param 0.
			int eventId = b.getInt("EventID");
			int param = b.getInt("param");
			switch (eventId) {
			// background scanning state changed
			case Macro.UIEVENT_REPORT_BGMODE:
				// Other background-mode params are ignored here and leave the footer as it is.
				switch (param) {
				case Macro.BG_SCAN_START:
				case Macro.BG_SCAN_END:
					updateFooter();
					break;
				}
				break;
			}
		}
	}

	/**
	 * The footer is shown only while BG scanning with a positive gap. A zero gap removes it, and a
	 * negative gap or no BG support leaves it as is. footerShown stops it being added twice.
	 */
	private void updateFooter() {
		if (MTEngine.sharedObject().supportBGMode() && Util.getInstance().getBGModeGap(this) > 0) {
			if (MTEngine.sharedObject().isBGScanning()) {
				if (!footerShown) {
					listView.addFooterView(footer, null, false);
					footerShown = true;
				}
			} else {
				if (footerShown) {
					listView.removeFooterView(footer);
					footerShown = false;
				}
			}
		}else if (MTEngine.sharedObject().supportBGMode() && Util.getInstance().getBGModeGap(this) == 0){
               if (footerShown) {
					listView.removeFooterView(footer);
					footerShown = false;
				}	                     
        }
		// The adapter is set again after a footer change, so the ListView rebuilds its rows with
		// the current footer.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
