/*
 * Small static helpers for Android code: fixed date pattern strings, dp-to-pixel conversion, and
 * broadcasts sent through the given context, where sendActionBroadcast wraps a bare action in a
 * new Intent.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.tools;

import android.content.Context;
import android.content.Intent;

public class ContextUtils {

    public static String dateTimeFormat = "yyyy-MM-dd HH:mm";
    public static String dateTimeSecondFormat = "yyyy-MM-dd HH:mm:ss";
    public static String dateFormat = "yyyy-MM-dd";


    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds the result, so 10dp at density 2.75 gives 28.
        return (int) (dp * density + 0.5f);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    public static void sendActionBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(context, intent);
    }


}
