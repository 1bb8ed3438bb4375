/*
 * Callback interface that takes a MotionEvent and returns a boolean result.
 */
package com.branolor.woxiao_teacher.event;

import android.view.MotionEvent;

public interface MyFragmentTouchListener {
    /**
     * touch事件时回调的
     */
    public boolean onFragmentTouchEvent(MotionEvent event);
}
