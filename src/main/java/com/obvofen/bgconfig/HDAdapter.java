/*
 * Feeds a ListView with one row per level string, reusing recycled row views, and puts a check
 * drawable on the row whose position equals the static MTEngine.level.
 */
package com.obvofen.bgconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.R;

/**
 * The decode levels of HDRecodeLevelActivity; the row at MTEngine.level carries a check mark.
 */
public class HDAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] levels;

	public HDAdapter(Context context, String[] levels) {
		this.levels = levels;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return levels.length;
	}

	public Object getItem(int position) {
		return levels[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hddecodeitem, null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.hd_content);
		content.setText(levels[position]);
		// Only the right-hand drawable is set; passing 0 clears it, so a recycled row that was
		// checked loses its mark when it shows another level.
		content.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				position == MTEngine.level ? android.R.drawable.checkbox_on_background : 0, 0);
		return convertView;
	}
}
