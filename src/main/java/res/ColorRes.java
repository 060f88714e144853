/*
 * Maps colour resource ids from the generated R.color class to static int fields, one field per
 * colour, so screens can take a colour id from here instead of from R. Each value is a resource
 * id, not an ARGB colour, so it must be resolved through a Context or ContextCompat before
 * painting.
 */
package res;

import com.test.demo2.R;

/** Colour resources of the app's screens. */
public final class ColorRes {
    public static final int checked_in_text = R.color.checked_in_text;
    public static final int not_checked_in_text = R.color.not_checked_in_text;
    public static final int added_text = R.color.added_text;
    public static final int add_text = R.color.add_text;
    public static final int category_selected = R.color.category_selected;
    public static final int category_normal = R.color.category_normal;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int white = R.color.white;
    /**
     * From here several field names differ from their resource names. For example, colorSuccess
     * holds wallet_success, so search by the resource name when renaming.
     */
    public static final int colorSuccess = R.color.wallet_success;
    public static final int send_text_color = R.color.send_text_color;
    public static final int receive_text_color = R.color.receive_text_color;
    public static final int tip_background = R.color.tip_background;
    public static final int wallet_text_secondary = R.color.wallet_text_secondary;
    public static final int colorTextSecondary = R.color.text_secondary;
    public static final int filterTabText = R.color.wallet_filter_tab_text;
    public static final int wallet_status_success_v2 = R.color.wallet_status_success_v2;
    public static final int wallet_status_danger_v2 = R.color.wallet_status_danger_v2;
    public static final int wallet_chip_text_v2 = R.color.wallet_chip_text_v2;
    public static final int searchTextColor = R.color.search_text;
}
