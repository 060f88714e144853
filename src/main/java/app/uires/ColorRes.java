package app.uires;

import com.test.demo2.R;

/** Colours of the chat items. */
public final class ColorRes {
    public static final int red_packet_sender_text = R.color.red_packet_sender_text;
}
