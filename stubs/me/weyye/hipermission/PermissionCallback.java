// Stand-in for the me.weyye.hipermission permission-prompt library (not served by any registry).
// onGuarantee / onDeny: one asked permission granted / refused (position = its index in the list
// given); onFinish: all granted; onClose: the prompt was closed or a permission refused.
package me.weyye.hipermission;

public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
