/*
 * Shows the value from getVersionName in a text view and finishes with RESULT_OK on back.
 */
package com.garlevan.dianlc.activity;

import android.view.View;
import android.widget.TextView;

import com.garlevan.dianlc.R;

/**
 * 版本信息页
 * 
 */
public class AimVersionActivity extends BaseActivity {
	/**
	 * 显示版本号.
	 */
	private TextView versionText;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.aim_activity_version);
	}

	@Override
	public void bindViews() {
		versionText = (TextView) findViewById(R.id.tv_version);
		// The version text is set once, at bind time.
		versionText.setText(getVersionName());
		findViewById(R.id.btn_version_back).setOnClickListener(this);
	}

	@Override
	public void doEvent() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_version_back) {
			this.setResult(RESULT_OK);
			finish();
		}
	}

}
