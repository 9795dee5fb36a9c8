/*
 * Activity that lists one day's EPG events for a chosen channel, with the day taken from the
 * current tab of Epg.tabHost, counted from Epg.m_today_ms. A drop-down popup of all channels picks
 * the channel; choosing one reloads the list through EpgUtil into the engine's shared epgInfoArray
 * and, unless a recording is running, switches live playback to it. While resumed it listens for
 * front-end data callbacks and refreshes only when the database holds events the list lacks;
 * record status events redraw the rows. cur_item ties the picker, onResume and these refreshes
 * together.
 */
package com.obvofen.epg;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvofen.phware.AppMacro;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.MyAPP;
import com.obvofen.phware.Util;
import com.obvofen.rootview1.ChannelInfo;
import com.obvofen.rootview1.ChannelListAdapter;
import com.obvofen.rootview1.R;

public class EpgView extends Activity {
	private TextView noEpgText;
	private Button epgch;
	private ImageView icon;
	private ListView epgchLv;
	private ListView epgLv;
	private PopupWindow epgchlist;
	private ChannelListAdapter chAdapter;
	private View epgchlistview;
	private EpgAdapter epg_adapter;
	/**
	 * Index into mChInfos of the channel whose EPG is shown; set to -1 on back so updateEpg stops
	 * refreshing.
	 */
	private int cur_item;
	/**
	 * Holder and position of the last clicked EPG row, used to collapse that row when another is
	 * clicked; both are reset in onStop.
	 */
	private EPGViewHolder holder = null;
	private int lastSelect = -1;
	private BroadCastListener dataCbListener;
	private BroadCastListener uiEventListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epgitemview);
		MTEngine.sharedObject().activityList.add(this);
		noEpgText = (TextView) findViewById(R.id.epgdate);
		epgch = (Button) findViewById(R.id.epgch);
		icon = (ImageView) findViewById(R.id.icon);
		epgLv = (ListView) findViewById(R.id.epglist);
		epg_adapter = new EpgAdapter(getBaseContext());
		epgLv.setAdapter(epg_adapter);
		epgchlistview = getLayoutInflater().inflate(R.layout.epgchlistview,
				null);
		epgchLv = (ListView) epgchlistview.findViewById(R.id.epgchlistview);
		chAdapter = new ChannelListAdapter(
				MTEngine.sharedObject().mChInfos, this);
		epgchLv.setAdapter(chAdapter);
		// The popup is 270 by 330 dp, converted to pixels for this screen.
		epgchlist = new PopupWindow(epgchlistview, Util.getInstance()
				.dip2px(this, 270.0F), Util.getInstance().dip2px(this, 330.0F));
		epgchlist.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				icon.setBackgroundResource(R.drawable.grouplist_title_arrow_down);
			}
		});
		// A background drawable with the focusable and outside-touchable settings lets a touch
		// outside the popup dismiss it, which also resets the arrow icon through the dismiss
		// listener.
		epgchlist.setBackgroundDrawable(new BitmapDrawable());
		epgchlist.setFocusable(true);
		epgchlist.setOutsideTouchable(true);
		epgch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int width_epg = getWindowManager().getDefaultDisplay()
						.getWidth();
				// The x offset is half of the screen width minus the popup width: a 1080 px screen
				// and an 810 px popup give 135.
				epgchlist.showAsDropDown(epgch,
						(width_epg - Util.getInstance().dip2px(EpgView.this,
								270.0F)) / 2, 0);
				if (epgchlist.isShowing()) {
					icon.setBackgroundResource(R.drawable.grouplist_title_arrow_up);
				}
			}
		});
		epgchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				epgch.setText(MTEngine.sharedObject().mChInfos.get(arg2)
						.getChannelname());
				epgchlist.dismiss();
				cur_item = arg2;
				loadEpg(arg2);
				/***录制时不切换频点***/
				if(MTEngine.sharedObject().getRecordingRecitemIndex()<0){
					// Playback is stopped and restarted only for a channel other than the playing
					// one; a service value of 0 leaves playback stopped.
					if(arg2!=MTEngine.sharedObject().getPlayingSvcIndex()){
						MTEngine.PHStop();
						ChannelInfo ci = MTEngine.sharedObject().mChInfos.get(arg2);
						int svc=ci.getSvc();
						if(svc!=0){
							MTEngine.PHPlayLive(svc);
						}
					}
				}
			}
		});
		epgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The previously expanded row loses its record image and returns to one line
				// before the new selection is stored.
				if (arg2 != lastSelect && holder != null) {
					holder.recImg.setVisibility(View.GONE);
					holder.epgtext.setSingleLine(true);
				}
				epg_adapter.setSelectItem(arg2);
				holder = (EPGViewHolder) arg1.getTag();
				lastSelect = arg2;
				// Redraws the rows so the adapter can apply the new selected position.
				epg_adapter.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {

		if (MTEngine.sharedObject().mChInfos.size() > 0) {
			int playingIndex = MTEngine.sharedObject().getPlayingSvcIndex();
			// With nothing playing the index is -1, and the first channel is shown instead.
			playingIndex = playingIndex < 0 ? 0 : playingIndex;
			cur_item = playingIndex;
			epgch.setText(MTEngine.sharedObject().mChInfos.get(cur_item)
					.getChannelname());
			loadEpg(cur_item);
		} else {
			epgch.setText("");
		}
		
		// A new pair of listeners is registered on every resume, in place of the last pair (still
		// registered after a pause without a stop); onStop unregisters them.
		MyAPP.unRegister(uiEventListener);
		MyAPP.unRegister(dataCbListener);
		uiEventListener = new BroadCastListener() {
			
			@Override
			public void onBroadcast(Bundle b) {
				onUIEventListener(b);
			}
		};
		MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);
		
		dataCbListener = new BroadCastListener() {

			@Override
			public void onBroadcast(Bundle b) {
				int eventID = b.getInt("event_id");
				// Only EPG, UTC time and local time data callbacks trigger a refresh; other data
				// types are ignored.
				if (eventID == AppMacro.BROADCAST_FEMDATACB) {
					int dataType = b.getInt("data_type");
					switch (dataType) {
					case Macro.FEMDT_EPG:
					case Macro.FEMDT_UTCTIME:
					case Macro.FEMDT_LOCALTIME:
						 updateEpg();
						break;
					}
					
				}
			}
		};

		 MyAPP.register(dataCbListener, AppMacro.BROADCAST_DATACB);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// -1 makes later data callbacks skip the refresh in updateEpg.
		cur_item = -1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (epgchlist != null && epgchlist.isShowing()) {
			epgchlist.dismiss();
		}
	}

	@Override
	protected void onStop() {
		lastSelect = -1;
		holder = null;
		MyAPP.unRegister(uiEventListener);
		MyAPP.unRegister(dataCbListener);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (epgchlist != null && epgchlist.isShowing()) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				// Only a first press of back closes the list; repeats are still consumed.
				epgchlist.dismiss();
			}
			return true;// consume key down while the channel list is showing
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadEpg(int channelIndex) {
		ChannelInfo channelInfo = MTEngine.sharedObject().mChInfos
				.get(channelIndex);
		// The window is one day, starting a number of days after Epg.m_today_ms equal to the
		// current tab: tab 2 gives [today + 172,800,000, today + 259,200,000) ms. The query
		// refills the shared epgInfoArray before the adapter is notified.
		EpgUtil.getInstance().getDateSchInfos(channelInfo.getNetworkid(),
				channelInfo.getTsid(), channelInfo.getServiceid(),
				(int) channelInfo.getFre(),
				Epg.m_today_ms + Epg.tabHost.getCurrentTab()
							* 24 * 60 * 60 * 1000,
				Epg.m_today_ms + 24 * 60 * 60 * 1000
						+ Epg.tabHost.getCurrentTab() * 24 * 60 * 60
						* 1000);
		if (MTEngine.sharedObject().epgInfoArray.size() > 0) {
			noEpgText.setVisibility(View.GONE);
		} else {
			noEpgText.setVisibility(View.VISIBLE);
		}
		epg_adapter.notifyDataSetChanged();
		// 定位到当前正在播放的节目
		if (channelInfo.getPFList().size() > 0) {
			// Matching is by event_id only, and the first match in the loaded list wins.
			EpgEvent currentEpg = channelInfo.getPFList().get(0);
			EpgEvent temp;
			for (int i = 0; i < MTEngine.sharedObject().epgInfoArray
					.size(); i++) {
				temp = MTEngine.sharedObject().epgInfoArray.get(i);
				if (currentEpg.event_id == temp.event_id) {
					epgLv.setSelection(i);
					break;
				}
			}
		}
	}

	private void updateEpg() {
		// Requires a known UTC time and a valid cur_item. The list is reloaded only when the
		// database holds an event missing from it, so callbacks that bring no new events leave the
		// list and its scroll position alone.
		if (MTEngine.sharedObject().isHasUTCTime() && cur_item >= 0
				&& MTEngine.sharedObject().mChInfos.size() > cur_item) {
			ChannelInfo svcinfo = MTEngine.sharedObject().mChInfos
					.get(cur_item);
			boolean b = EpgUtil.getInstance().hasNewDateSchInfos(svcinfo.getNetworkid(),
					svcinfo.getTsid(), svcinfo.getServiceid(),
					Epg.m_today_ms + Epg.tabHost.getCurrentTab()
								* 24 * 60 * 60
								* 1000,
					Epg.m_today_ms + 24 * 60 * 60 * 1000
							+ Epg.tabHost.getCurrentTab() * 24
							* 60 * 60 * 1000);
			if (b) {
				loadEpg(cur_item);
			}
		}
	}
	
	private void  onUIEventListener(Bundle b) {
		if (b == null) {
			return ;
		}
		int eventId = b.getInt("EventID");
		int param = b.getInt("param");
		switch (eventId) {
		case Macro.UIEVENT_RECORD_STATUS: {
			
			// Start and finish both redraw the rows; other statuses are ignored.
			switch (param) {
			case Macro.RECORD_STATUS_START:
				if (epg_adapter != null) {
					epg_adapter.notifyDataSetInvalidated();
				}
				break;
				
			case Macro.RECORD_STATUS_FINISH:
				if (epg_adapter != null) {
					epg_adapter.notifyDataSetInvalidated();
				}
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}	
	}
}
