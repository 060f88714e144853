/*
 * Holds the sticker item layout id from R.layout.
 */
package res;

import com.test.demo2.R;

public final class LayoutIds {
    public static final int sticker_item = R.layout.sticker_item;
}
