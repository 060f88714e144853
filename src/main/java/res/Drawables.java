/*
 * Drawable ids from R.drawable for wallet screens: tag backgrounds for each outcome, payment
 * channel icons, ledger entry icons and a pin icon.
 */
package res;

import com.test.demo2.R;

public final class Drawables {
    public static final int tagBackgroundSuccess = R.drawable.wallet_tag_success;
    public static final int tagBackgroundFailed = R.drawable.wallet_tag_failed;
    public static final int tagBackgroundClosed = R.drawable.wallet_tag_closed;
    public static final int tagBackgroundDefault = R.drawable.wallet_tag_default;
    /**
     * These are the same resources as DrawableRes.wallet_ic_channel_wechat and
     * wallet_ic_channel_alipay. This class has no bank entry, only channelOther.
     */
    public static final int channelWechat = R.drawable.wallet_ic_channel_wechat;
    public static final int channelAlipay = R.drawable.wallet_ic_channel_alipay;
    public static final int channelOther = R.drawable.wallet_ic_channel_other;
    public static final int ledgerDebit = R.drawable.wallet_ic_ledger_debit;
    public static final int ledgerRedpacket = R.drawable.wallet_ic_ledger_redpacket;
    public static final int ledgerCredit = R.drawable.wallet_ic_ledger_credit;
    public static final int ic_pin = R.drawable.ic_pin;
}
