/*
 * String ids for the owner and admin role labels, the invite target format, and the reward tier's
 * granted, progress and locked texts.
 */
package app.res;

import com.test.demo2.R;

public final class StringRes {
    public static final int role_owner = R.string.role_owner;
    public static final int role_admin = R.string.role_admin;
    public static final int invite_target_format = R.string.invite_target_format;
    public static final int tier_granted = R.string.tier_granted;
    public static final int tier_progress_format = R.string.tier_progress_format;
    public static final int tier_locked = R.string.tier_locked;
}
