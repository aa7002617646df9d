/*
 * Counts down a verification-code wait on a TextView, writing the whole seconds left on each tick
 * and restoring the send label at the end, when it also clears the shared CountDownState flag.
 */
package com.garlevan.dianlc.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.garlevan.dianlc.R;

/**
 * 验证码倒计时，显示在发送按钮上
 */
public class OtpCountDownTimer extends CountDownTimer {
    private final TextView textView;
    private CountDownState state;

    public OtpCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    public void setState(CountDownState state) {
        this.state = state;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        // onFinish writes here, so setState must be called before the timer finishes.
        state.isCounting = false;
        textView.setText(R.string.aim_common_send_otp);
    }

    /** Whether the countdown runs, so that no new code is asked for meanwhile. */
    public class CountDownState {
        public boolean isCounting;
    }
}
