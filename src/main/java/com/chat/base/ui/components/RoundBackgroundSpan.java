/*
 * Replaces its range of text with the same text drawn over a rounded rectangle. getSize gives the
 * width: the text's own width plus the padding on each side. draw paints the rectangle at that
 * width over the whole line height, then draws the text inset by the padding.
 */
package com.chat.base.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

/** Text on a rounded background of a colour: corner radius and horizontal padding in pixels. */
public class RoundBackgroundSpan extends ReplacementSpan {
    private final int bgColor;
    private final int radius;
    private final int padding;

    public RoundBackgroundSpan(int bgColor, int radius, int padding) {
        this.bgColor = bgColor;
        this.radius = radius;
        this.padding = padding;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) paint.getFontMetricsInt(fm); // the line takes the font's height
        // Example: text 40.4 px wide with padding 6 gives 40 + 12 = 52 px.
        return Math.round(paint.measureText(text, start, end)) + 2 * padding;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The paint is shared with the rest of the line, so its text colour is kept here and put
        // back after the background is drawn.
        int textColor = paint.getColor();
        paint.setColor(bgColor);
        // Null metrics make getSize only measure, leaving the line's metrics untouched.
        canvas.drawRoundRect(new RectF(x, top, x + getSize(paint, text, start, end, null), bottom), radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
    }
}
