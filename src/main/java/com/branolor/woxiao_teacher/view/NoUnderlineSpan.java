/*
 * Underline-type span whose drawing step turns underlining off and changes nothing else.
 */
package com.branolor.woxiao_teacher.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 没有下划线的Span
 */
public class NoUnderlineSpan extends UnderlineSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
