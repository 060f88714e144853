/*
 * Gathers view ids from R.id for the item layouts used across the app, as static int fields that
 * adapters can pass to findViewById. Fields keep their resource names, which come in both
 * snake_case and camelCase forms.
 */
package res;

import com.test.demo2.R;

/** View ids of the app's item layouts. */
public final class IdRes {
    public static final int icon_iv = R.id.icon_iv;
    /**
     * name_tv and nameTv further down are two distinct ids, so a view found with one will not be
     * found with the other.
     */
    public static final int name_tv = R.id.name_tv;
    public static final int status_tv = R.id.status_tv;
    public static final int cover_iv = R.id.cover_iv;
    public static final int title_tv = R.id.title_tv;
    /**
     * The six dot ids are separate constants with no guaranteed numeric order. Code that steps
     * through the dots must list them and cannot compute them from pwd_dot_1 plus an offset.
     */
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
    /**
     * day_text, status_text and amount_text are ids of their own, separate from status_tv above.
     */
    public static final int day_text = R.id.day_text;
    public static final int status_text = R.id.status_text;
    public static final int amount_text = R.id.amount_text;
    public static final int tv_streak_day = R.id.tv_streak_day;
    public static final int tv_streak_reward = R.id.tv_streak_reward;
    public static final int tv_streak_status = R.id.tv_streak_status;
    public static final int pb_streak_progress = R.id.pb_streak_progress;
    public static final int date_text = R.id.date_text;
    public static final int streak_text = R.id.streak_text;
    public static final int income_text = R.id.income_text;
    public static final int wallet_recharge_title_tv = R.id.wallet_recharge_title_tv;
    public static final int wallet_recharge_order_no_tv = R.id.wallet_recharge_order_no_tv;
    public static final int wallet_recharge_amount_tv = R.id.wallet_recharge_amount_tv;
    public static final int wallet_recharge_time_tv = R.id.wallet_recharge_time_tv;
    public static final int wallet_recharge_status_tv = R.id.wallet_recharge_status_tv;
    public static final int wallet_recharge_channel_iv = R.id.wallet_recharge_channel_iv;
    /**
     * From here the ids use camelCase. iconIv and itemLayout are different ids from icon_iv and
     * the other snake_case ids.
     */
    public static final int callIv = R.id.callIv;
    public static final int contentTv = R.id.contentTv;
    public static final int bubbleLayout = R.id.bubbleLayout;
    public static final int iconIv = R.id.iconIv;
    public static final int nameTv = R.id.nameTv;
    public static final int itemLayout = R.id.itemLayout;
    public static final int wallet_claim_nick_tv = R.id.wallet_claim_nick_tv;
    public static final int wallet_claim_amount_tv = R.id.wallet_claim_amount_tv;
    public static final int wallet_claim_me_tv = R.id.wallet_claim_me_tv;
    public static final int wallet_claim_time_tv = R.id.wallet_claim_time_tv;
    /**
     * wallet_ledger_amount_tv and wallet_ledger_value_tv are different ids, as are the balance and
     * subtitle ids. Using the wrong one sets text on a different view.
     */
    public static final int wallet_ledger_title_tv = R.id.wallet_ledger_title_tv;
    public static final int wallet_ledger_subtitle_tv = R.id.wallet_ledger_subtitle_tv;
    public static final int wallet_ledger_amount_tv = R.id.wallet_ledger_amount_tv;
    public static final int wallet_ledger_balance_tv = R.id.wallet_ledger_balance_tv;
    public static final int wallet_ledger_icon_iv = R.id.wallet_ledger_icon_iv;
    public static final int wallet_ledger_value_tv = R.id.wallet_ledger_value_tv;
}
