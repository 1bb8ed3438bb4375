package me.landatro.library.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lollipop and later: the window draws the status bar background itself in the given colour.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class StatusBarHelperImpl21Normal extends StatusBarHelperImpl {

    public StatusBarHelperImpl21Normal(Activity activity) {
        super(activity);
    }

    @Override
    protected void setColor(int color) {
        // The translucent-status flag is cleared and the window is made to draw the system bar
        // backgrounds. Without both, setStatusBarColor shows no colour.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mActivity.getWindow().setStatusBarColor(color);
        // The bar is now opaque, so the activity's layout is kept below it.
        setActivityRootLayoutFitSystemWindowsInternal();
    }

    /**
     * The system status bar takes a colour only, so a drawable is shown by its colour when it is
     * a plain colour and otherwise leaves the bar as it is.
     */
    @Override
    protected void setDrawable(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            setColor(((ColorDrawable) drawable).getColor());
        }
    }

    @Override
    protected void destroy() {
        mActivity = null;
    }
}
