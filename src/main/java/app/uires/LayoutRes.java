/*
 * Holds the layouts of the loading item, the more-below item that MoreBelowProvider uses, and the
 * red packet item.
 */
package app.uires;

import com.test.demo2.R;

/** Layouts of the chat items. */
public final class LayoutRes {
    public static final int msg_loading_layout = R.layout.msg_loading_layout;
    public static final int msg_more_below_layout = R.layout.msg_more_below_layout;
    public static final int msg_item_red_packet = R.layout.msg_item_red_packet;
}
