package res;

import com.test.demo2.R;

public final class Layouts {
    public static final int progressWebLayout = R.layout.progress_web_layout;
}
