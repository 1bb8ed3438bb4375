// Stand-in for the me.weyye.hipermission permission-prompt library (not served by any registry).
// checkMutiPermission reports onFinish at once when every permission is already granted; otherwise
// it opens PermissionActivity (any context, the Application included, can start it), which shows
// the title, the message and the names of the missing permissions, asks for them through
// ActivityCompat and reports each outcome.
package me.weyye.hipermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    /** The request PermissionActivity is showing; one at a time, as with the library. */
    static HiPermission pending;

    private final Context context;
    String title;
    String msg;
    List<PermissionItem> items = new ArrayList<PermissionItem>();
    PermissionCallback callback;
    /** Indexes in items of the permissions not granted yet. */
    final List<Integer> missing = new ArrayList<Integer>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        this.title = title;
        return this;
    }

    public HiPermission msg(String msg) {
        this.msg = msg;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        this.callback = callback;
        for (int i = 0; i < items.size(); i++) {
            if (ContextCompat.checkSelfPermission(context, items.get(i).permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(i);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
