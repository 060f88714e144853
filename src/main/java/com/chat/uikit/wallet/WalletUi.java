package com.chat.uikit.wallet;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import res.ColorRes;

/** The wallet's look: styles of its buttons and cards, its amount text and its small animations. */
public final class WalletUi {
    private WalletUi() {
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

    /** Shrinks a button a little while it is pressed. */
    public static void applyPressEffect(View view) {
        view.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(80).start();
            else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) v.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
            return false;
        });
    }

    /** Slides a view up into place as it appears. */
    public static void revealView(View view) {
        view.setTranslationY(24 * view.getResources().getDisplayMetrics().density);
        view.animate().translationY(0).setDuration(250).start();
    }

    /** Grows a view from a little smaller than its size. */
    public static void popIn(View view) {
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    /** Lets a view beat until {@link #stopPulse}. */
    public static void startPulse(View view) {
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f));
        pulse.setDuration(300);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        view.setTag(pulse);
        pulse.start();
    }

    public static void stopPulse(View view) {
        if (view.getTag() instanceof ObjectAnimator) ((ObjectAnimator) view.getTag()).cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    /** The result panel of a send: the check plays, the amount and the panel's buttons appear. */
    public static void showResult(SuccessCheckView check, TextView amountView, String yuan, View... buttons) {
        setAmountText(amountView, yuan);
        check.play();
        for (View b : buttons) playEntranceAnimation(b);
    }

    public static void setLuckSwitch(CompoundButton luckSwitch, boolean on) {
        luckSwitch.setChecked(on);
    }
}
