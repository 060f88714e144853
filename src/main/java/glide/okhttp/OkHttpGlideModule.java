package glide.okhttp;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * The app's Glide module: URL loads go through the app's OkHttp client. There is no annotation
 * processor here, so Glide finds it through the manifest's meta-data (value "GlideModule").
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class OkHttpGlideModule extends AppGlideModule implements GlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.DefaultFactory());
    }
}
