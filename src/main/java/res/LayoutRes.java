/*
 * Layout resource ids from R.layout for list items, chat items and the password input view, kept
 * as static int fields to inflate from.
 */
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
    /**
     * The chat_item_* layouts are separate from the list item layouts above, and each is its own
     * resource.
     */
    public static final int chat_item_call_record = R.layout.chat_item_call_record;
    public static final int chat_item_contact_card = R.layout.chat_item_contact_card;
    public static final int item_icon_text = R.layout.item_icon_text;
    public static final int chat_item_placeholder = R.layout.chat_item_placeholder;
    public static final int chat_item_red_packet_claim_tip = R.layout.chat_item_red_packet_claim_tip;
    public static final int wallet_claim_item_v2 = R.layout.wallet_claim_item_v2;
    public static final int wallet_ledger_item_v2 = R.layout.wallet_ledger_item_v2;
    /**
     * itemSearchResult points at item_search_result. Unlike the other fields, its name is
     * camelCase rather than the resource name.
     */
    public static final int itemSearchResult = R.layout.item_search_result;
}
