/*
 * Draws its own pill-shaped track and round thumb, with colour and thumb side taken from
 * isChecked. CompoundButton provides the click toggle, and the button drawable is removed so only
 * this drawing shows.
 */
package com.branolor.woxiao_teacher.view.SwitchButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a rounded track with a round thumb, drawn green and on the right when checked.
 * Clicking toggles it (CompoundButton).
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setButtonDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 50x30 dp, or 100x60 pixels at density 2. resolveSize keeps an exact parent
        // size, or a smaller at-most size.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(isChecked() ? Color.parseColor("#4cd964") : Color.parseColor("#dddddd"));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb radius is 2 pixels less than the track's corner radius, which leaves a 2-pixel
        // rim of track around it. Its centre sits r in from whichever end matches the state.
        canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
    }
}
