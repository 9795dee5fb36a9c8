/*
 * Binds OptsItem rows to an icon-and-title layout. Each getView reads the item at that position
 * afresh and sets both the image and its visibility, so a recycled row never keeps an earlier
 * item's icon.
 */
package com.obvofen.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvofen.rootview1.R;

import java.util.ArrayList;

/**
 * The rows of the More list. The list is held by reference, so items the activity adds or removes
 * show after notifyDataSetChanged.
 */
public class MoreListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<OptsItem> list;

	public MoreListAdapter(Context context, ArrayList<OptsItem> list) {
		this.list = list;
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
			convertView = mInflater.inflate(R.layout.more_list_item_layout, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
		TextView title = (TextView) convertView.findViewById(R.id.item_title);
		OptsItem item = list.get(position);
		// Icon -1 means none; the space is kept so the titles stay aligned.
		if (item.getIconId() == -1) {
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setImageResource(item.getIconId());
			// Visibility is set in both branches because the recycled view may have been hidden
			// for an icon-less row.
			icon.setVisibility(View.VISIBLE);
		}
		// getTextId is a string resource id, so setText(int) resolves it as a resource rather than
		// printing the number.
		title.setText(item.getTextId());
		return convertView;
	}
}
