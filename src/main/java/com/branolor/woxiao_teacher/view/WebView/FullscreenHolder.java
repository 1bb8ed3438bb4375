package com.branolor.woxiao_teacher.view.WebView;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Black full-screen container for a web page's video; it keeps the touches from the page below.
 */
public class FullscreenHolder extends FrameLayout {

    public FullscreenHolder(Context ctx) {
        super(ctx);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Claiming every touch stops touches from falling through to the page beneath the
        // full-screen video.
        return true;
    }
}
