/*
 * Helpers that build and show a toast or a dialog at once on the given context. A dialog needs a
 * context that can show windows, such as an activity.
 */
package com.branolor.woxiao_teacher.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示框
 */
public class DialogUitls {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertDialog(Context context, String title, String msg) {
        // The button has no listener, so tapping it just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Shows a text in full, e.g. a list item that only shows its first lines.
     */
    public static void popDialog2(Context context, String text) {
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton("确定", null)
                .show();
    }
}
