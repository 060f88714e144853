package res;

import com.test.demo2.R;

/** String resource ids that the code names through res.StringRes. */
public final class StringRes {
    public static final int live_list_title = R.string.live_list_title;
    public static final int live_list_empty = R.string.live_list_empty;
}
