/*
 * Changes the account's phone number in two steps tracked by step. In step 0, the send button
 * requests a code for the current phone and the submit button verifies it; success reveals the
 * new-number fields and sets step to 1. In step 1, the same buttons request a code for the typed
 * new number, then PUT the number and code. A success there saves the full and masked number to
 * preferences and closes the screen. One 60-second countdown, shared by both steps, blocks the
 * send button while it runs.
 */
package com.garlevan.dianlc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.ui.NoNetworkDialog;
import com.garlevan.dianlc.util.ApiUrls;
import com.garlevan.dianlc.util.Logger;
import com.garlevan.dianlc.util.NetworkClient;
import com.garlevan.dianlc.util.OtpCountDownTimer;
import com.garlevan.dianlc.util.PhoneValidator;
import com.garlevan.dianlc.util.PreferenceUtil;
import com.garlevan.dianlc.widget.ClearEditText;

import org.json.JSONObject;

/**
 * 修改手机号.
 * 
 */
public class AimResetPhoneActivity extends BaseActivity {
	/**
	 * Counts 60 s in 1 s ticks on the send-code label; countDownState.isCounting gates new
	 * requests.
	 */
	private OtpCountDownTimer countDownTimer;
	/**
	 * 倒计时状态
	 */
	private OtpCountDownTimer.CountDownState countDownState;

	@Override
	public void setContentLayout() {
		activity = this;
		setContentView(R.layout.aim_account_reset_phone);
	}

	@Override
	public void bindViews() {
		// 设置上一页监听
		findViewById(R.id.btn_resetphone_back).setOnClickListener(this);
		// 验证码监听
		findViewById(R.id.tv_send_otp).setOnClickListener(this);
		// 提交按钮监听
		findViewById(R.id.button).setOnClickListener(this);

		// 显示用户原手机号（中间四位已隐藏）
		TextView phone = (TextView) findViewById(R.id.phone);
		// Masked number saved by submitNewPhone in the form first three digits + "****" + last
		// four.
		String numberPsw = PreferenceUtil.getString("cellphonePsw", activity);
		phone.setText(getString(R.string.aim_common_phone_verify_sendto, numberPsw));

		// 隐藏新手机号组件
		findViewById(R.id.cet_verify_phone).setVisibility(View.GONE);
		findViewById(R.id.layout_newphone).setVisibility(View.GONE);

		// 初始化倒计时组件
		TextView textView = (TextView) findViewById(R.id.tv_send_otp);
		countDownTimer = new OtpCountDownTimer(60000, 1000, textView);
		// countDownState is an inner-class instance bound to this timer, then attached to it.
		countDownState = countDownTimer.new CountDownState();
		countDownTimer.setState(countDownState);
	}

