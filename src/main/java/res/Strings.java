/*
 * String resource ids from R.string for wallet statuses, ledger entry titles, and pinning and
 * unpinning. Each value is an id to resolve with getString, not the text itself.
 */
package res;

import com.test.demo2.R;

public final class Strings {
    /**
     * The status ids cover success, failure, processing and pending review, four entries in all.
     */
    public static final int statusSuccess = R.string.wallet_status_success;
    public static final int statusFailed = R.string.wallet_status_failed;
    public static final int statusProcessing = R.string.wallet_status_processing;
    public static final int statusPendingReview = R.string.wallet_status_pending_review;
    public static final int ledgerRecharge = R.string.wallet_ledger_recharge;
    public static final int ledgerFrozen = R.string.wallet_ledger_frozen;
    public static final int ledgerDefault = R.string.wallet_ledger_default;
    public static final int ledgerRedpacketSent = R.string.wallet_ledger_redpacket_sent;
    public static final int ledgerUnfrozen = R.string.wallet_ledger_unfrozen;
    /**
     * The pin strings have no wallet_ prefix in the resources, unlike the entries above.
     */
    public static final int unpin_confirm = R.string.unpin_confirm;
    public static final int unpin_success = R.string.unpin_success;
    public static final int operation_failed = R.string.operation_failed;
    public static final int pin_success = R.string.pin_success;
    public static final int pin_confirm = R.string.pin_confirm;
    public static final int pinned_tag = R.string.pinned_tag;
    public static final int unpin = R.string.unpin;
}
