/*
 * Keeps the pen or eraser mode, the two paints and the last point between calls. addPoint draws
 * each sample as a dot or as a line from the previous sample, and commit clears the stroke flag so
 * the next sample starts with a dot. Drawing goes into the view's buffer canvas, after which the
 * view is asked to redraw.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bellatro.wk.sdk.extra.wkforthirdparty.widget.BaseWriteView;

/**
 * Draws pen strokes (colour, width scaled by pressure) or erases along the points it is given
 * into the view's draw buffer. The first point after a commit starts a new stroke.
 */
public class BrushController {
    private final BaseWriteView view;
    private final Paint penPaint = new Paint();
    private final Paint eraserPaint = new Paint();
    private float paintWidth = 2.0F, eraserWidth = 8.0F;
    private boolean eraser = false;
    private boolean inStroke = false;
    private float lastX, lastY;

    public BrushController(BaseWriteView view) {
        this.view = view;
        penPaint.setAntiAlias(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR mode makes eraser lines wipe buffer pixels to transparent instead of painting a
        // colour.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public boolean isEraser() {
        return eraser;
    }

    public void setPaintColor(int color) {
        penPaint.setColor(color);
    }

    public void setPaintWidth(float width) {
        paintWidth = width;
    }

    public void setEraserWidth(float width) {
        eraserWidth = width;
    }

    public void switchToPen() {
        eraser = false;
    }

    public void switchToEraser() {
        eraser = true;
    }

    public synchronized void addPoint(PointSample sample) {
        DrawBuffer buffer = view.drawBuffer;
        Canvas canvas = buffer == null ? null : buffer.getCanvas();
        // With no buffer or no canvas, as after DrawBuffer.recycle, the sample is dropped and the
        // stroke state and last point stay unchanged.
        if (canvas == null) {
            return;
        }
        Paint paint;
        if (eraser) {
            paint = eraserPaint;
            paint.setStrokeWidth(eraserWidth);
        } else {
            paint = penPaint;
            // Width is paintWidth times pressure, and a pressure of 0 or below counts as 1: with
            // the default 2.0, a sample at pressure 0.5 draws 1.0 wide and one at 0 draws 2.0
            // wide.
            paint.setStrokeWidth(paintWidth * (sample.pressure > 0 ? sample.pressure : 1.0F));
        }
        if (inStroke) {
            canvas.drawLine(lastX, lastY, sample.x, sample.y, paint);
        } else {
            canvas.drawPoint(sample.x, sample.y, paint);
            inStroke = true;
        }
        lastX = sample.x;
        lastY = sample.y;
        // postInvalidate may be called from any thread, so samples can arrive off the UI thread.
        view.postInvalidate();
    }

    /** Ends the stroke in progress; the next point starts a new one. */
    public synchronized void commit(long time) {
        inStroke = false;
    }
}
