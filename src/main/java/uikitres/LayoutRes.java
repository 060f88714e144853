package uikitres;

import com.test.demo2.R;

/** Layouts of the recharge detail. */
public final class LayoutRes {
    public static final int wallet_voucher_dialog = R.layout.wallet_voucher_dialog;
}
