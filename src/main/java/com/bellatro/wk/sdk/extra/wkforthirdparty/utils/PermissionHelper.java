/*
 * Drives runtime-permission requests for an Activity: requestPermission reports an already granted
 * permission straight to the listener, shows a confirm dialog first when the system says a
 * rationale is due, and otherwise asks the system directly. Reasons and request codes are
 * remembered per permission so requestAgain can repeat a request, and showSettingsDialog offers
 * the app's system settings page. The listener hears confirm, or deny from a dialog's cancel
 * button; results of the system prompt go to the Activity.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bellatro.wk.sdk.extra.wkforthirdparty.R;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {

    /**
     * Optional; set it with setPermissionListener before requesting to receive callbacks.
     */
    private PermissionListener permissionListener;
    // the reason and request code each permission was last asked with, for requestAgain
    private final Map<String, String> reasons = new HashMap<>();
    private final Map<String, Integer> requestCodes = new HashMap<>();

    public void requestPermission(final Activity activity, String reason, final String permission, final int requestCode) {
        // Stored before the check, so even a granted permission can later be repeated by
        // requestAgain; asking again for the same permission overwrites the earlier entry.
        reasons.put(permission, reason);
        requestCodes.put(permission, requestCode);
        if (!this.hasPermission(activity, permission)) {
            if (this.shouldShowRationale(activity, permission)) { // Y 拒绝过
                showConfirmDialog(activity, reason, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The user's answer arrives in the Activity's onRequestPermissionsResult
                        // under requestCode; the listener is not called on this path.
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // With no listener set, a declined dialog ends without any callback.
                        if (permissionListener != null) {
                            permissionListener.permissionReqDeny(permission);
                        }
                    }
                });

            } else {
                //申请权限
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else { //已经有权限
            if (permissionListener != null) {
                permissionListener.permissionReqConfirm(permission);
            }
        }
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public void showSettingsDialog(final Activity activity, final String deniePermission) {
        // Confirming jumps to the app's settings page without any listener call; cancelling
        // reports deniePermission as denied.
        showConfirmDialog(activity, activity.getResources().getString(R.string.wk_play_lib_jump_to_app_detail_set_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                openAppSettings(activity);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (permissionListener != null) {
                    permissionListener.permissionReqDeny(deniePermission);
                }
            }
        });
    }

    /**
     * AlertDialog is cancelable by default, so Back closes it without running either button
     * listener.
     */
    private void showConfirmDialog(Activity activity, String msg, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.wk_notice)
                .setMessage(msg)
                .setPositiveButton(R.string.wk_submit, positive)
                .setNegativeButton(R.string.wk_cancel, negativeListener)
                .create()
                .show();
    }

    /**
     * Right after a denial, a permission the system will no longer ask for ("don't ask again")
     * shows no rationale: it is rejected for good.
     */
    public boolean isPermissionRejected(Activity activity, String permission) {
        return !shouldShowRationale(activity, permission);
    }

    /**
     * Asks again with the reason and request code of the last request for this permission, so
     * the rationale dialog is shown first and the result comes back under the same code.
     */
    public void requestAgain(Activity activity, String permission) {
        // A permission never requested here gives a null reason for the dialog and request code 0.
        Integer requestCode = requestCodes.get(permission);
        requestPermission(activity, reasons.get(permission), permission, requestCode == null ? 0 : requestCode);
    }

    public boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void openAppSettings(Activity activity) {
        // Builds the URI package:<this app's package name>, which the settings action uses to open
        // this app's details page.
        Uri packageURI = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        // NEW_TASK starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Callbacks keyed by the permission string; confirm fires only when the permission is already
     * held at request time.
     */
    public interface PermissionListener {
        void permissionReqConfirm(String permission);

        void permissionReqDeny(String permission);
    }

}
