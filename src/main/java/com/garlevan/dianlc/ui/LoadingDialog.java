package com.garlevan.dianlc.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /** Called after show(): a spinner that the user cannot dismiss. */
    public void init() {
        setContentView(new ProgressBar(getContext()));
        setCancelable(false);
    }
}
