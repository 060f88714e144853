package ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.chat.uikit.UIKitApplication;

/** Short messages to the user, from anywhere in the app. */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void show(String text) {
        if (TextUtils.isEmpty(text)) return;
        Toast.makeText(UIKitApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    /** A failure: shown longer than a plain message. */
    public void showError(String text) {
        if (TextUtils.isEmpty(text)) return;
        Toast.makeText(UIKitApplication.getInstance(), text, Toast.LENGTH_LONG).show();
    }
}
