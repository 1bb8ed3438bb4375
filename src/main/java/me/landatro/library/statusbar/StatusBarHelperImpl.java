package me.landatro.library.statusbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the status-bar helpers: holds the activity and lets the root layout of its content
 * make room for the status bar.
 */
abstract class StatusBarHelperImpl {

    protected Activity mActivity;

    public StatusBarHelperImpl(Activity activity) {
        mActivity = activity;
    }

    protected abstract void setColor(int color);

    protected abstract void setDrawable(Drawable drawable);

    protected abstract void destroy();

    /**
     * Sets fitsSystemWindows on the first child of the content view, so the activity's own layout
     * is kept below the status bar.
     */
    protected void setActivityRootLayoutFitSystemWindowsInternal() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Nothing happens while the content view has no child yet, e.g. before setContentView.
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setFitsSystemWindows(true);
            // Asks for the insets again so the flag takes effect on a layout that is already
            // attached.
            root.requestApplyInsets();
        }
    }
}
