/*
 * Drawable ids for the role badge, the next reward tier, and the add and remove member actions.
 */
package app.res;

import com.test.demo2.R;

public final class DrawableRes {
    public static final int bg_role_badge = R.drawable.bg_role_badge;
    public static final int bg_tier_next = R.drawable.bg_tier_next;
    public static final int ic_add_member = R.drawable.ic_add_member;
    public static final int ic_remove_member = R.drawable.ic_remove_member;
}
