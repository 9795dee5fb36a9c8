/*
 * Holds one channel row's child views, found once and stored as the row's tag by
 * ChannelListAdapter.
 */
package com.obvofen.rootview1;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChannelListViewHolder {
	public RelativeLayout ch_item_layout;
	public ImageView img;
	public TextView  lcn;
	public ImageView recFlag;
	public TextView channel;
	public CheckBox checkBox;
	public TextView channel_fre;
}
