package res;

import com.test.demo2.R;

public final class ViewIds {
    public static final int progressBar = R.id.progressBar;
    public static final int webView = R.id.webView;
}
