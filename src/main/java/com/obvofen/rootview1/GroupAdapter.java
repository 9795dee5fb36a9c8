/*
 * Renders a list of strings with a selection icon. The selected index is not held here but read
 * from the shared MTEngine on every getView, so the list shows whatever index was stored last,
 * once it redraws.
 */
package com.obvofen.rootview1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvofen.phware.MTEngine;

import java.util.List;

/**
 * The audio (kinds 1) or subtitle (kinds 0) popup list of the player. The mark is on the list
 * position VideoPlayer stored with setAudSelected / setSubSelected (subtitle entry 0 is "off").
 */
public class GroupAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> list;
	private int kinds;

	public GroupAdapter(Context context, List<String> list, int kinds) {
		this.list = list;
		this.kinds = kinds;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item_view, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.groupItem);
		ImageView selectedPic = (ImageView) convertView.findViewById(R.id.selectedPic);
		text.setText(list.get(position));
		// Any kinds value other than 1 reads the subtitle index. The match is by list position, so
		// the stored index must follow this list's order.
		int selected = kinds == 1 ? MTEngine.sharedObject().getAudSelected()
				: MTEngine.sharedObject().getSubSelected();
		// INVISIBLE rather than GONE keeps the icon's space so the texts stay aligned, and it
		// clears the mark on recycled rows.
		selectedPic.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
