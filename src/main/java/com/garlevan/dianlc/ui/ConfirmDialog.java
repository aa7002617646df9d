/*
 * Alert dialog built through a Builder that creates one ConfirmDialog up front. Each setter
 * changes that dialog and returns the Builder for chaining, and create hands back the same
 * instance.
 */
package com.garlevan.dianlc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认框：标题、内容、确定和取消按钮；按钮先调用监听，再关闭对话框
 */
public class ConfirmDialog extends AlertDialog {

    /**
     * Protected, so code outside this package and its subclasses goes through the Builder.
     */
    protected ConfirmDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final ConfirmDialog dialog;

        public Builder(Context context) {
            dialog = new ConfirmDialog(context);
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            // The resource id is resolved with the dialog's context, then passed to the String
            // overload.
            return setMessage(dialog.getContext().getString(messageId));
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        /** A null listener only closes the dialog. */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getString(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getString(textId), listener);
            return this;
        }

        /**
         * No copy is made: calling create twice gives the same dialog, and later Builder calls
         * still change it.
         */
        public ConfirmDialog create() {
            return dialog;
        }
    }
}
