/*
 * Six string resource ids from the app's R class, exposed again as public constants under the same
 * names.
 */
package o4;

import com.test.demo2.R;

public final class StringResIds {
    public static final int api_url_dialog_title = R.string.api_url_dialog_title;
    public static final int api_url_dialog_content = R.string.api_url_dialog_content;
    public static final int api_url_dialog_hint = R.string.api_url_dialog_hint;
    public static final int login_title_format = R.string.login_title_format;
    public static final int login_title_name = R.string.login_title_name;
    public static final int login_loading = R.string.login_loading;
}
