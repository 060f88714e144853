package com.chat.uikit.wallet;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import res.ColorRes;

/** The wallet's look: styles of its buttons and cards. */
public final class AmountFormatter {
    private AmountFormatter() {
    }

    /** A filled, rounded button in the primary colour. */
    public static void applyButtonStyle(View view) {
        view.setBackground(rounded(view, ContextCompat.getColor(view.getContext(), ColorRes.colorPrimary), 8));
    }

    /** A white, rounded card. */
    public static void applyCardStyle(View view) {
        view.setBackground(rounded(view, ContextCompat.getColor(view.getContext(), ColorRes.white), 12));
    }

    private static GradientDrawable rounded(View view, int color, int radiusDp) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radiusDp * view.getResources().getDisplayMetrics().density);
        return d;
    }

    /** Shows an amount in yuan with the currency sign. */
    public static void setAmountText(TextView view, String yuan) {
        view.setText("\u00a5" + yuan);
    }

    /** Fades a view in as it appears. */
    public static void playEntranceAnimation(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(200).start();
    }
}
