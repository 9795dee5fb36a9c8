/*
 * Adapts a list of ChannelInfo to channel rows showing logo, channel number, name, a recording
 * mark, a delete-mode checkbox and, in debug mode, the frequency. The highlighted row is picked
 * through selectedIndex: setDataSource works it out when the list is the engine's search result,
 * and otherwise getView uses the engine's displaying index as the row position. Rows are recycled
 * through ChannelListViewHolder, so each widget is set on both branches of every check.
 */
package com.obvofen.rootview1;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvofen.phware.MTEngine;

import java.util.ArrayList;

public class ChannelListAdapter extends BaseAdapter {

	private ArrayList<ChannelInfo> mChInfos;
	private LayoutInflater mInflater;
	private Context ct;
    private ChannelInfo channelInfo;
    /**
     * -2 means highlight the row at the engine's displaying index, -1 means highlight no row, and
     * 0 or more is the row to highlight.
     */
    private int selectedIndex = -2;
	public ChannelListAdapter(ArrayList<ChannelInfo> mChInfos,Context context) {
		this.mChInfos = mChInfos;	
		mInflater = LayoutInflater.from(context);
		ct=context;
	}
	/*是否显示高亮背景*/
	public void setDataSource(ArrayList<ChannelInfo> data) {//dataformservicesearch  
		this.mChInfos = data;
		selectedIndex = -2;
		// Compared by reference: only the engine's own search-result list gets the lookup, and any
		// other list keeps -2.
		if(data==MTEngine.sharedObject().serviceSearchResult){ 
			if ( MTEngine.sharedObject().getDisplayingSvcIndex() >= 0)
			{
			     // The displaying index points into displayedChannelList rather than into data, so
			     // the channel is fetched there by position and then searched for in data.
			     ChannelInfo displayedChannel=MTEngine.sharedObject().displayedChannelList.get(MTEngine.sharedObject().getDisplayingSvcIndex());
			     for (int i = 0; i < data.size(); i++)
					{
						ChannelInfo chinfo = data.get(i);
						// ChannelInfo does not override equals, so this matches only the very same
						// object, not another object with equal ids. Example: if
						// displayedChannelList[3] is the object at data[5], selectedIndex becomes
						// 5.
						if (chinfo.equals(displayedChannel))
						{
							selectedIndex = i;
							break;
						}
					}
					// Reached with -2 still set when no match was found; -1 then shows no
					// highlight instead of falling back to the engine index.
					if (selectedIndex < 0)
					{
						selectedIndex = -1;
					}
			}
			else 
				selectedIndex = -1;
		} 
	}	
	public int getCount() {
		return mChInfos.size();
	}

	public Object getItem(int position) {
		return mChInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelListViewHolder myHolder = null;
		if(convertView==null) {
			convertView=mInflater.inflate(R.layout.channel, null);
			myHolder=new ChannelListViewHolder();
			myHolder.ch_item_layout=(RelativeLayout) convertView.findViewById(R.id.ch_item_layout);
			myHolder.img=(ImageView) convertView.findViewById(R.id.vedio_img);
			myHolder.lcn=(TextView) convertView.findViewById(R.id.text);
			myHolder.channel=(TextView) convertView.findViewById(R.id.textchannel);
			myHolder.recFlag = (ImageView)convertView.findViewById(R.id.record_flag_channel);
			myHolder.checkBox= (CheckBox)convertView.findViewById(R.id.checkbox);
			myHolder.channel_fre=(TextView) convertView.findViewById(R.id.textchannel_fre);
			convertView.setTag(myHolder);
		}else {
			myHolder=(ChannelListViewHolder) convertView.getTag();
		}
		
		int logoId=mChInfos.get(position).getLogoId();
		myHolder.img.setBackgroundResource(logoId);
		String labelname=mChInfos.get(position).getChannelname();
		String  logicnumString=Integer.toString(mChInfos.get(position).getLCN());
//		如果录制正在播放的频道，显示录制标志
		myHolder.lcn.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		// The recording index is compared with the position whichever list is shown; resource 0
		// clears the mark on every other row.
		if (MTEngine.sharedObject().getRecordingChlsDisplayIndex() == position)
		{
			myHolder.recFlag.setImageResource(R.drawable.recording);
		}
		else
		{
			myHolder.recFlag.setImageResource(0);
		}
		// Channel number 9999 is shown as blank.
		if (logicnumString.equals("9999"))
		{
			myHolder.lcn.setText("");
		}
		else
		{
			myHolder.lcn.setText(logicnumString);
		}
		myHolder.channel.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		myHolder.channel.setText(labelname);
		// The engine index is compared with the position in this adapter's list; for the search
		// results, setDataSource found the displayed channel's position. Both branches set the
		// background and colours so that recycled rows are reset.
		if( (selectedIndex == -2 ? MTEngine.sharedObject().getDisplayingSvcIndex() : selectedIndex)==position ) {
			myHolder.ch_item_layout.setBackgroundDrawable(ct.getResources().getDrawable(R.drawable.channel_list_item_highlight));
			myHolder.channel.setTextColor(ct.getResources().getColor(R.color.txt_channel_name));
			myHolder.lcn.setTextColor(ct.getResources().getColor(R.color.txt_channel_name));
			
		}else {
			myHolder.ch_item_layout.setBackgroundDrawable(ct.getResources().getDrawable(R.drawable.channel_list_item));
			myHolder.channel.setTextColor(ct.getResources().getColor(R.color.txt_item));
			myHolder.lcn.setTextColor(ct.getResources().getColor(R.color.txt_item));
		}
		channelInfo=mChInfos.get(position);
		if(channelInfo.isDeleteState()){	
			myHolder.checkBox.setVisibility(View.VISIBLE);
			if(channelInfo.isSelected()){
				myHolder.checkBox.setChecked(true);
			}else{
				myHolder.checkBox.setChecked(false);
			}
		}else{
			myHolder.checkBox.setVisibility(View.GONE);
		}
		// An underscore followed by the raw frequency, so 474000 becomes _474000.
		myHolder.channel_fre.setText("_"+channelInfo.getFre());
		//按条件显示
		if (MTEngine.sharedObject().isDebugMode()) {
			myHolder.channel_fre.setVisibility(TextView.VISIBLE);
		} else {
			myHolder.channel_fre.setVisibility(TextView.GONE);
		}
		return convertView;
		
	}

}
