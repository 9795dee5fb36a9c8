/*
 * Lets the user set the background-mode gap to off, 10, 20 or 30 with four radio buttons and
 * stores the choice through Util. All of this happens only when MTEngine reports BG-mode support;
 * otherwise the buttons are never bound and nothing is read or saved. initview runs on every
 * onStart, binds the listeners and checks the button for the stored gap. Every check change goes
 * through onCheckedChanged, which keeps a single button checked with updateCheckBoxSelected and
 * then calls saveBGGap.
 */
package com.obvofen.bgconfig;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Util;
import com.obvofen.rootview1.R;

public class BgActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private RadioButton radioBtnOFF;
	private RadioButton radioBtnValue1;
	private RadioButton radioBtnValue2;
	private RadioButton radioBtnValue3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.bgmode_layout);

	}

	@Override
	protected void onStart() {
		initview();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on every start, so the buttons match the stored gap after returning. The listeners are
	 * set before updateCheckBoxSelected, so restoring the selection also fires onCheckedChanged
	 * and saveBGGap; that write is skipped because the gap is unchanged.
	 */
	private void initview() {

		if (MTEngine.sharedObject().supportBGMode()) {

			radioBtnOFF = (RadioButton) findViewById(R.id.rboff);
			radioBtnOFF.setOnCheckedChangeListener(this);
			radioBtnValue1 = (RadioButton) findViewById(R.id.rbValueTen);
			radioBtnValue1.setOnCheckedChangeListener(this);
			radioBtnValue2 = (RadioButton) findViewById(R.id.rbValueTwenty);
			radioBtnValue2.setOnCheckedChangeListener(this);
			radioBtnValue3 = (RadioButton) findViewById(R.id.rbValueThirty);
			radioBtnValue3.setOnCheckedChangeListener(this);
			int savedBGGap = Util.getInstance().getBGModeGap(BgActivity.this);
			updateCheckBoxSelected(savedBGGap);
		}
	}

	/**
	 * Reads the gap from the first checked button, or 0 if none is checked, and writes it only if
	 * it differs from the stored one: saved 10 with the 20 button checked writes 20.
	 * setIsNowScan(-1) runs for any non-off choice, even when the gap is unchanged.
	 */
	private void saveBGGap() {
		if (MTEngine.sharedObject().supportBGMode()) {
			
			int savedGap = Util.getInstance().getBGModeGap(BgActivity.this);
			int fixedGap = 0;
			if (radioBtnOFF.isChecked()) {
				fixedGap = 0;
			} else if (radioBtnValue1.isChecked()) {
				Util.getInstance().setIsNowScan(this, -1);
				fixedGap = 10;
			} else if (radioBtnValue2.isChecked()) {
				Util.getInstance().setIsNowScan(this, -1);
				fixedGap = 20;
			} else if (radioBtnValue3.isChecked()) {
				Util.getInstance().setIsNowScan(this, -1);
				fixedGap = 30;
			}
			
			if (fixedGap != savedGap) {
				Util.getInstance().setBGModeGap(BgActivity.this, fixedGap);
			}
		}
	}

	/**
	 * Checks the button for the gap and unchecks the other three. A value other than 0, 10, 20 or
	 * 30 leaves the buttons unchanged.
	 */
	private void updateCheckBoxSelected(int gap) {
		switch (gap) {
		case 0:
			radioBtnOFF.setChecked(true);
			radioBtnValue1.setChecked(false);
			radioBtnValue2.setChecked(false);
			radioBtnValue3.setChecked(false);
			break;
		case 10:
			radioBtnOFF.setChecked(false);
			radioBtnValue1.setChecked(true);
			radioBtnValue2.setChecked(false);
			radioBtnValue3.setChecked(false);
			break;
		case 20:
			radioBtnOFF.setChecked(false);
			radioBtnValue1.setChecked(false);
			radioBtnValue2.setChecked(true);
			radioBtnValue3.setChecked(false);
			break;
		case 30:
			radioBtnOFF.setChecked(false);
			radioBtnValue1.setChecked(false);
			radioBtnValue2.setChecked(false);
			radioBtnValue3.setChecked(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rboff:
				updateCheckBoxSelected(0);
				break;
			case R.id.rbValueTen:
				updateCheckBoxSelected(10);
				break;
			case R.id.rbValueTwenty:
				updateCheckBoxSelected(20);
				break;
			case R.id.rbValueThirty:
				updateCheckBoxSelected(30);
				break;

			default:
				break;
			}
		}
		saveBGGap();
	}

}
