package app.keepalive;

import com.test.demo2.R;

/** Resources of the keep-alive guide's buttons. */
public class ButtonStyles {
    public static final int buttonBackground = R.drawable.keep_alive_button_bg;
}
