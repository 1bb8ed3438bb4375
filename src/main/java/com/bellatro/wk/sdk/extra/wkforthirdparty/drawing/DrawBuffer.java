package com.bellatro.wk.sdk.extra.wkforthirdparty.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * The off-screen bitmap the strokes are drawn into. The view shows it and the MP4 recorder
 * samples it as the video source.
 */
public class DrawBuffer {
    private Bitmap bitmap;
    private Canvas canvas;

    public DrawBuffer(int width, int height, Bitmap.Config config) {
        // createBitmap throws on a zero size, so a 0 x 0 view gets a 1 x 1 buffer.
        bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), config);
        canvas = new Canvas(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    Canvas getCanvas() {
        return canvas;
    }

    /** Readies the canvas for drawing; a recycled buffer is drawn into no more. */
    public void prepare() {
        // After recycle() the bitmap is recycled, so this does not bring drawing back.
        if (bitmap != null && !bitmap.isRecycled() && canvas == null) {
            canvas = new Canvas(bitmap);
        }
    }

    public void clear(int color, PorterDuff.Mode mode) {
        if (canvas != null) {
            canvas.drawColor(color, mode);
        }
    }

    public void recycle() {
        // The canvas is dropped first, so getCanvas returns null and drawing stops before the
        // bitmap is recycled.
        canvas = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Draws the buffer onto the given canvas at (x, y); filter smooths it when it is scaled. */
    public void drawTo(Canvas target, float x, float y, Paint paint, boolean filter) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (filter) {
            // A paint that is passed in is changed in place and keeps bitmap filtering on
            // afterwards.
            paint = paint == null ? new Paint(Paint.FILTER_BITMAP_FLAG) : paint;
            paint.setFilterBitmap(true);
        }
        target.drawBitmap(bitmap, x, y, paint);
    }
}
