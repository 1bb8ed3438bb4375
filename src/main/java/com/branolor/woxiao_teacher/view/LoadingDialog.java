package com.branolor.woxiao_teacher.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app-wide progress dialog: one at a time; showing a new one closes the previous one.
 */
public class LoadingDialog {
    public static Dialog mDialog;

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, "加载中...");
    }

    public static void showLoadingDialog(Context context, String msg) {
        // The previous dialog is closed first, so mDialog only ever tracks the dialog on screen.
        dismissLoadingDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        mDialog = dialog;
        mDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                try {
                    mDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window of its activity is already gone
                }
            }
            // The reference is cleared even when the dialog is not showing, so it does not hold on
            // to its activity.
            mDialog = null;
        }
    }
}
