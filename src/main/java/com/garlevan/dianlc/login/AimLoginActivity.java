/*
 * Login page: after a local phone number check and a network check, it fetches a salt for the
 * number, encrypts the password with it, and posts both to the login endpoint. On success it
 * stores the access token and account type in AppConfig. It also stores the number, its masked
 * form and the card data in preferences, then answers RESULT_OK and closes.
 */
package com.garlevan.dianlc.login;

import android.view.View;
import android.widget.EditText;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.activity.BaseActivity;
import com.garlevan.dianlc.ui.NoNetworkDialog;
import com.garlevan.dianlc.util.ApiUrls;
import com.garlevan.dianlc.util.AppConfig;
import com.garlevan.dianlc.util.NetworkClient;
import com.garlevan.dianlc.util.PasswordEncryptor;
import com.garlevan.dianlc.util.PhoneValidator;
import com.garlevan.dianlc.util.PreferenceUtil;

import org.json.JSONObject;

/**
 * 登录：the salt for the number, then the salted password; success stores the account and closes
 */
public class AimLoginActivity extends BaseActivity {
	private EditText phoneInput;
	private EditText passwordInput;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.aim_activity_login);
	}

	@Override
	public void bindViews() {
		phoneInput = (EditText) findViewById(R.id.cet_login_phone);
		passwordInput = (EditText) findViewById(R.id.et_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void doEvent() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			login();
		}
	}

	private void login() {
		// The phone number is trimmed, but the password is sent exactly as typed, spaces included.
		final String cellphone = phoneInput.getText().toString().trim();
		final String password = passwordInput.getText().toString();
		if (!PhoneValidator.isValidPhone(cellphone)) {
			showMessageRes(R.string.aim_common_need_correct_num);
			return;
		}
		if (NetworkClient.getNetworkType(activity) == 0) {
			new NoNetworkDialog(activity).show();
			return;
		}
		// The two requests are chained: the login post is only made from inside the salt callback,
		// since the password cannot be encrypted until the salt arrives.
		NetworkClient.getInstance(activity).setShowProgress(true).get(ApiUrls.getSaltUrl(cellphone), new NetworkClient.ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				// Any nonzero error in the salt answer shows the generic login error rather than
				// the server's message.
				if (response.optInt("error") != 0) {
					showMessageRes(R.string.aim_common_login_error);
					return;
				}
				String salt = response.optJSONObject("data").optString("salt");
				String body = ApiUrls.buildLoginParams(cellphone, PasswordEncryptor.encrypt(password, salt)).toString();
				NetworkClient.getInstance(activity).setShowProgress(true).post(ApiUrls.getLoginUrl(), body, new NetworkClient.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject result) {
						handleLogin(cellphone, result);
					}

					@Override
					public void onFailure(String errorMsg) {
						showError(activity, errorMsg);
					}
				});
			}

			@Override
			public void onFailure(String errorMsg) {
				showError(activity, errorMsg);
			}
		});
	}

	private void handleLogin(String cellphone, JSONObject result) {
		// A refused login shows the message text from the answer and leaves the page open.
		if (result.optInt("error") != 0) {
			showMessage(result.optString("message"));
			return;
		}
		JSONObject data = result.optJSONObject("data");
		// AppConfig is filled before the preferences and before finish, so the logged-in state is
		// already set when the caller gets RESULT_OK.
		AppConfig.loginState = 1;
		AppConfig.accessToken = data.optString("accessToken");
		AppConfig.accountType = data.optInt("accountType");
		// For 13812345678 the masked form stored next is 138****5678; the two substrings need at
		// least 7 characters.
		PreferenceUtil.putString("cellphone", cellphone, activity);
		// The first 3 digits, "****", then the last 4, as the phone change stores it.
		PreferenceUtil.putString("cellphonePsw", cellphone.substring(0, 3) + "****"
				+ cellphone.substring(cellphone.length() - 4), activity);
		PreferenceUtil.putString("bankNo", data.optString("bankNo"), activity);
		PreferenceUtil.putString("cardNo", data.optString("cardNo"), activity);
		// RESULT_OK is set before finish so that it reaches the caller.
		setResult(RESULT_OK);
		finish();
	}

}
