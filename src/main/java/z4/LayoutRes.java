package z4;

import com.test.demo2.R;

/** Item layouts of the saved-messages list. */
public final class LayoutRes {
    public static final int item_favorite = R.layout.item_favorite;
}
