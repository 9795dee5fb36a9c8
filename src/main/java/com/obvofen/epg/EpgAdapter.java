/*
 * Adapts the engine's shared list of guide events into list rows showing the time range, name and
 * text of each event. Events that ended before the adapter was built are greyed out. Future events
 * get a recording or reserved icon when they are scheduled, and a clock button that adds or
 * removes a record item for the event. Record items are matched to events by service id and event
 * id through a scan of the engine's record list. The selected position expands its row: the button
 * shows and the text wraps. After each add or remove, the adapter invalidates itself so every row
 * is redrawn.
 */
package com.obvofen.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvofen.phware.MTEngine;
import com.obvofen.record.RecUtil;
import com.obvofen.record.RecordItem;
import com.obvofen.rootview1.ChannelInfo;
import com.obvofen.rootview1.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class EpgAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Position of the expanded row, or -1 for none; set by setSelectItem.
	 */
	int selected = -1;
	int itemselect = -1;
	int playing = 0;
	boolean itemselect_double = true;
	private Context ct;
	/**
	 * Points at the holder of the row bound most recently, and is reassigned on every getView.
	 */
	private EPGViewHolder myholder = null;
	/**
	 * Taken once at construction, so rows don't turn grey as time passes until a new adapter is
	 * built.
	 */
	long currentTimeInMillis;

	public EpgAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		ct = context;
		currentTimeInMillis  =  System.currentTimeMillis() + MTEngine.sharedObject().getUtcDiff();
	}

	@Override
	public int getCount() {
		return MTEngine.sharedObject().epgInfoArray.size();
	}

	@Override
	public Object getItem(int position) {
		return MTEngine.sharedObject().epgInfoArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int position) {
		selected = position;
	}
	/**
	 * Linear scan returning the record item id of the first item that matches both ids, or -1 if
	 * none matches.
	 */
	private int getRecItemId(int serviceid, int eventid){
		int res = -1;
		for (RecordItem ri : MTEngine.sharedObject().recItemList){
			if ((ri.getProgId() == serviceid) && (ri.getEventId() == eventid)){
				res = ri.getRecitemId();
				break;
			}
		}
		return res;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.epginfo, null);
			myholder = new EPGViewHolder();
			
			myholder.recIcon = (ImageView) convertView.findViewById(R.id.recicon);
			myholder.epgtime = (TextView) convertView.findViewById(R.id.epgtime);
			myholder.epgname = (TextView) convertView.findViewById(R.id.epgname);
			myholder.epgtext = (TextView) convertView.findViewById(R.id.epgtext);
			myholder.recImg = (ImageView) convertView.findViewById(R.id.recitem_op);
			
			convertView.setTag(myholder);
		} 
		else 
		{
			myholder = (EPGViewHolder) convertView.getTag();
		}
		
		final EpgEvent event = MTEngine.sharedObject().epgInfoArray.get(position);
		
        // Start and end are read in the engine's time zone so the shown times match the tab dates;
        // the click handler also uses these calendars.
        final GregorianCalendar gc_s = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
        gc_s.setTimeInMillis(event.epg_start);
        
        final GregorianCalendar gc_e = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
        gc_e.setTimeInMillis(event.epg_end);
    
		myholder.epgtime.setText(String.format("%02d:%02d - %02d:%02d",
				gc_s.get(Calendar.HOUR_OF_DAY), gc_s.get(Calendar.MINUTE), gc_e.get(Calendar.HOUR_OF_DAY), 
				gc_e.get(Calendar.MINUTE)));
		myholder.epgname.setText(event.event_nameStr);
		
		myholder.epgtext.setText(event.textStr);
		
		// Past events are greyed and lose both icons, whatever their record state.
		if (event.epg_end < currentTimeInMillis) {
			myholder.epgtime.setTextColor(ct.getResources().getColor(R.color.txt_in_edit));
    		myholder.epgname.setTextColor(ct.getResources().getColor(R.color.txt_in_edit));
    		myholder.epgtext.setTextColor(ct.getResources().getColor(R.color.txt_in_edit));
    		myholder.recIcon.setBackgroundResource(0);
    		myholder.recImg.setBackgroundResource(0);
    	}else{
    		myholder.epgtime.setTextColor(ct.getResources().getColor(R.color.txt_channel_name));
    		myholder.epgname.setTextColor(ct.getResources().getColor(R.color.txt_on_background));
    		myholder.epgtext.setTextColor(ct.getResources().getColor(R.color.txt_on_background));
    		if (RecUtil.getInstance().isRecItem(event)){
    			int recIndex = MTEngine.sharedObject().getRecordingRecitemIndex();
    			// A negative index means nothing is recording; otherwise the row shows "recording"
    			// only when the active item's id equals this event's record item id.
    			if (recIndex >= 0 && (MTEngine.sharedObject().recItemList.get(recIndex).getRecitemId() == getRecItemId(event.service_id, event.event_id))){
    				myholder.recIcon.setBackgroundResource(R.drawable.recording);
    			}else{
    				myholder.recIcon.setBackgroundResource(R.drawable.rec_reserve);
    			}
    			myholder.recImg.setBackgroundResource(R.drawable.clock_remove);
    		}else{
    			// An unscheduled event gets the add button only if timeValidate accepts its start
    			// and end in milliseconds.
    			if (RecUtil.getInstance().timeValidate(gc_s.getTimeInMillis(), gc_e.getTimeInMillis(), -1))
		    		myholder.recImg.setBackgroundResource(R.drawable.clock_add);
    			else
    				myholder.recImg.setBackgroundResource(0);
		    	myholder.recIcon.setBackgroundResource(0);
    		}
    	}
		
		// Each bind of the selected row flips its state, so a second bind undoes the first; other
		// rows, whose views may have shown the selected one, are collapsed.
		if (selected == position) 
		{
			// Toggles on the current visibility, so rebinding the selected row without a new
			// selection collapses it again.
			if (myholder.recImg.getVisibility() == View.VISIBLE){
				myholder.recImg.setVisibility(View.GONE);
				myholder.epgtext.setSingleLine(true);
			}
			else{
				myholder.recImg.setVisibility(View.VISIBLE);
				myholder.epgtext.setSingleLine(false);
			}
		}
		else
		{
			myholder.recImg.setVisibility(View.GONE);
			myholder.epgtext.setSingleLine(true);
		}
		// A new listener is set on each bind, capturing this position's event and calendars, so a
		// recycled view never acts on an earlier row's event.
		myholder.recImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if (!RecUtil.getInstance().isRecItem(event)){// Not scheduled yet: add a record item
					ChannelInfo chInfo = RecUtil.getInstance().getChannelInfo(event.network_id, event.ts_id, event.service_id);
					if (chInfo != null){
						String chname = chInfo.getChannelname();
						RecordItem item = new RecordItem(event.event_nameStr, chname);
						// Record item id is the current time in whole seconds cut to int; e.g.
						// 1234567890123 ms gives 1234567890.
						int recitemid =  (int)(System.currentTimeMillis()/1000);
						int[] plist = chInfo.getPidList();
						item.initparm(recitemid, (int)chInfo.getFre(), chInfo.getBw(), chInfo.getServiceid(), event.event_id, plist.length, plist, chInfo.getNetworkid(), chInfo.getTsid());
						// Calendar.MONTH is zero-based, hence the +1; March reads as 2 and is
						// passed as 3.
						item.inittime(gc_s.get(GregorianCalendar.YEAR), gc_s.get(GregorianCalendar.MONTH) + 1, gc_s.get(GregorianCalendar.DAY_OF_MONTH), gc_s.get(GregorianCalendar.HOUR_OF_DAY), gc_s.get(GregorianCalendar.MINUTE), gc_s.get(GregorianCalendar.SECOND), 
								gc_e.get(GregorianCalendar.YEAR), gc_e.get(GregorianCalendar.MONTH) + 1, gc_e.get(GregorianCalendar.DAY_OF_MONTH), gc_e.get(GregorianCalendar.HOUR_OF_DAY), gc_e.get(GregorianCalendar.MINUTE), gc_e.get(GregorianCalendar.SECOND));	
						RecUtil.getInstance().addRecItem(item);
						notifyDataSetInvalidated();
					}
				}else{// Already scheduled: remove the record item
					// Looks up the record item id by the event's service and event ids before
					// removing it.
					int recId = getRecItemId(event.service_id, event.event_id);
					RecUtil.getInstance().removeRecItem(recId);
					notifyDataSetInvalidated();
				}
			}
		});

		return convertView;
	}
}
