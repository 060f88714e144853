package theme;

import android.content.Context;
import android.content.res.Configuration;

/** The app's look: dark mode and the colour of dividers. */
public final class Theme {
    public static int lineColor = 0xFFDDDDDD;

    private Theme() {
    }

    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
