// Stand-in for the com.robin.lazy.sms SMS helper library (not served by any registry): watches the
// SMS inbox (content://sms) and, when the newest message passes the filter, hands its code to the
// callback on the main thread. Without the READ_SMS permission the inbox cannot be read and
// nothing is reported.
package com.robin.lazy.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SmsObserver extends ContentObserver {
    private static final Uri SMS = Uri.parse("content://sms");
    private static final Uri INBOX = Uri.parse("content://sms/inbox");

    private final Activity activity;
    private final SmsResponseCallback callback;
    private final VerificationCodeSmsFilter filter;
    /** _id of the last message read, so each message is reported once. */
    private long lastId = -1;

    public SmsObserver(Activity activity, SmsResponseCallback callback, VerificationCodeSmsFilter filter) {
        super(new Handler(Looper.getMainLooper()));
        this.activity = activity;
        this.callback = callback;
        this.filter = filter;
    }

    public void registerSMSObserver() {
        activity.getContentResolver().registerContentObserver(SMS, true, this);
    }

    public void unregisterSMSObserver() {
        activity.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(INBOX, new String[]{"_id", "body"}, null, null, "date desc");
            if (c == null || !c.moveToFirst()) {
                return;
            }
            long id = c.getLong(0);
            if (id == lastId) {
                return;
            }
            lastId = id;
            String code = filter.filter(c.getString(1));
            if (code != null) {
                callback.onCallbackSmsContent(code);
            }
        } catch (SecurityException e) {
            Log.w("SmsObserver", "cannot read the SMS inbox: " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
