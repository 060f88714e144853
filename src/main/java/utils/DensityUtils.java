package utils;

import android.content.res.Resources;

/** Density-independent pixels to pixels on this screen. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
