/*
 * Holds two chat screen layout ids from R.layout.
 */
package resources;

import com.test.demo2.R;

public final class LayoutRes {
    public static final int act_chat_layout = R.layout.act_chat_layout;
    public static final int act_chat_layout_no02 = R.layout.act_chat_layout_no02;
}
