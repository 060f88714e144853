/*
 * Exposes drawable resource ids from R.drawable as static int fields for the app's icons and
 * backgrounds. The values are ids to pass to setImageResource or similar, not Drawable objects.
 */
package res;

import com.test.demo2.R;

/** Drawable resources of the app's screens. */
public final class DrawableRes {
    public static final int ic_scan = R.drawable.ic_scan;
    public static final int ic_favorite = R.drawable.ic_favorite;
    public static final int ic_customer_service = R.drawable.ic_customer_service;
    public static final int ic_live_room = R.drawable.ic_live_room;
    public static final int ic_website = R.drawable.ic_website;
    public static final int ic_sticker = R.drawable.ic_sticker;
    public static final int ic_team_invite = R.drawable.ic_team_invite;
    public static final int ic_checkin = R.drawable.ic_checkin;
    public static final int ic_tag = R.drawable.ic_tag;
    public static final int ic_search = R.drawable.ic_search;
    public static final int ic_default = R.drawable.ic_default;
    public static final int ic_eye_open = R.drawable.ic_eye_open;
    public static final int ic_eye_close = R.drawable.ic_eye_close;
    /**
     * The wechat, alipay and bank channel icons are the same resources that resources.DrawableRes
     * also holds, and Drawables holds the first two as well, under other field names. Changing one
     * of these resources changes every alias.
     */
    public static final int wallet_ic_channel_wechat = R.drawable.wallet_ic_channel_wechat;
    public static final int wallet_ic_channel_alipay = R.drawable.wallet_ic_channel_alipay;
    public static final int wallet_ic_channel_bank = R.drawable.wallet_ic_channel_bank;
    public static final int bg_pick_day_selected = R.drawable.bg_pick_day_selected;
    public static final int bg_pick_day_today_selected = R.drawable.bg_pick_day_today_selected;
    public static final int bg_pick_day_missed_selected = R.drawable.bg_pick_day_missed_selected;
    public static final int ic_record = R.drawable.ic_record;
    /**
     * filterTabBackground points at wallet_filter_tab_bg; unlike most fields here, its name does
     * not follow the resource name.
     */
    public static final int filterTabBackground = R.drawable.wallet_filter_tab_bg;
    public static final int ic_moments = R.drawable.ic_moments;
    public static final int ic_call_video = R.drawable.ic_call_video;
    public static final int ic_call_voice = R.drawable.ic_call_voice;
}
