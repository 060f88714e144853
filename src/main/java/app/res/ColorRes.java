/*
 * Holds the colour of the owner badge's text as a constant.
 */
package app.res;

import com.test.demo2.R;

public final class ColorRes {
    public static final int owner_badge_text = R.color.owner_badge_text;
}
