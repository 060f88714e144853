/*
 * Layout ids from R.layout for the web, image crop and shadowed list screens.
 */
package res;

import com.test.demo2.R;

public final class Layouts {
    public static final int progressWebLayout = R.layout.progress_web_layout;
    public static final int cropLayout = R.layout.crop_layout;
    public static final int listWithShadowLayout = R.layout.list_with_shadow_layout;
}
