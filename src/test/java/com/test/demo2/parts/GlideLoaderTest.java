package com.test.demo2.parts;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Avatars need the token: a load shows only when it goes through the app's OkHttp loader. */
@RunWith(RobolectricTestRunner.class)
public class GlideLoaderTest extends ServerTest {

    private static int loadedCenter(Object model) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Glide.with(RuntimeEnvironment.getApplication()).load(model).override(20, 20).into(view);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void imagesLoadWithTheAccountTokenOrTheModelsTokenHeader() {
        login("alice", "alice123");
        assertEquals(0xFF, Color.alpha(loadedCenter(ApiConfig.getAvatarUrl("u10002"))));

        // signed out the client adds no token; the header that the model carries still goes out
        String token = AccountManager.getInstance().getToken();
        AccountManager.getInstance().logout();
        GlideUrl url = new GlideUrl(ApiConfig.getAvatarUrl("u10003"), new LazyHeaders.Builder().addHeader("token", token).build());
        assertEquals(0xFF, Color.alpha(loadedCenter(url)));
    }
}
