/*
 * Dialog that asks for a payment password and passes the typed text to its callback when OK is
 * pressed.
 */
package com.garlevan.dianlc.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.garlevan.dianlc.R;

/**
 * 支付密码输入框
 */
public class PayPasswordDialog extends Dialog implements View.OnClickListener {
    private final PasswordInputCallback callback;

    public interface PasswordInputCallback {
        void onPasswordInput(String password);
    }

    public PayPasswordDialog(Context context, int theme, PasswordInputCallback callback) {
        super(context, theme);
        this.callback = callback;
        setContentView(R.layout.aim_dialog_pay_password);
        findViewById(R.id.btn_pay_password_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String password = ((EditText) findViewById(R.id.et_pay_password)).getText().toString();
        // An empty field is ignored and the dialog stays open. Otherwise the dialog is dismissed
        // first, and then the callback gets the raw text.
        if (password.length() > 0) {
            dismiss();
            callback.onPasswordInput(password);
        }
    }
}
