/*
 * Dialog showing the no-network layout; pages show it instead of sending a request when the
 * network type is 0.
 */
package com.garlevan.dianlc.ui;

import android.app.Dialog;
import android.content.Context;

import com.garlevan.dianlc.R;

/**
 * 无网络提示
 */
public class NoNetworkDialog extends Dialog {

    public NoNetworkDialog(Context context) {
        super(context);
        setContentView(R.layout.aim_dialog_no_network);
    }
}
