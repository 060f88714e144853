package avatar;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chat.base.config.ApiConfig;
import com.test.demo2.R;

/** Shows a user's avatar (from the app's server) in an image view. */
public class AvatarLoader {
    private static final AvatarLoader INSTANCE = new AvatarLoader();

    public static AvatarLoader getInstance() {
        return INSTANCE;
    }

    /** cacheKey: the avatar's version, when known, so a changed avatar is fetched again. */
    public void load(Context context, String uid, byte channelType, String cacheKey, ImageView imageView) {
        String url = ApiConfig.getAvatarUrl(uid) + (TextUtils.isEmpty(cacheKey) ? "" : "?key=" + cacheKey);
        Glide.with(context).load(url).placeholder(R.drawable.ic_default).circleCrop().into(imageView);
    }
}
