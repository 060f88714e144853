/*
 * Raw sound resource ids from R.raw for wallet events, to hand to a player such as
 * MediaPlayer.create or SoundPool.load.
 */
package res;

import com.test.demo2.R;

public final class RawSounds {
    public static final int claimChime = R.raw.wallet_claim_chime;
    public static final int click = R.raw.wallet_click;
    public static final int alert = R.raw.wallet_alert;
    public static final int refund = R.raw.wallet_refund;
    public static final int notify = R.raw.wallet_notify;
    public static final int coin = R.raw.wallet_coin;
}
