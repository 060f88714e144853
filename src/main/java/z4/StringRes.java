/*
 * Copies generated string ids into constants of this package, so code here can name them without
 * importing the app's R class.
 */
package z4;

import com.test.demo2.R;

/** String resources of the workplace screens. */
public final class StringRes {
    public static final int scan = R.string.scan;
    public static final int checkin = R.string.checkin;
    public static final int moments = R.string.moments;
    public static final int favorite = R.string.favorite;
    public static final int live_room = R.string.live_room;
    public static final int website = R.string.website;
    /**
     * These are resource ids, not text; turning one into text needs a Context, for example through
     * getString.
     */
    public static final int refresh_finished = R.string.refresh_finished;
    public static final int workplace_app_disabled = R.string.workplace_app_disabled;
    public static final int workplace_route_invalid = R.string.workplace_route_invalid;
    /**
     * The invalid-route and empty-route messages have separate ids, so a malformed route and a
     * missing route can show different text.
     */
    public static final int workplace_route_empty = R.string.workplace_route_empty;
    public static final int customer_service_unavailable = R.string.customer_service_unavailable;
    public static final int scan_unavailable = R.string.scan_unavailable;
    public static final int discover_placeholder_content = R.string.discover_placeholder_content;
    public static final int discover_placeholder_title = R.string.discover_placeholder_title;
    public static final int chat_bg = R.string.chat_bg;
}
