/*
 * Runs the avatar change end to end. A solid blue 200 by 100 PNG is written to the cache, and
 * tapping the Me tab's avatar starts a picker whose result is handed back as that file. The crop
 * screen that follows is driven by hand. Robolectric starts no real activity for these results, so
 * each one is relayed through the home activity's shadow. Finally the server's stored avatar is
 * fetched and its size is checked.
 */
package com.test.demo2.parts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.chat.base.base.WKBaseModel;
import com.chat.base.config.ApiConfig;
import com.chat.uikit.TabActivity;
import com.chat.uikit.me.MeFragment;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import databinding.FragmentMeBinding;
import okhttp3.Request;
import okhttp3.Response;
import picker.CropActivity;
import ui.binding.CropLayoutBinding;

@RunWith(RobolectricTestRunner.class)
public class AvatarCropTest extends ServerTest {

    @Test
    public void thePickedImageIsCroppedAndTheCroppedPartBecomesTheAvatar() throws Exception {
        login("alice", "alice123");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Tab 2 hosts the MeFragment, whose view is found among the fragment manager's fragments.
        home.selectTab(2);
        FragmentMeBinding me = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) me = FragmentMeBinding.bind(f.requireView());
        }
        me.avatarView.performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // Answering the pick as if the user chose the file makes the home screen start the crop
        // screen for a result.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent cropIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        CropLayoutBinding c = CropLayoutBinding.bind(root(crop));
        // The rect from (20,10) to (120,90) is 100 wide and 80 tall, the size checked on the
        // downloaded avatar; rightLayout confirms the crop.
        c.cropImageView.setCropRect(new Rect(20, 10, 120, 90));
        crop.findViewById(R.id.rightLayout).performClick();
        waitFor(crop::isFinishing);
        // The crop's result code and data are relayed to home by hand, which sets off the upload
        // and its toast.
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));

        // The avatar is fetched with the app's own OkHttp client, so the request goes out the way
        // the app's own requests do.
        try (Response response = WKBaseModel.getClient().newCall(new Request.Builder().url(ApiConfig.getAvatarUrl("u10001")).build()).execute()) {
            Bitmap avatar = BitmapFactory.decodeStream(response.body().byteStream());
            assertEquals(100, avatar.getWidth());
            assertEquals(80, avatar.getHeight());
        }
    }
}
