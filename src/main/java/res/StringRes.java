package res;

import com.test.demo2.R;

/** String resource ids that the code names through res.StringRes. */
public final class StringRes {
    public static final int live_list_title = R.string.live_list_title;
    public static final int live_list_empty = R.string.live_list_empty;
    public static final int live_room = R.string.live_room;
    public static final int website = R.string.website;
    public static final int sticker = R.string.sticker;
    public static final int tag = R.string.tag;
    public static final int team_invite = R.string.team_invite;
    public static final int checkin = R.string.checkin;
    public static final int search = R.string.search;
    public static final int checked_in = R.string.checked_in;
    public static final int days = R.string.days;
    public static final int not_checked_in = R.string.not_checked_in;
    public static final int added = R.string.added;
    public static final int add = R.string.add;
}
