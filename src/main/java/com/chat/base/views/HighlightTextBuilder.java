/*
 * A builder: the setters store the colour, keyword, text, clickability and listener, and bindView
 * applies them to a TextView. Only the first occurrence of the keyword is marked, either with the
 * colour alone or as a tappable span drawn in that colour. Setters return the builder so calls can
 * be chained.
 */
package com.chat.base.views;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/** Shows a text in a TextView with its first keyword in a colour, tappable when set clickable. */
public class HighlightTextBuilder {
    public interface OnClickListener {
        void onClick(View view, String keyword);
    }

    private int color;
    private boolean clickable;
    private String keyword = "";
    private String text = "";
    private OnClickListener listener;

    public HighlightTextBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public HighlightTextBuilder setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public HighlightTextBuilder setKeyword(String keyword) {
        // Null becomes empty, so bindView never meets a null keyword or text.
        this.keyword = keyword == null ? "" : keyword;
        return this;
    }

    public HighlightTextBuilder setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    /** Called when the keyword is tapped; may be set after bindView. */
    public HighlightTextBuilder setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public HighlightTextBuilder bindView(TextView textView) {
        SpannableString spannable = new SpannableString(text);
        // An empty keyword would match at 0, so it is treated as no match. A keyword absent from
        // the text also gives -1, and the text is then shown plain.
        int start = keyword.isEmpty() ? -1 : text.indexOf(keyword);
        if (start >= 0) {
            // The clickable span is drawn in the colour without an underline, in place of a link's
            // default look.
            Object span = !clickable ? new ForegroundColorSpan(color) : new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) listener.onClick(widget, keyword);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    paint.setColor(color);
                    paint.setUnderlineText(false);
                }
            };
            // Covers the first match only: keyword "ab" in "xxabyab" marks positions 2 to 4.
            spannable.setSpan(span, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        // Taps reach a ClickableSpan only through a movement method such as LinkMovementMethod. A
        // non-clickable bind leaves the view's movement method as it was.
        if (clickable) textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}
