package glide.okhttp;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.GlideUrl;

/** An avatar's URL for Glide, cached under the URL and key (a new key loads the avatar afresh). */
public class AvatarUrlModel extends GlideUrl {
    private final String key;

    public AvatarUrlModel(String url, String key) {
        super(url);
        this.key = key == null ? "" : key;
    }

    @NonNull
    @Override
    public String getCacheKey() {
        return super.getCacheKey() + key;
    }
}
