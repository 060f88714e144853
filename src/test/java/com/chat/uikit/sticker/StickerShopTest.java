/*
 * Checks the sticker shop screen against the test server: the shop list of every package, the mine
 * list of packages alice has added, and a custom sticker upload. Each row's text joins the package
 * name, its sticker count in parentheses and a state word after a full-width space. Adding a
 * package and uploading an image are each followed by a wait on the list sizes. The stickers
 * object in server.store is then checked for the user's package order and the stored image path,
 * and that image's bytes are fetched back over HTTP.
 */
package com.chat.uikit.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import databinding.ActStickerShopBinding;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The sticker shop: a package added shows as mine; an uploaded sticker lands in my custom package. */
@RunWith(RobolectricTestRunner.class)
public class StickerShopTest extends ServerTest {

    /**
     * Reads the R.id.text view of row i, so every row must contain that TextView.
     */
    private static String rowText(LinearLayout list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString();
    }

    private JSONObject stickers() {
        return server.store.data.getJSONObject("stickers");
    }

    @Test
    public void addsAPackageAndUploadsACustomSticker() throws Exception {
        login("alice", "alice123");
        Activity shop = Robolectric.buildActivity(StickerShopActivity.class).setup().get();
        ActStickerShopBinding b = ActStickerShopBinding.bind(root(shop));
        // The shop lists three packages, and alice has already added one of them. That package
        // appears in mine and is also marked as added in the shop.
        waitFor(() -> b.shopList.getChildCount() == 3 && b.mineList.getChildCount() == 1);
        assertEquals("打工人日常（2）　已添加", rowText(b.mineList, 0));
        assertEquals("开心小狗（3）　添加", rowText(b.shopList, 0));
        assertEquals("打工人日常（2）　已添加", rowText(b.shopList, 1));

        // Clicking a shop row that is not yet added adds it: mine grows to two and the same shop
        // row switches to added.
        b.shopList.getChildAt(0).performClick();
        waitFor(() -> b.mineList.getChildCount() == 2 && rowText(b.shopList, 0).endsWith("已添加"));
        assertEquals("开心小狗（3）　已添加", rowText(b.mineList, 1));
        // The user's package ids keep insertion order, with the existing p2 first and the newly
        // added package after it.
        assertEquals("[\"p2\",\"p1\"]", stickers().getJSONObject("user").getJSONArray("u10001").toJSONString());

        File image = new File(shop.getCacheDir(), "smile.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(image.toPath(), bytes);
        // rightLayout starts the image picker for a result, and answering it with the file Uri
        // starts the upload.
        shop.findViewById(R.id.rightLayout).performClick();
        Intent picker = shadowOf(shop).getNextStartedActivityForResult().intent;
        shadowOf(shop).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> b.mineList.getChildCount() == 3);
        // The upload creates a custom package holding one sticker, which is listed third in mine.
        assertEquals("自定义表情（1）　已添加", rowText(b.mineList, 2));
        assertEquals(View.GONE, b.mineEmptyTv.getVisibility());
        String url = stickers().getJSONObject("custom").getJSONArray("u10001").getJSONObject(0)
                .getJSONArray("stickers").getJSONObject(0).getString("image_url");
        // The image url is a relative path under the stickers prefix for u10001 and is fetched
        // below against the server base URL.
        assertTrue(url, url.startsWith("file/preview/sticker/stickers/u10001/pick_"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + url).build()).execute()) {
            assertArrayEquals(bytes, r.body().bytes());
        }
    }
}
