/*
 * Draws the picture inside a clip path made of a rounded rectangle plus a small triangular tail on
 * the left or right side. setImageView_Type switches the side and asks for a redraw. The path is
 * rebuilt from the current size on every draw.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture of a chat message, clipped to a bubble whose tail points to the sender's side:
 * type 0 = incoming (tail on the left), 1 = outgoing (tail on the right).
 */
public class ChatImageView extends ImageView {
    private int imageView_Type = 0;
    private final Path clipPath = new Path();

    public ChatImageView(Context context) {
        super(context);
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView_Type(int type) {
        this.imageView_Type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The tail width and the corner radius are both a tenth of the shorter side, so a 200x300
        // view gives 20.
        float w = getWidth(), h = getHeight(), tail = Math.min(w, h) / 10f, r = tail;
        clipPath.reset();
        // The tail's tip sits three tail widths down, but never below mid-height: 60 for that
        // 200x300 view.
        float top = Math.min(h / 2f, tail * 3);
        // Any type other than 0 puts the tail on the right.
        if (imageView_Type == 0) {
            clipPath.addRoundRect(new RectF(tail, 0, w, h), r, r, Path.Direction.CW);
            clipPath.moveTo(tail, top - tail / 2);
            clipPath.lineTo(0, top);
            clipPath.lineTo(tail, top + tail / 2);
        } else {
            clipPath.addRoundRect(new RectF(0, 0, w - tail, h), r, r, Path.Direction.CW);
            clipPath.moveTo(w - tail, top - tail / 2);
            clipPath.lineTo(w, top);
            clipPath.lineTo(w - tail, top + tail / 2);
        }
        clipPath.close();
        // The canvas is saved and restored around the image drawing so that the clip does not
        // affect later drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
