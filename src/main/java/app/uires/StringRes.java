/*
 * Holds the red packet strings: the default greeting, the claimed prefix, and the finished and
 * refunded status texts.
 */
package app.uires;

import com.test.demo2.R;

/** Strings of the chat items. */
public final class StringRes {
    public static final int red_packet_default_greeting = R.string.red_packet_default_greeting;
    public static final int red_packet_claimed_prefix = R.string.red_packet_claimed_prefix;
    public static final int red_packet_status_finished = R.string.red_packet_status_finished;
    public static final int red_packet_status_refunded = R.string.red_packet_status_refunded;
}
