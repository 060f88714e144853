package res;

import com.test.demo2.R;

/** Dimension resources of the wallet's screens. */
public final class DimenResources {
    public static final int avatar_size = R.dimen.avatar_size;
}
