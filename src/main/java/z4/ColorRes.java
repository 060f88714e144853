package z4;

import com.test.demo2.R;

/** Colour resources of the chat settings. */
public final class ColorRes {
    public static final int title_text = R.color.title_text;
}
