package res;

import com.test.demo2.R;

/** View ids of the app's item layouts. */
public final class IdRes {
    public static final int icon_iv = R.id.icon_iv;
    public static final int name_tv = R.id.name_tv;
    public static final int status_tv = R.id.status_tv;
    public static final int cover_iv = R.id.cover_iv;
    public static final int title_tv = R.id.title_tv;
}
