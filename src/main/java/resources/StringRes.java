/*
 * String resource ids from R.string for the withdraw and recharge screens: titles, validation
 * errors, status descriptions and format strings. Each value is an id to resolve with getString.
 */
package resources;

import com.test.demo2.R;

/** Strings of the withdraw and recharge screens. */
public final class StringRes {
    public static final int withdraw = R.string.withdraw;
    public static final int withdraw_records = R.string.withdraw_records;
    public static final int withdraw_detail = R.string.withdraw_detail;
    public static final int available_balance = R.string.available_balance;
    public static final int add_withdraw_account_first = R.string.add_withdraw_account_first;
    /**
     * Amount problems have three separate messages: invalid amount, insufficient balance and an
     * amount over the balance. Each has its own resource.
     */
    public static final int invalid_amount = R.string.invalid_amount;
    public static final int insufficient_balance = R.string.insufficient_balance;
    public static final int set_tx_password_first = R.string.set_tx_password_first;
    public static final int input_tx_password = R.string.input_tx_password;
    public static final int withdraw_submit_success = R.string.withdraw_submit_success;
    public static final int confirm_withdraw = R.string.confirm_withdraw;
    public static final int next_step = R.string.next_step;
    public static final int amount_exceeds_balance = R.string.amount_exceeds_balance;
    public static final int withdraw_amount_hint = R.string.withdraw_amount_hint;
    public static final int card_tail = R.string.card_tail;
    public static final int fail_reason = R.string.fail_reason;
    public static final int fail_reason_hint = R.string.fail_reason_hint;
    /**
     * The three status descriptions cover pending review, payout processing and approval;
     * withdraw_status_normal is a fourth, separate string.
     */
    public static final int pending_review_desc = R.string.pending_review_desc;
    public static final int payout_processing_desc = R.string.payout_processing_desc;
    public static final int withdraw_approved_desc = R.string.withdraw_approved_desc;
    public static final int withdraw_status_normal = R.string.withdraw_status_normal;
    public static final int withdraw_amount_format = R.string.withdraw_amount_format;
    public static final int arrived = R.string.arrived;
    public static final int expected_arrival = R.string.expected_arrival;
    /**
     * The recharge strings share this class with the withdraw strings. wallet_recharge keeps its
     * wallet_ prefix, while the two after it do not.
     */
    public static final int wallet_recharge = R.string.wallet_recharge;
    public static final int recharge_manual_suffix = R.string.recharge_manual_suffix;
    public static final int recharge_pick_channel = R.string.recharge_pick_channel;
}
