/*
 * Colour ids for the withdraw screens, several of them aliases of app-wide colours.
 */
package resources;

import com.test.demo2.R;

/** Colours of the withdraw screens. */
public final class ColorRes {
    /**
     * This field aliases colorPrimary, and status_normal below aliases text_primary, so changing
     * either base colour changes these too.
     */
    public static final int right_button_text = R.color.colorPrimary;
    public static final int step_active = R.color.wallet_step_active;
    public static final int step_inactive = R.color.wallet_step_inactive;
    public static final int step_circle_text = R.color.white;
    public static final int text_primary = R.color.text_primary;
    public static final int text_secondary = R.color.text_secondary;
    public static final int status_error = R.color.wallet_status_error;
    public static final int status_normal = R.color.text_primary;
}