	@Override
	public void doEvent() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_resetphone_back) {
			this.setResult(RESULT_OK);
			finish();
		} else if (id == R.id.tv_send_otp) {
			// Taps during the countdown are ignored, so a second code cannot be requested until it
			// ends or is cancelled.
			if (!countDownState.isCounting) {
				if (step == 0) {
					requestOtp();
				} else {
					requestNewPhoneOtp();
				}
			} else {
				return;
			}
		} else if (id == R.id.button) {
			// The submit button verifies the old phone's code in step 0 and submits the new number
			// in step 1.
			if (step == 0) {
				verifyOtp();
			} else {
				submitNewPhone();
			}
		}
	}

	/**
	 * 申请OTP
	 */
	private void requestOtp() {
		if (NetworkClient.getNetworkType(activity) == 0) {
			NoNetworkDialog noNetworkDialog = new NoNetworkDialog(activity);
			noNetworkDialog.show();
		} else {
			final String url = ApiUrls.getOtpUrl();
			NetworkClient.getInstance(activity).setShowProgress(true).get(url, new NetworkClient.ResponseCallback() {
				/* 返回值 */
				@Override
				public void onSuccess(JSONObject result) {
					Logger.info("AimResetPhoneActivity", "AAA getOtp result: " + result);
					// Both OTP requests share this handler, so both start the same countdown.
					handleOtpResult(result);
				}

				@Override
				public void onFailure(String errorMessage) {
					/* request failed. */
					showError(activity, errorMessage);
				}
			});
		}
	}

	/**
	 * 显示OTP结果
	 * 
	 * @param result
	 *            json格式
	 */
	private void handleOtpResult(JSONObject result) {
		int errorCode = result.optInt("error");
		if (errorCode == 0) {
			JSONObject data = result.optJSONObject("data");
			if (data != null) {
				// The code returned under data.otp is shown to the user through showMessage.
				String message = data.optString("otp");
				message = "otp：" + message;
				showMessage(message);
			}
			// The countdown starts only on error 0; a failed request leaves the send button
			// usable.
			countDownState.isCounting = true;
			countDownTimer.start();
		} else {
			String message = result.optString("message");
			showMessage(message);
		}
	}

	/**
	 * Step 0 is verifying the current phone, step 1 is entering the new phone. Only a successful
	 * verifyOtp sets it to 1, and nothing sets it back.
	 */
	int step = 0;

	/**
	 * 验证OTP
	 */
	private void verifyOtp() {
		if (NetworkClient.getNetworkType(activity) == 0) {
			NoNetworkDialog noNetworkDialog = new NoNetworkDialog(activity);
			noNetworkDialog.show();
		} else {
			final ClearEditText codeInput = (ClearEditText) findViewById(R.id.cet_verify_code);
			/* 请求传参 */
			final String otp = codeInput.getText().toString().trim();
			// The code must be exactly six characters after trimming.
			if (otp.length() != 6) {
				showMessageRes(R.string.aim_common_input_otp_correct);
				return;
			}
			final String url = ApiUrls.getCheckOtpUrl();
			final JSONObject jsonCheckOtp = ApiUrls.buildCheckOtpParams(otp);
			NetworkClient.getInstance(activity).setShowProgress(true).post(url, jsonCheckOtp.toString(), new NetworkClient.ResponseCallback() {
				/* 返回值 */
				@Override
				public void onSuccess(JSONObject result) {
					Logger.info("AimResetPhoneActivity", "AAA checkOtp result: " + result);
					try {
						// getInt throws when "error" is missing; the catch below then swallows it
						// and nothing is shown.
						int error = result.getInt("error");
						if (error == 0) {
							// 验证otp成功之后，启动新号码输入组件
							findViewById(R.id.cet_verify_phone).setVisibility(View.VISIBLE);
							findViewById(R.id.layout_newphone).setVisibility(View.VISIBLE);
							findViewById(R.id.layout_oldphone).setVisibility(View.GONE);
							findViewById(R.id.cet_verify_phone).requestFocus();
							findViewById(R.id.phone).setVisibility(View.GONE);
							// 并且清空otp输入框
							codeInput.setText("");
							countDownState.isCounting = false;
							// Stopping the countdown and resetting its label lets a code for the
							// new number be requested at once.
							countDownTimer.cancel();
							countDownTimer.setState(countDownState);
							((TextView) findViewById(R.id.tv_send_otp)).setText(R.string.aim_common_send_otp);
							step = 1;
						} else {
							String message = result.getString("message");
							showMessage(message);
						}
					} catch (Exception e) {
					}

				}

				@Override
				public void onFailure(String errorMessage) {
					/* request failed. */
					showError(activity, errorMessage);
				}
			});
		}
	}

	private void requestNewPhoneOtp() {
		if (NetworkClient.getNetworkType(activity) == 0) {
			NoNetworkDialog noNetworkDialog = new NoNetworkDialog(activity);
			noNetworkDialog.show();
		} else {
			/* 请求传参 */
			final String number = ((ClearEditText) findViewById(R.id.cet_verify_phone)).getText().toString().trim();

			// The number is validated before any request is sent.
			if (!PhoneValidator.isValidPhone(number)) {
				showMessageRes(R.string.aim_common_need_correct_num);
				return;
			}

			final String url = ApiUrls.getNewPhoneOtpUrl();
			final JSONObject jsonGetOtp = ApiUrls.buildNewPhoneOtpParams(number);
			NetworkClient.getInstance(activity).setShowProgress(true).post(url, jsonGetOtp.toString(), new NetworkClient.ResponseCallback() {
				/* 返回值 */
				@Override
				public void onSuccess(JSONObject result) {
					Logger.info("AimResetPhoneActivity", "AAA get otp new result: " + result);
					handleOtpResult(result);
				}

				@Override
				public void onFailure(String errorMessage) {
					/* request failed. */
					showError(activity, errorMessage);
				}
			});
		}
	}

	/**
	 * 更改手机号
	 * 
	 */
	private void submitNewPhone() {
		if (NetworkClient.getNetworkType(activity) == 0) {
			NoNetworkDialog noNetworkDialog = new NoNetworkDialog(activity);
			noNetworkDialog.show();
		} else {
			/* 请求传参 */
			final String newOtp = ((ClearEditText) findViewById(R.id.cet_verify_code)).getText().toString().trim();
			final String number = ((ClearEditText) findViewById(R.id.cet_verify_phone)).getText().toString().trim();

			if (!PhoneValidator.isValidPhone(number)) {
				showMessageRes(R.string.aim_common_need_correct_num);
				return;
			}

			// The phone number is checked before the code, so a bad number is reported first.
			if (newOtp.length() != 6) {
				showMessageRes(R.string.aim_common_input_otp_correct);
				return;
			}

			final String url = ApiUrls.getResetPhoneUrl();
			final JSONObject jsonObject = ApiUrls.buildResetPhoneParams(number, newOtp);
			NetworkClient.getInstance(activity).setShowProgress(true).put(url, jsonObject.toString(), new NetworkClient.ResponseCallback() {
				/* 返回值 */
				@Override
				public void onSuccess(JSONObject result) {
					Logger.info("AimResetPhoneActivity", "AAA reset phone result: " + result);
					try {
						int error = result.optInt("error");
						if (error == 0) {
							// The full number is stored under "cellphone" and the masked copy
							// under "cellphonePsw", which bindViews reads.
							PreferenceUtil.putString("cellphone", number, activity);
							String tel = number.substring(0, 3);
							String telAfter = number.substring(number.length() - 4, number.length());
							// For example, "13812345678" becomes "138" + "****" + "5678" =
							// "138****5678".
							final String numberPsw = tel + "****" + telAfter;
							PreferenceUtil.putString("cellphonePsw", numberPsw, activity);
							Logger.info("AimResetPhoneActivity", "AAA resetphone： " + numberPsw);
							showMessageRes(R.string.aim_reset_phone_ok);
							setResult(RESULT_OK);
							activity.finish();
						} else {
							String message = result.optString("message");
							showMessage(message);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(String errorMessage) {
					/* request failed. */
					showError(activity, errorMessage);
					// On failure both the error and a generic failure message are shown.
					showMessageRes(R.string.aim_reset_phone_failed);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it does not keep updating the label after the screen is
		// destroyed.
		countDownTimer.cancel();
	}

}
