package statusbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** The status bar over a full-screen layout. */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /** The layout runs under a transparent status bar. */
    public static void transparentStatusBar(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons in the day theme, light ones at night. */
    public static void applyStatusBarStyle(Window window) {
        boolean night = (window.getContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(!night);
    }

    public static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
