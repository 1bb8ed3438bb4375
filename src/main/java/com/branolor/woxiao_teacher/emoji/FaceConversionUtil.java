package com.branolor.woxiao_teacher.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import com.branolor.woxiao_teacher.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换: message text writes an emoji as a code in brackets, e.g. "[微笑]". The table of codes
 * is the asset file "emoji" (one "code,emoji" pair a line); a known code is drawn as its emoji.
 */
public class FaceConversionUtil {

    private static FaceConversionUtil instance;

    /**
     * One bracket pair with no bracket inside and at least one character, so "[]" never matches
     * and "[[微笑]" matches only "[微笑]".
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Read and written only in synchronized methods, under the instance lock.
     */
    private final Map<String, String> emojis = new HashMap<String, String>();

    /**
     * Creates the single instance on first use; its table stays empty until getFileText has run.
     */
    public static synchronized FaceConversionUtil getInstace() {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    /**
     * Loads the emoji table from the assets.
     */
    public synchronized void getFileText(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The last comma splits the line, so a code may contain commas but the emoji may
                // not.
                int comma = line.lastIndexOf(',');
                // A line with no comma, or with the comma first (empty code), is skipped; a
                // repeated code keeps the later line's emoji.
                if (comma > 0) {
                    emojis.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
                }
            }
        } catch (IOException e) {
            // A failed read keeps the lines already loaded; codes not loaded just stay as text.
            LogUtil.e("FaceConversionUtil", "emoji table not read: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // the table is already read
                }
            }
        }
    }

    /**
     * The text with every known emoji code drawn as its emoji.
     */
    public synchronized SpannableString getExpressionString(Context context, String str) {
        // A null text gives an empty result instead of failing.
        SpannableString spannable = new SpannableString(str == null ? "" : str);
        Matcher m = CODE.matcher(spannable);
        while (m.find()) {
            // An unknown code is left as plain text.
            String emoji = emojis.get(m.group());
            if (emoji != null) {
                spannable.setSpan(new EmojiSpan(emoji), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Draws an emoji in place of the code it covers.
     */
    static class EmojiSpan extends ReplacementSpan {
        private final String emoji;

        EmojiSpan(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // fm is null when only the width is asked; otherwise the line keeps the paint's own
            // font metrics.
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            // The width is the emoji's, not that of the longer code it covers.
            return Math.round(paint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            canvas.drawText(emoji, x, y, paint);
        }
    }
}
