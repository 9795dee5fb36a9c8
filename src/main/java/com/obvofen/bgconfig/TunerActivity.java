/*
 * Shows per-tuner SNR values, read once a second on a background thread while debug mode is on,
 * with the UI updated through a Handler. The handler writes data[1] to data[3] to the first three
 * labels. It fills the fourth label only when the count is 4 and hides its row otherwise. Polling
 * starts once in onCreate, and onStop finishes the activity, which ends the loop.
 */
package com.obvofen.bgconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableRow;
import android.widget.TextView;

import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.R;

public class TunerActivity extends Activity {

	private TextView tuner0;
	private TextView tuner1;
	private TextView tuner2;
	private TextView tuner3;
	private TableRow row;
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may touch the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] data = (byte[])msg.obj;
			tuner0.setText(data[1]+"");
			tuner1.setText(data[2]+"");
			tuner2.setText(data[3]+"");
			// data[0] holds the tuner count
			if(data[0]==4){
				tuner3.setText(data[4]+"");
			}else{
				row.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.tuner_layout);
		initView();
		// If debug mode is already off, the loop exits at once and the labels keep their layout
		// text.
		getTunerSnr();
	}

	private void initView() {
		tuner0 = (TextView)findViewById(R.id.tunner0);
		tuner1 = (TextView)findViewById(R.id.tunner1);
		tuner2 = (TextView)findViewById(R.id.tunner2);
		tuner3 = (TextView)findViewById(R.id.tunner3);
		row = (TableRow)findViewById(R.id.isvisibility);
	}

	private void getTunerSnr(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// One array is filled in place and sent in every message, so the handler reads
				// whatever the array holds when it runs.
				byte[] data = new byte[5];
				// Polls once per second. The loop ends when debug mode is switched off or the screen
				// finishes (onStop finishes it), and an interrupt just resumes polling.
				while (MTEngine.sharedObject().isDebugMode() && !isFinishing()) {
					try {
						MTEngine.FEMGetAllSNR(data);
						Message msg = new Message();
						msg.obj = data;
						handler.sendMessage(msg);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		}).start();
	}
	
	@Override
	protected void onStop() {
		finish();
		super.onStop();
	}
}
