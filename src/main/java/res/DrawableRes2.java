package res;

import com.test.demo2.R;

/** More drawable resources of the app's screens. */
public final class DrawableRes2 {
    public static final int ic_moments = R.drawable.ic_moments;
    public static final int ic_call_video = R.drawable.ic_call_video;
    public static final int ic_call_voice = R.drawable.ic_call_voice;
}
