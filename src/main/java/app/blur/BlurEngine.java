package app.blur;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs bitmaps shaped like the one given to init; init answers false when it cannot run. */
public interface BlurEngine {
    boolean init(Context context, Bitmap input, float radius);

    void blur(Bitmap input, Bitmap output);

    void release();
}
