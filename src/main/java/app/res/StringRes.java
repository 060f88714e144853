package app.res;

import com.test.demo2.R;

public final class StringRes {
    public static final int role_owner = R.string.role_owner;
    public static final int role_admin = R.string.role_admin;
}
