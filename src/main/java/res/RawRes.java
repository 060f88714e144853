/*
 * Holds the ringback sound's raw resource id from R.raw.
 */
package res;

import com.test.demo2.R;

public final class RawRes {
    public static final int ringback = R.raw.rtc_ringback;
}
