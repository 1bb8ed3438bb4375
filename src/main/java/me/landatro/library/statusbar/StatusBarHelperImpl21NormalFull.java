/*
 * Colours the status bar with a full-screen look: it first lets content lay out under the status
 * bar with stable insets, then runs setActivityRootLayoutFitSystemWindowsInternal, and only then
 * hands the colour to the parent class.
 */
package me.landatro.library.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 视觉上变成全屏
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class StatusBarHelperImpl21NormalFull extends StatusBarHelperImpl21Normal {

    public StatusBarHelperImpl21NormalFull(Activity activity) {
        super(activity);
    }

    @Override
    protected void setColor(int color) {
        mActivity.getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setActivityRootLayoutFitSystemWindowsInternal();
        super.setColor(color);
    }

}
