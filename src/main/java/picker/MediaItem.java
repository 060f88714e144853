package picker;

/** A picked file, copied into the app's cache. */
public class MediaItem {
    public String path;

    public MediaItem(String path) {
        this.path = path;
    }
}
