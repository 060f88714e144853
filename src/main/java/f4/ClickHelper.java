package f4;

import android.os.SystemClock;
import android.view.View;

import com.test.demo2.R;

/** Runs a click's action, unless the same view ran one less than 500 ms ago (a double tap). */
public final class ClickHelper {
    private static final long INTERVAL_MS = 500;

    private ClickHelper() {
    }

    public static void bind(View view, View.OnClickListener listener) {
        long now = SystemClock.elapsedRealtime();
        Object last = view.getTag(R.id.last_click_time);
        if (last instanceof Long && now - (Long) last < INTERVAL_MS) return;
        view.setTag(R.id.last_click_time, now);
        listener.onClick(view);
    }
}
