/*
 * View ids in the member and reward tier items: the action icon, member row, avatar, name, target,
 * amount and status.
 */
package app.res;

import com.test.demo2.R;

public final class IdRes {
    public static final int action_iv = R.id.action_iv;
    public static final int member_layout = R.id.member_layout;
    public static final int avatar_view = R.id.avatar_view;
    public static final int name_tv = R.id.name_tv;
    public static final int target_tv = R.id.target_tv;
    public static final int amount_tv = R.id.amount_tv;
    public static final int status_tv = R.id.status_tv;
}
