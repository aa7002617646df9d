/*
 * Shows a page with a back button, the activity's title and one "key: value" line for each extra
 * of the launching intent. bindViews and doEvent look up views in the layout that setContentLayout
 * sets, so it must run before them.
 */
package com.garlevan.dianlc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlevan.dianlc.R;

/**
 * The plain pages: the page's title and the extras it was handed; back answers RESULT_OK.
 */
public abstract class AimPlainActivity extends BaseActivity {

	@Override
	public void setContentLayout() {
		setContentView(R.layout.aim_activity_plain);
	}

	@Override
	public void bindViews() {
		findViewById(R.id.btn_plain_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_plain_title)).setText(getTitle());
	}

	@Override
	public void doEvent() {
		StringBuilder sb = new StringBuilder();
		Bundle extras = getIntent().getExtras();
		// With no extras the text is set empty instead of failing.
		if (extras != null) {
			for (String key : extras.keySet()) {
				// Each value is appended as Object, so a null value shows as "null".
				sb.append(key).append(": ").append(extras.get(key)).append('\n');
			}
		}
		((TextView) findViewById(R.id.tv_plain_extras)).setText(sb);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_plain_back) {
			this.setResult(RESULT_OK);
			finish();
		}
	}

}
