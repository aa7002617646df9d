/*
 * Account security page whose only handled action is the back button, which finishes with
 * RESULT_OK.
 */
package com.garlevan.dianlc.activity;

import android.view.View;

import com.garlevan.dianlc.R;

/**
 * 账号安全页
 * 
 */
public class AimSecurityActivity extends BaseActivity {

	@Override
	public void setContentLayout() {
		setContentView(R.layout.aim_activity_security);
	}

	@Override
	public void bindViews() {
		findViewById(R.id.btn_security_back).setOnClickListener(this);
	}

	@Override
	public void doEvent() {
	}

	@Override
	public void onClick(View v) {
		// Back finishes with RESULT_OK.
		if (v.getId() == R.id.btn_security_back) {
			this.setResult(RESULT_OK);
			finish();
		}
	}

}
