package r3;

import android.view.View;
import android.widget.ImageView;

/** A chat's background view to fill with the background chosen for key; hideView (optional) is hidden. */
public class BackgroundImageRequest {
    private final ImageView imageView;
    private final String key;
    private final View hideView;

    public BackgroundImageRequest(ImageView imageView, String key, View hideView) {
        this.imageView = imageView;
        this.key = key;
        this.hideView = hideView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getKey() {
        return key;
    }

    public View getHideView() {
        return hideView;
    }
}
