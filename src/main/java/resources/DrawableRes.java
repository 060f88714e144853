/*
 * Channel and status icon ids from R.drawable for the withdraw screens.
 */
package resources;

import com.test.demo2.R;

/** Icons of the withdraw screens. */
public final class DrawableRes {
    /**
     * These are the same resources as res.DrawableRes.wallet_ic_channel_*, under shorter names.
     */
    public static final int ic_wechat = R.drawable.wallet_ic_channel_wechat;
    public static final int ic_alipay = R.drawable.wallet_ic_channel_alipay;
    public static final int ic_bank = R.drawable.wallet_ic_channel_bank;
    /**
     * The default channel icon is wallet_ic_channel_other, the resource that Drawables calls
     * channelOther.
     */
    public static final int ic_channel_default = R.drawable.wallet_ic_channel_other;
    public static final int ic_status_done = R.drawable.wallet_ic_status_done;
    public static final int ic_status_pending = R.drawable.wallet_ic_status_pending;
    public static final int ic_status_failed = R.drawable.wallet_ic_status_failed;
    public static final int ic_status_inactive = R.drawable.wallet_ic_status_inactive;
}
