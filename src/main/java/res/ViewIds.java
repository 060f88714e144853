/*
 * View ids from R.id for the web, crop and list screens, to pass to findViewById. Field names
 * match the resource names.
 */
package res;

import com.test.demo2.R;

public final class ViewIds {
    public static final int progressBar = R.id.progressBar;
    public static final int webView = R.id.webView;
    public static final int cropImageView = R.id.cropImageView;
    public static final int imageView = R.id.imageView;
    public static final int contentLayout = R.id.contentLayout;
    public static final int recyclerView = R.id.recyclerView;
    public static final int shadowLayout = R.id.shadowLayout;
    public static final int text = R.id.text;
}
