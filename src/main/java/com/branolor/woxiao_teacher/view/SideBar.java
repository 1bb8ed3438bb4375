/*
 * Splits its height into one equal slot per entry of b, draws each entry in its slot, and maps the
 * touch's vertical position to a slot index. Each move into a new slot calls the listener and
 * shows that entry in the optional text view. Lifting or cancelling resets choose to -1 and hides
 * that view; onDraw reads choose to colour the touched entry.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A-Z index bar: draws the letters top to bottom, shows the touched letter in the given TextView
 * and reports it to the listener.
 */
public class SideBar extends View {
    /**
     * Public, mutable and static: both onDraw and the touch mapping divide the view by its length,
     * so changing it changes the number of slots.
     */
    public static String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: a 540-pixel view gives 20-pixel slots (540/27). A 550-pixel view also
        // gives 20, leaving 10 pixels unused at the bottom.
        int singleHeight = height / b.length;
        paint.setTextSize(Math.max(10, singleHeight * 0.7f));
        for (int i = 0; i < b.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
            float xPos = width / 2f - paint.measureText(b[i]) / 2f;
            // The baseline is the bottom edge of slot i, so entry i is drawn upward inside its own
            // slot.
            canvas.drawText(b[i], xPos, singleHeight * i + singleHeight, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps y against the full height, not singleHeight. For example, y=270 in a 540-pixel view
        // gives 270/540*27 = 13, the entry N. Any index outside 0..26 is skipped by the range
        // check below.
        int c = (int) (event.getY() / getHeight() * b.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < b.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(b[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
        }
        invalidate();
        return true;
    }
}
