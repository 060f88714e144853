/*
 * String resource ids from R.string for the recharge detail screen, its voucher dialog and its
 * order actions, to resolve with getString.
 */
package uikitres;

import com.test.demo2.R;

/** Strings of the recharge detail. */
public final class StringRes {
    public static final int wallet_more = R.string.wallet_more;
    public static final int wallet_recharge_detail_title = R.string.wallet_recharge_detail_title;
    public static final int wallet_reject_reason = R.string.wallet_reject_reason;
    public static final int wallet_test_channel = R.string.wallet_test_channel;
    public static final int wallet_expires_at = R.string.wallet_expires_at;
    public static final int wallet_voucher_dialog_title = R.string.wallet_voucher_dialog_title;
    /**
     * The step strings run from wallet_voucher_step_0 to wallet_voucher_step_3: four strings,
     * numbered from zero.
     */
    public static final int wallet_voucher_step_0 = R.string.wallet_voucher_step_0;
    public static final int wallet_voucher_step_1 = R.string.wallet_voucher_step_1;
    public static final int wallet_voucher_step_2 = R.string.wallet_voucher_step_2;
    public static final int wallet_voucher_step_3 = R.string.wallet_voucher_step_3;
    public static final int wallet_voucher_next = R.string.wallet_voucher_next;
    public static final int wallet_submit_review = R.string.wallet_submit_review;
    public static final int wallet_voucher_upload = R.string.wallet_voucher_upload;
    /**
     * wallet_voucher_upload_fail and wallet_voucher_upload_error are two distinct strings, so
     * check which one a screen shows before editing either.
     */
    public static final int wallet_voucher_upload_fail = R.string.wallet_voucher_upload_fail;
    public static final int wallet_voucher_no_remark = R.string.wallet_voucher_no_remark;
    public static final int wallet_voucher_submit_success = R.string.wallet_voucher_submit_success;
    public static final int wallet_voucher_upload_error = R.string.wallet_voucher_upload_error;
    /**
     * The detail step strings cover three outcomes: success, pending and fail. The credit strings
     * below repeat the same three.
     */
    public static final int wallet_detail_step_success = R.string.wallet_detail_step_success;
    public static final int wallet_detail_step_pending = R.string.wallet_detail_step_pending;
    public static final int wallet_detail_step_fail = R.string.wallet_detail_step_fail;
    public static final int wallet_detail_credit_done = R.string.wallet_detail_credit_done;
    public static final int wallet_detail_credit_pending = R.string.wallet_detail_credit_pending;
    public static final int wallet_detail_credit_fail = R.string.wallet_detail_credit_fail;
    /**
     * These are the refresh and order cancellation strings. wallet_cancel_order_ok is a separate
     * string from wallet_cancel_order.
     */
    public static final int wallet_refresh = R.string.wallet_refresh;
    public static final int wallet_cancel_order = R.string.wallet_cancel_order;
    public static final int wallet_cancel_order_ok = R.string.wallet_cancel_order_ok;
}
