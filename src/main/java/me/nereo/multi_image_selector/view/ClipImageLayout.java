/*
 * Shows a bitmap under a square crop frame that is inset 20 dp from the left and right edges and
 * centred vertically, and lets one finger pan the image and a pinch zoom it. A single Matrix holds
 * where the image sits. fitToFrame resets it to cover the frame, each gesture posts a translation
 * or scale onto it, and keepFrameCovered then shifts it back so the frame is not left uncovered.
 * onDraw and clip both draw through that same matrix, so the saved crop matches what the user sees
 * inside the frame.
 */
package me.nereo.multi_image_selector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows an image under a fixed square frame; one finger pans it, two fingers zoom it, and it
 * never leaves the frame uncovered. clip() returns what lies inside the frame.
 */
public class ClipImageLayout extends View implements ScaleGestureDetector.OnScaleGestureListener {
    private final int framePadding;
    /**
     * The crop square in view coordinates. It stays empty until onSizeChanged sets it, and
     * fitToFrame leaves the matrix at identity while it is empty.
     */
    private final RectF frame = new RectF();
    /**
     * Maps bitmap pixels to view pixels. Gestures compose onto it with post calls, so each new
     * change is applied in view space on top of the earlier ones.
     */
    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * Pointer position from the previous single-finger event; a move pans by the difference from
     * this point.
     */
    private float lastX, lastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        // An alpha of 0x99 darkens the area outside the frame but still lets the image show
        // through.
        maskPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Refitting here makes a new bitmap start out covering the frame, instead of keeping the
        // matrix built for the previous bitmap's size.
        fitToFrame();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The side length comes from the width alone. For example, a 1080 px wide view with 60 px
        // of padding gives a 960 px square whose top is at (h - 960) / 2.
        float size = w - 2 * framePadding;
        frame.set(framePadding, (h - size) / 2, framePadding + size, (h + size) / 2);
        fitToFrame();
    }

    /** Scales the image so it covers the frame and centres it there. */
    private void fitToFrame() {
        matrix.reset();
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // The larger of the two ratios makes the image cover the frame in both directions. A
        // 2000×1000 bitmap in a 960 frame gives max(0.48, 0.96) = 0.96, so it is drawn at 1920×960
        // and overflows sideways.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.postScale(scale, scale);
        // Places the centre of the scaled image on the frame centre. In the example above, the
        // left edge lands at centerX - 960.
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        Path mask = new Path();
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // The outer rectangle is wound clockwise and the frame counter-clockwise. Under the
        // default winding fill this makes the frame a hole, so only the area around it is
        // darkened.
        mask.addRect(frame, Path.Direction.CCW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so it can follow the second pointer and
        // report whether a pinch is in progress.
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                keepFrameCovered();
                invalidate();
            }
            // The position is recorded on every single-finger event, including the down event, so
            // the first move pans from the point where the finger touched.
            lastX = event.getX();
            lastY = event.getY();
        }
        // Returning true claims the gesture, so this view keeps receiving the move and up events.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (bitmap == null) {
            return true;
        }
        float factor = detector.getScaleFactor();
        RectF shown = shownRect();
        // never smaller than the frame
        float min = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
        factor = Math.max(factor, min);
        // Scaling about the focal point keeps the content under the fingers in place. An
        // off-centre scale can still expose an edge, which keepFrameCovered then corrects.
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepFrameCovered();
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the pinch; without it, onScale would not be called.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private RectF shownRect() {
        // Pushes the bitmap's bounds through the matrix to get its current on-screen rectangle.
        // Callers must check that bitmap is not null first.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** Moves the image back so no part of the frame is left uncovered. */
    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        RectF shown = shownRect();
        float dx = 0, dy = 0;
        // A gap on the left slides the image left to close it; for example, shown.left 110 against
        // frame.left 60 gives dx = -50. The right-hand check runs afterwards and overwrites dx if
        // it also applies, and the same holds for top and bottom.
        if (shown.left > frame.left) dx = frame.left - shown.left;
        if (shown.right < frame.right) dx = frame.right - shown.right;
        if (shown.top > frame.top) dy = frame.top - shown.top;
        if (shown.bottom < frame.bottom) dy = frame.bottom - shown.bottom;
        matrix.postTranslate(dx, dy);
    }

    /** The part of the image inside the frame, at screen size. */
    public Bitmap clip() {
        // The output is at screen resolution and never smaller than 1×1, since createBitmap
        // rejects a zero size, which the frame has before the first layout.
        Bitmap out = Bitmap.createBitmap(Math.max((int) frame.width(), 1), Math.max((int) frame.height(), 1),
                Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(out);
            // Moving the canvas origin to the frame's top-left corner means that drawing with the
            // unchanged matrix writes exactly the pixels that lie inside the frame.
            canvas.translate(-frame.left, -frame.top);
            canvas.drawBitmap(bitmap, matrix, null);
        }
        return out;
    }
}
