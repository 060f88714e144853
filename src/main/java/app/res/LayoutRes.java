/*
 * Layout ids of the member item and the reward tier item.
 */
package app.res;

import com.test.demo2.R;

public final class LayoutRes {
    public static final int item_member = R.layout.item_member;
    public static final int item_reward_tier = R.layout.item_reward_tier;
}
