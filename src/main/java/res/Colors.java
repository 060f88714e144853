/*
 * Colour resource ids from R.color for the text of wallet status tags: one each for success,
 * failure and closed, plus a default.
 */
package res;

import com.test.demo2.R;

public final class Colors {
    public static final int tagTextSuccess = R.color.wallet_tag_text_success;
    public static final int tagTextFailed = R.color.wallet_tag_text_failed;
    public static final int tagTextClosed = R.color.wallet_tag_text_closed;
    public static final int tagTextDefault = R.color.wallet_tag_text_default;
}
