package dialog;

import android.graphics.Color;
import android.widget.TextView;

/** The look of the app's dialogs and highlighted text. */
public class DialogConfig {
    public static final DialogConfig DEFAULT = new DialogConfig();
    public static int themeColor = Color.parseColor("#1E7D4D");
    public static int linkColor = Color.parseColor("#2F80ED");

    /** Highlighted text in the theme colour. */
    public static void applyStyle(TextView textView) {
        textView.setTextColor(themeColor);
    }
}
