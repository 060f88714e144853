/*
 * Holds the two red packet backgrounds, red_packet_bg_final and red_packet_bg_active.
 */
package app.uires;

import com.test.demo2.R;

/** Drawables of the chat items. */
public final class DrawableRes {
    public static final int red_packet_bg_final = R.drawable.red_packet_bg_final;
    public static final int red_packet_bg_active = R.drawable.red_packet_bg_active;
}
