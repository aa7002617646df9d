/*
 * Shareholder page whose only handled action is the back button, which finishes with RESULT_OK.
 */
package com.garlevan.dianlc.activity;

import android.view.View;

import com.garlevan.dianlc.R;

/**
 * 股东页
 * 
 */
public class AimShareHolderActivity extends BaseActivity {

	@Override
	public void setContentLayout() {
		setContentView(R.layout.aim_activity_shareholder);
	}

	@Override
	public void bindViews() {
		findViewById(R.id.btn_share_back).setOnClickListener(this);
	}

	@Override
	public void doEvent() {
	}

	@Override
	public void onClick(View v) {
		// Back finishes with RESULT_OK.
		if (v.getId() == R.id.btn_share_back) {
			this.setResult(RESULT_OK);
			finish();
		}
	}

}
