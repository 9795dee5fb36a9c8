/*
 * Lists MTEngine.paraArray and lets the user pick one row as the decode level. The choice is kept
 * in the static MTEngine.level, where -1 means no row, and is passed to PHSetDecodeLevel. onResume
 * scrolls to the stored row and checks it, and onStop finishes the activity.
 */
package com.obvofen.bgconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.R;

public class HDRecodeLevelActivity extends Activity {
	
	private ListView listView;
	private HDAdapter adapter;
	private Drawable sel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.decode_content);
		adapter = new HDAdapter(this, MTEngine.paraArray);
		listView = (ListView)findViewById(R.id.hd_decode_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a new row highlights it and unchecks the row stored before. Clicking the
				// stored row again skips that but still sends the level and shows the toast.
				if (MTEngine.level != position) {					
					view.setPressed(true);
					view.setSelected(true);
					view.setBackgroundColor(Color.WHITE);
					if (MTEngine.level != -1) {
						listView.setItemChecked(MTEngine.level, false);
					}
				}
				MTEngine.level = position;
				MTEngine.PHSetDecodeLevel(MTEngine.level);
				adapter.notifyDataSetChanged();
				Toast.makeText(HDRecodeLevelActivity.this, "level  :"+MTEngine.level, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		// The level is static, so a choice made on an earlier visit is shown again here.
		adapter.notifyDataSetChanged();
		if (MTEngine.level != -1) {
			listView.setSelection(MTEngine.level);
			listView.setItemChecked(MTEngine.level, true);
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Finishing on stop means each visit builds a new activity.
		finish();
		super.onStop();
	}

}
