/*
 * Binds a list of RemoteFile records to list rows showing channel name, label, date and file info.
 * Rows are recycled through a ViewHolder kept as the view's tag, so getView sets every widget it
 * touches on each call. A checkbox appears only for records in delete state. The row whose
 * position equals the engine's playing remote-file index gets the highlight background.
 */
package com.obvofen.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.R;

import java.util.ArrayList;

public class RemoteFileListAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<RemoteFile> mRemoteFileList;
	private RemoteFile remoteFile;
	/**
	 * Caches a row's child views so that recycled rows skip findViewById; it is stored with setTag
	 * on inflation and read back with getTag.
	 */
	public class ViewHolder
	{
		public TextView recordChannelName; // 频道名称
		public ScrollForeverTextView recordFileName; // 录制文件名
		public TextView recordDate; // 录制日期时间
		public TextView recordFileInfo; // 录制文件的属性
		public CheckBox checkBox; // 删除时显示
	}
	
	public RemoteFileListAdapter(Context context, ArrayList<RemoteFile> inRemoteFileList)
	{
		mRemoteFileList = inRemoteFileList;
		mContext = context;
		// Loaded once here; getView reloads it only if it is null.
		itemHighlightDrawable = context.getResources().getDrawable(
				R.drawable.channel_list_item_highlight);
	}

	@Override
	public int getCount()
	{
		return mRemoteFileList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mRemoteFileList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}

	private Drawable itemHighlightDrawable;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vHolder;

		if (convertView == null)
		{
			// The inflater is only created when a new row must be inflated; recycled rows reuse
			// the tagged holder instead.
			inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.remote_file_list_item, null);
			vHolder = new ViewHolder();
			vHolder.recordChannelName = (TextView) convertView.findViewById(R.id.record_channel_name); // 频道名称
			vHolder.recordFileName = (ScrollForeverTextView) convertView.findViewById(R.id.record_file_name); // 录制文件名
			vHolder.recordDate = (TextView) convertView.findViewById(R.id.record_date); // 录制日期时间
			vHolder.recordFileInfo = (TextView) convertView.findViewById(R.id.record_file_info); // 录制文件的属性
			vHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbox); // 删除时显示
			convertView.setTag(vHolder);
		}
		else
		{
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Shared field that is overwritten on each call; it only holds the record of the row being
		// bound.
		remoteFile = mRemoteFileList.get(position);
		vHolder.recordChannelName.setText(remoteFile.getchname());
		vHolder.recordFileName.setText(remoteFile.getdisplabel());
		vHolder.recordDate.setText(remoteFile.getRecordDate());
		vHolder.recordFileInfo.setText(remoteFile.getRecordFileInfo());
		if (remoteFile.isDeleteState())
		{
			vHolder.checkBox.setVisibility(View.VISIBLE);
			if (remoteFile.isSelected())
			{
				vHolder.checkBox.setSelected(true);
			}
			else
			{
				vHolder.checkBox.setSelected(false);
			}
		}
		else
		{
			vHolder.checkBox.setVisibility(View.GONE);
		}
		// The checked state follows isSelected even while the box is hidden, so a recycled row
		// shows no stale check.
		vHolder.checkBox.setChecked(remoteFile.isSelected());
		// 更新播放的背景
		if (MTEngine.sharedObject().getPlayingRmtFileIndex() == position)
		{
			if (itemHighlightDrawable == null)
				itemHighlightDrawable = mContext.getResources()
						.getDrawable(R.drawable.channel_list_item_highlight);
			convertView.setBackgroundDrawable(itemHighlightDrawable);
		}
		else
		{
			// A recycled row that once held the playing file would otherwise keep its highlight.
			convertView.setBackgroundDrawable(null);
		}

		return convertView;
	}

}
