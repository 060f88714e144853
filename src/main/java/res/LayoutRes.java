package res;

import com.test.demo2.R;

/** Item layouts of the app's lists. */
public final class LayoutRes {
    public static final int item_discover_entry = R.layout.item_discover_entry;
    public static final int item_workplace_app = R.layout.item_workplace_app;
    public static final int item_workplace_banner = R.layout.item_workplace_banner;
    public static final int item_workplace_category = R.layout.item_workplace_category;
    public static final int view_tx_pwd_input = R.layout.view_tx_pwd_input;
    public static final int wallet_withdraw_account_item_v2 = R.layout.wallet_withdraw_account_item_v2;
    public static final int item_sign_calendar_day = R.layout.item_sign_calendar_day;
    public static final int item_streak_reward = R.layout.item_streak_reward;
    public static final int item_income = R.layout.item_income;
    public static final int wallet_recharge_item_v2 = R.layout.wallet_recharge_item_v2;
}
