/*
 * Linkifies whatever text is set and, together with the nested movement method, turns taps on
 * links into listener calls. setText marks web URLs and e-mail addresses as URLSpans. The view's
 * onTouchEvent passes only touches that land on a span to TextView, and there
 * LinkTextViewMovementMethod, when set on the view, finds the span again with linkAt and calls
 * onLinkClick on release. Both focus setters are overridden to refuse focus, so the view does not
 * take focus from its list row.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView that marks the links in its text and reports a tap on one to its listener instead of
 * opening it: link type 0 = web URL, 1 = e-mail address. Touches off the links go to the list row
 * it sits in (item click / long click).
 */
public class LinkTextView extends TextView {

    public interface OnLinkClickListener {
        void onClick(int linktype, String url);
    }

    private OnLinkClickListener linkClickListener;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkClickListener(OnLinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text becomes empty, so Linkify always gets a string.
        SpannableString s = new SpannableString(text == null ? "" : text);
        // E-mail links get a mailto: URL, which onLinkClick strips later.
        Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        // Forced to SPANNABLE whatever type was asked for, so that getText is a Spannable for
        // onTouchEvent and the movement method.
        super.setText(s, BufferType.SPANNABLE);
    }

    /**
     * Never focusable (setMovementMethod would make it so): a focusable child keeps a ListView
     * from handling its row's clicks.
     */
    @Override
    public void setFocusable(int focusable) {
        super.setFocusable(NOT_FOCUSABLE);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false off the links lets the touch fall through to the list row, so row clicks
        // and long clicks still work.
        if (getText() instanceof Spannable && linkAt(this, (Spannable) getText(), event) != null) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    static URLSpan linkAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Converts the touch to layout coordinates by removing the padding and adding the scroll:
        // x 50 with 16 px left padding and no scroll becomes 34.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // Without this check, a touch in the empty space past either end of a line would snap to
        // the nearest character and could hit a link.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, x);
        URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
        // When spans overlap, only the first one at the offset is taken.
        return links.length == 0 ? null : links[0];
    }

    void onLinkClick(String url) {
        if (linkClickListener == null) {
            return;
        }
        // Strips the 7-character mailto: prefix, so the listener gets type 1 with the bare
        // address.
        if (url.startsWith("mailto:")) {
            linkClickListener.onClick(1, url.substring(7));
        } else {
            linkClickListener.onClick(0, url);
        }
    }

    /**
     * Hands a tapped link to the LinkTextView's listener; other touches scroll as usual.
     */
    public static class LinkTextViewMovementMethod extends LinkMovementMethod {
        private static LinkTextViewMovementMethod sInstance;

        /**
         * One shared instance, created on first use without synchronization.
         */
        public static MovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LinkTextViewMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Consuming the DOWN on a link keeps the gesture in this method, so its UP arrives
            // here as well.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                URLSpan link = linkAt(widget, buffer, event);
                if (link != null) {
                    // The listener is called only on release and only for a LinkTextView. For
                    // other TextViews the link touch is consumed with no action.
                    if (action == MotionEvent.ACTION_UP && widget instanceof LinkTextView) {
                        ((LinkTextView) widget).onLinkClick(link.getURL());
                    }
                    return true;
                }
            }
            // Moves, and any touch not on a link, go to LinkMovementMethod, which handles
            // scrolling.
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
