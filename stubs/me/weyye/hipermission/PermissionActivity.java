// Stand-in for the me.weyye.hipermission permission-prompt library (not served by any registry):
// the screen that asks. A dialog shows the title, the message and the names of the missing
// permissions; OK asks for them through ActivityCompat, closing the dialog reports onClose.
// Must be declared in the manifest (translucent theme).
package me.weyye.hipermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private HiPermission request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = HiPermission.pending;
        HiPermission.pending = null;
        if (request == null) {
            finish();
            return;
        }
        StringBuilder names = new StringBuilder(request.msg == null ? "" : request.msg);
        for (int i : request.missing) {
            // The dialog lists only the names of the missing permissions and leaves out the icon
            // resource each PermissionItem carries, unlike the library's own dialog, which shows
            // an icon beside each permission name.
            names.append('\n').append(request.items.get(i).permissionName);
        }
        new AlertDialog.Builder(this)
                .setTitle(request.title)
                .setMessage(names)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = new String[request.missing.size()];
                        for (int i = 0; i < permissions.length; i++) {
                            permissions[i] = request.items.get(request.missing.get(i)).permission;
                        }
                        ActivityCompat.requestPermissions(PermissionActivity.this, permissions, 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.callback.onClose();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (request == null) {
            return;
        }
        boolean all = grantResults.length == request.missing.size();
        for (int i = 0; i < grantResults.length; i++) {
            int position = request.missing.get(i);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                request.callback.onGuarantee(permissions[i], position);
            } else {
                all = false;
                request.callback.onDeny(permissions[i], position);
            }
        }
        if (all) {
            request.callback.onFinish();
        } else {
            request.callback.onClose();
        }
        finish();
    }
}
