/*
 * Copies generated view ids into constants of this package, so code here can name them without
 * importing the app's R class.
 */
package z4;

import com.test.demo2.R;

/** View ids of the saved-messages item. */
public final class IdRes {
    public static final int avatar_iv = R.id.avatar_iv;
    public static final int name_tv = R.id.name_tv;
    public static final int time_tv = R.id.time_tv;
    public static final int content_tv = R.id.content_tv;
    public static final int image_iv = R.id.image_iv;
    public static final int file_tv = R.id.file_tv;
    public static final int delete_tv = R.id.delete_tv;
}
