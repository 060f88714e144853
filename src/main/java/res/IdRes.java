package res;

import com.test.demo2.R;

/** View ids of the app's item layouts. */
public final class IdRes {
    public static final int icon_iv = R.id.icon_iv;
    public static final int name_tv = R.id.name_tv;
    public static final int status_tv = R.id.status_tv;
    public static final int cover_iv = R.id.cover_iv;
    public static final int title_tv = R.id.title_tv;
    public static final int pwd_dot_1 = R.id.pwd_dot_1;
    public static final int pwd_dot_2 = R.id.pwd_dot_2;
    public static final int pwd_dot_3 = R.id.pwd_dot_3;
    public static final int pwd_dot_4 = R.id.pwd_dot_4;
    public static final int pwd_dot_5 = R.id.pwd_dot_5;
    public static final int pwd_dot_6 = R.id.pwd_dot_6;
    public static final int pwd_edit = R.id.pwd_edit;
    public static final int wallet_account_icon_iv = R.id.wallet_account_icon_iv;
    public static final int wallet_account_title_tv = R.id.wallet_account_title_tv;
    public static final int wallet_account_subtitle_tv = R.id.wallet_account_subtitle_tv;
    public static final int wallet_account_default_iv = R.id.wallet_account_default_iv;
    public static final int wallet_account_check_iv = R.id.wallet_account_check_iv;
}
