/*
 * Shows the outcome of a payment from the extras it was started with and hands the caller a
 * status: 1 when payResult is exactly "success", -1 otherwise. It also returns orderIndex when
 * that extra was present.
 */
package com.garlevan.dianlc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garlevan.dianlc.R;

/**
 * 支付结果页：answers status 1 when paid, -1 when failed, with orderIndex when handed one
 */
public class AimPayResultActivity extends BaseActivity {

	@Override
	public void setContentLayout() {
		setContentView(R.layout.aim_activity_pay_result);
	}

	@Override
	public void bindViews() {
		findViewById(R.id.btn_pay_result_done).setOnClickListener(this);
	}

	@Override
	public void doEvent() {
		Intent intent = getIntent();
		// With the literal on the left, a missing payResult extra cannot throw; null simply counts
		// as not paid, and the payResultPrompt extra is shown instead.
		boolean paid = "success".equals(intent.getStringExtra("payResult"));
		TextView resultText = (TextView) findViewById(R.id.tv_pay_result);
		resultText.setText(paid ? getString(R.string.aim_pay_success) : intent.getStringExtra("payResultPrompt"));
		((TextView) findViewById(R.id.tv_pay_result_detail)).setText(getString(R.string.aim_pay_result_detail,
				intent.getStringExtra("name"), intent.getStringExtra("payAmount"), intent.getStringExtra("tradeNo"),
				intent.getStringExtra("payTime")));

		// The answer is set at once, so the page answers the same however it is left.
		Intent answer = new Intent();
		answer.putExtra("status", paid ? 1 : -1);
		if (intent.hasExtra("orderIndex")) {
			// Only copied when present; -1 is read back if the extra exists but is not an int.
			answer.putExtra("orderIndex", intent.getIntExtra("orderIndex", -1));
		}
		setResult(RESULT_OK, answer);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pay_result_done) {
			finish();
		}
	}

}
