/*
 * Animates a view by rotating it between two angles while moving it between two absolute offsets,
 * both driven by the same interpolated time fraction. initialize, which the animation framework
 * calls before drawing, resolves the stored values into pixels, and applyTransformation then
 * builds each frame's matrix from them. The rotation pivot is the view's centre, set in the
 * constructor as half of its own width and height.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RotateTranslateAnimation extends Animation {

    private int fromXType = Animation.ABSOLUTE;
    private int toXType = Animation.ABSOLUTE;
    private int fromYType = Animation.ABSOLUTE;
    private int toYType = Animation.ABSOLUTE;
    private float fromXValue = 0.0f;
    private float toXValue = 0.0f;
    private float fromYValue = 0.0f;
    private float toYValue = 0.0f;
    private float fromX;
    private float toX;
    private float fromY;
    private float toY;
    private float fromDegrees;
    private float toDegrees;
    private int pivotXType = Animation.ABSOLUTE;
    private int pivotYType = Animation.ABSOLUTE;
    private float pivotXValue = 0.0f;
    private float pivotYValue = 0.0f;
    private float pivotX;
    private float pivotY;


    /**
     * Offsets are absolute pixels, while the pivot is relative to the view's own size.
     */
    public RotateTranslateAnimation(
            float fromXValue, float toXValue,
            float fromYValue, float toYValue, float fromDegrees, float toDegrees) {

        this.fromXValue = fromXValue;
        this.toXValue = toXValue;
        this.fromYValue = fromYValue;
        this.toYValue = toYValue;
        this.fromXType = Animation.ABSOLUTE;
        this.toXType = Animation.ABSOLUTE;
        this.fromYType = Animation.ABSOLUTE;
        this.toYType = Animation.ABSOLUTE;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotXValue = 0.5f;
        this.pivotXType = Animation.RELATIVE_TO_SELF;
        this.pivotYValue = 0.5f;
        this.pivotYType = Animation.RELATIVE_TO_SELF;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear angle blend; e.g. 0 to 90 degrees at time 0.5 gives 45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        // A resolved pivot of (0, 0), as for a zero-size view, falls back to rotating about the
        // origin; a 100x60 view pivots at (50, 30).
        if (pivotX != 0 || pivotY != 0)
            t.getMatrix().setRotate(degrees, pivotX, pivotY);
        else
            t.getMatrix().setRotate(degrees);

        float dx = fromX;
        float dy = fromY;

        // Each axis moves linearly only when its ends differ; e.g. 0 to 200 at time 0.5 gives 100.
        if (fromX != toX) {
            dx = fromX + ((toX - fromX) * interpolatedTime);
        }

        if (fromY != toY) {
            dy = fromY + ((toY - fromY) * interpolatedTime);
        }

        // Translation is applied after rotation, so the offset moves the view along parent axes,
        // not rotated ones.
        t.getMatrix().postTranslate(dx, dy);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // With ABSOLUTE types resolveSize returns the stored values unchanged; only the relative
        // pivot depends on the view size.
        this.fromX = resolveSize(fromXType, fromXValue, width, parentWidth);
        this.toX = resolveSize(toXType, toXValue, width, parentWidth);
        this.fromY = resolveSize(fromYType, fromYValue, height, parentHeight);
        this.toY = resolveSize(toYType, toYValue, height, parentHeight);
        this.pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        this.pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }
}
