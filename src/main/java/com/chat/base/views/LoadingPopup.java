/*
 * A dialog built in code with a spinner and a message beside it, which the user cannot dismiss.
 * setMessage changes the text whether the dialog is shown or not.
 */
package com.chat.base.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import utils.DensityUtils;

/** The base screen's loading indicator: a spinner with an optional message. */
public class LoadingPopup extends Dialog {
    private final TextView messageTv;

    public LoadingPopup(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        // A LinearLayout is horizontal by default, so this centres the spinner and the text
        // vertically on one row.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtils.dp(16);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        messageTv = new TextView(context);
        // Left padding only, to space the message from the spinner.
        messageTv.setPadding(pad, 0, 0, 0);
        layout.addView(messageTv);
        setContentView(layout);
        // Back and outside taps don't close it, so the caller must dismiss it.
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }
}
