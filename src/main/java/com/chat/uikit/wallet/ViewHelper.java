package com.chat.uikit.wallet;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Set-up of a wallet form. */
final class ViewHelper {
    private ViewHelper() {
    }

    /** A tap on the form's background closes the keyboard. */
    static void setup(Activity activity, View content) {
        content.setOnClickListener(v -> {
            View focus = activity.getCurrentFocus();
            if (focus == null) return;
            focus.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        });
    }
}
