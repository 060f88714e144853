/*
 * Plays short wallet sound effects through one lazily created SoundPool that all methods share.
 * Each play method is gated by canPlaySound and caches its sample id in a static field, with 0
 * meaning not loaded. The first call for a sound only starts loading it; the pool's load-complete
 * listener plays the sample once it is ready, and later calls play the cached id directly.
 * Exceptions inside each play method are swallowed, so a sound failure is not passed on to the
 * caller.
 */
package com.chat.uikit.wallet;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import res.RawSounds;

/**
 * 钱包音效播放工具类
 */
public abstract class WalletSoundPlayer {
    
    private static SoundPool soundPool;
    private static int claimSoundId = 0;
    /**
     * Set as soon as the claim chime starts loading, as an extra guard against starting a second
     * load.
     */
    private static boolean soundLoading = false;
    
    /**
     * 播放领取成功提示音
     * @param context 上下文
     */
    public static void playClaimChime(Context context) {
        try {
            if (!canPlaySound(context)){
                return;
            }
            SoundPool pool = getSoundPool();
            // On the first call the sound is only loaded, and the listener plays it at 0.5 volume
            // rather than this call's 0.6; from then on the cached id is played at 0.6.
            if (claimSoundId == 0 && !soundLoading) {
                soundLoading = true;
                claimSoundId = pool.load(context, RawSounds.claimChime, 1);
            } else if (claimSoundId != 0) {
                pool.play(claimSoundId, 0.6f, 0.6f, 1, 0, 1.0f);
            }
            Log.d("WalletSound", "claim chime played");
        } catch (Exception ignored) {
        }
    }

    private static int clickSoundId = 0;

    public static void playClick(Context context) {
        try {
            if (!canPlaySound(context)){
                return;
            }
            SoundPool pool = getSoundPool();
            // Uses the same load-then-play pattern without a loading flag; the first click is
            // heard through the listener at 0.5, and later clicks play at 0.4.
            if (clickSoundId == 0) {
                clickSoundId = pool.load(context, RawSounds.click, 1);
            } else {
                pool.play(clickSoundId, 0.4f, 0.4f, 1, 0, 1.0f);
            }
            Log.d("WalletSound", "click played");
        } catch (Exception ignored) {
        }
    }

    /**
     * Used by playCoinSound further down, which follows the same load-then-play pattern.
     */
    private static int coinSoundId = 0;

    
    private static int alertSoundId = 0;

    public static void playAlertSound(Context context) {
        try {
            if (!canPlaySound(context)){
                return;
            }
            SoundPool pool = getSoundPool();
            if (alertSoundId == 0) {
                alertSoundId = pool.load(context, RawSounds.alert, 1);
            } else {
                pool.play(alertSoundId, 0.5f, 0.5f, 1, 0, 1.0f);
            }
        } catch (Exception ignored) {
        }
    }

    private static int refundSoundId = 0;

    public static void playRefundSound(Context context) {
        try {
            if (!canPlaySound(context)){
                return;
            }
            SoundPool pool = getSoundPool();
            if (refundSoundId == 0) {
                refundSoundId = pool.load(context, RawSounds.refund, 1);
            } else {
                pool.play(refundSoundId, 0.6f, 0.6f, 1, 0, 1.0f);
            }
        } catch (Exception ignored) {
        }
    }

    private static int notifySoundId = 0;

    public static void playNotifySound(Context context) {
        try {
            if (!canPlaySound(context)){
                return;
            }
            SoundPool pool = getSoundPool();
            if (notifySoundId == 0) {
                notifySoundId = pool.load(context, RawSounds.notify, 1);
            } else {
                pool.play(notifySoundId, 0.5f, 0.5f, 1, 0, 1.0f);
            }
        } catch (Exception ignored) {
        }
    }

    public static void playCoinSound(Context context) {
        try {
            if (!canPlaySound(context)){
                return;
            }
            SoundPool pool = getSoundPool();
            if (coinSoundId == 0) {
                coinSoundId = pool.load(context, RawSounds.coin, 1);
            } else {
                pool.play(coinSoundId, 0.5f, 0.5f, 1, 0, 1.0f);
            }
        } catch (Exception ignored) {
        }
    }
    

    /**
     * 检查是否可以播放声音
     * 仅当声音开关开启且手机处于响铃模式时返回 true
     */
    private static boolean canPlaySound(Context context) {
        // Any exception, such as a failed service lookup, counts as cannot play.
        try {
            if (!isSoundEnabled(context)){
                return false;
            }
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Both silent and vibrate modes suppress wallet sounds.
            return am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断钱包通知/音效是否允许
     */
    public static boolean isSoundEnabled(Context context) {
        // Returns true for every context, so in practice only the ringer mode gates playback.
        return true;
    }
    
    /**
     * 获取SoundPool实例，惰性初始化(只创建一次)
     */
    private static SoundPool getSoundPool() {
        if (soundPool == null) {
            // With at most one stream, a new sound can cut off one that is still playing, and
            // STREAM_MUSIC ties loudness to the media volume.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // 音效首次加载完成后立即播放
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                // A status of 0 means the load succeeded; every successful load is played once at
                // 0.5 volume, which is what makes a first play call audible.
                if (status == 0) {
                    try {
                        pool.play(sampleId, 0.5f, 0.5f, 1, 0, 1.0f);
                    } catch (Exception ignored) { }
                }
            });
        }
        return soundPool;
    }

}
