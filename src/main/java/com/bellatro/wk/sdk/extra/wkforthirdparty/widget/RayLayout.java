package com.bellatro.wk.sdk.extra.wkforthirdparty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The item list of a RayMenu: shown when expanded, hidden when collapsed. Expanding with
 * animation flies each item out from the menu's control while it turns.
 */
public class RayLayout extends LinearLayout {
    private boolean expanded = false;

    public RayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void switchState(boolean animate) {
        // Each call toggles, so two calls restore the previous state.
        expanded = !expanded;
        // GONE rather than INVISIBLE, so a collapsed list takes no layout space.
        setVisibility(expanded ? View.VISIBLE : View.GONE);
        // Collapsing, and expanding without animation, take effect at once.
        if (expanded && animate) {
            for (int i = 0; i < getChildCount(); i++) {
                // The offset grows with the item's index (-40, -80, -120, ...), so each item
                // starts from a different distance.
                RotateTranslateAnimation animation = new RotateTranslateAnimation(0, 0, -(i + 1) * 40, 0, 0, 720);
                animation.setDuration(300);
                getChildAt(i).startAnimation(animation);
            }
        }
    }

    public void setChildSize(int size) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            // The children must already carry layout params. setLayoutParams requests a new
            // layout.
            params.width = size;
            params.height = size;
            getChildAt(i).setLayoutParams(params);
        }
    }
}
