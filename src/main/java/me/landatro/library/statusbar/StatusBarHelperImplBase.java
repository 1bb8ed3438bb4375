/*
 * Default StatusBarHelperImpl whose setColor, setDrawable and destroy each return at once, so
 * using it leaves the window's status bar unchanged.
 */
package me.landatro.library.statusbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * 不做任何处理的默认实现
 */
class StatusBarHelperImplBase extends StatusBarHelperImpl {

    public StatusBarHelperImplBase(Activity activity) {
        super(activity);
    }

    @Override
    protected void setColor(int color) {

    }

    @Override
    protected void setDrawable(Drawable drawable) {

    }

    @Override
    protected void destroy() {

    }

}
