package com.chat.uikit.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import ui.DialogManager;

/** The wallet's pay-password dialog. */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** Asks for the six-digit pay password; the listener gets it when the user confirms. */
    public static void showInputDialog(Activity activity, String title, DialogManager.InputListener listener) {
        EditText editText = new EditText(activity);
        editText.setId(android.R.id.edit);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onResult(editText.getText().toString()))
                .show();
    }
}
