package res;

import com.test.demo2.R;

public final class Strings {
    public static final int statusSuccess = R.string.wallet_status_success;
    public static final int statusFailed = R.string.wallet_status_failed;
    public static final int statusProcessing = R.string.wallet_status_processing;
    public static final int statusPendingReview = R.string.wallet_status_pending_review;
    public static final int ledgerRecharge = R.string.wallet_ledger_recharge;
    public static final int ledgerFrozen = R.string.wallet_ledger_frozen;
    public static final int ledgerDefault = R.string.wallet_ledger_default;
    public static final int ledgerRedpacketSent = R.string.wallet_ledger_redpacket_sent;
    public static final int ledgerUnfrozen = R.string.wallet_ledger_unfrozen;
}
