/*
 * An image button that toggles a chosen state on each touch down and reports every touch toggle to
 * its listener. It shows the check image when chosen and clears the image otherwise. setIsSelect
 * sets the state from code without notifying the listener.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.bellatro.wk.sdk.extra.wkforthirdparty.R;

/**
 * 多选按钮状态切换
 */
public class MyChooseImage extends ImageButton {

    private boolean chosen = false;
    private ChangeStatusListener changeListener;
    private boolean touchEnabled = true;

    public MyChooseImage(Context context) {
        super(context);
    }

    public MyChooseImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChooseImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChosen() {
        return chosen;
    }

    /**
     * When touch is enabled, each down flips the state and notifies the listener, which must be
     * set first because it is called without a null check. The event still goes to super, so
     * normal click handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(touchEnabled){
                    chosen = !chosen;
                    if (chosen)
                        setImageResource(R.mipmap.record_choose_image);
                    else
                        setImageResource(-1);
                    changeListener.onStatusChanged(
                            MyChooseImage.this, getId(), chosen);
                }

                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     *是否响应被点击事件
     * @param enabled
     */
    public void setIsResponseTouchDown(boolean enabled){
        // With false, touches no longer toggle the state but still reach the button's normal
        // handling.
        touchEnabled=enabled;
    }

    /**
     *  设置是否已选状态
     */
    public void setIsSelect(boolean selected){
        // Unlike a touch, this does not call the listener.
        chosen=selected;
        if (chosen)
            setImageResource(R.mipmap.record_choose_image);
        else
            setImageResource(android.R.color.transparent);
    }

    public void setChangeStatusListener(ChangeStatusListener l) {
        changeListener = l;
    }

    public interface ChangeStatusListener {
        public void onStatusChanged(MyChooseImage v, int id, boolean chosen);
    }
}
