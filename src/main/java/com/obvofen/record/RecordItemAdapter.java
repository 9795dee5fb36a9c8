/*
 * Binds each RecordItem of the shared list to a row built from record_item, and reuses row views
 * through a ViewHolder stored as the view tag. On every bind the checkbox is set from the item's
 * flags and the recording icon from the engine's current recording item.
 */
package com.obvofen.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.R;

import java.util.ArrayList;

public class RecordItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private ArrayList<RecordItem> reclist;
	private Context ct;

	/**
	 * Scratch reference to the item bound by the most recent getView call.
	 */
	private RecordItem recordItem;

	public RecordItemAdapter(ArrayList<RecordItem> recItems, Context context) {
		reclist = recItems;
		ct = context;
		mInflater = LayoutInflater.from(ct);
	}

	public int getCount() {
		return reclist.size();
	}

	public Object getItem(int position) {
		return reclist.get(position);
	}

	/**
	 * Ids are simply positions.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Child views are looked up only when a row is first inflated. Recycled rows take their
		// holder back from the tag, which RecordItemActivity also reads on item clicks.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.record_item, null);
			vHolder = new ViewHolder();
			vHolder.channelName = (TextView) convertView.findViewById(R.id.channel_name);
			vHolder.channelInfo = (TextView) convertView.findViewById(R.id.channel_info);
			vHolder.channelDateInfo = (TextView) convertView.findViewById(R.id.channel_date_info);
			vHolder.recordImg = (ImageView) convertView.findViewById(R.id.record_img);
			vHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		recordItem = reclist.get(position);
		vHolder.channelName.setText(recordItem.getChannelName());
		vHolder.channelInfo.setText(recordItem.getDispName());
		vHolder.channelDateInfo.setText(recordItem.getRecDateInfo());
		
		// Visibility and checked state are set on every bind, so a recycled row never keeps the
		// previous item's checkbox state.
		if (recordItem.isDeleteState()) {
			vHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			vHolder.checkBox.setVisibility(View.GONE);
		}
		vHolder.checkBox.setChecked(recordItem.isSelected());
				
		// The icon shows only when both the position and the id match the engine's recording
		// entry. INVISIBLE keeps the icon's space so the row text does not shift.
		if (MTEngine.sharedObject().getRecordingRecitemIndex() == position && recordItem.getRecitemId() == MTEngine.sharedObject().getRecordingRecitemId()) {
			vHolder.recordImg.setVisibility(View.VISIBLE);
		} else {
			vHolder.recordImg.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	public class ViewHolder {
		public TextView channelName;
		public TextView channelInfo;
		public TextView channelDateInfo;
		public CheckBox checkBox;
		public ImageView recordImg;
	}
}
