/*
 * Draws a 2-pixel line just below the bottom padding, across the padded width, in the text colour
 * the field had when it was constructed.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/** A text field drawn with a line under the text. */
public class UnderlineEditText extends EditText {
    private final Paint linePaint = new Paint();

    public UnderlineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(getCurrentTextColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - getPaddingBottom() + 1;
        // Adding getScrollX keeps the line under the visible area when the text scrolls sideways,
        // because the canvas is translated by the scroll.
        canvas.drawLine(getScrollX() + getPaddingLeft(), y, getScrollX() + getWidth() - getPaddingRight(), y, linePaint);
    }
}
