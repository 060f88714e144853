package app.res;

import com.test.demo2.R;

public final class DrawableRes2 {
    public static final int ic_add_member = R.drawable.ic_add_member;
    public static final int ic_remove_member = R.drawable.ic_remove_member;
}
