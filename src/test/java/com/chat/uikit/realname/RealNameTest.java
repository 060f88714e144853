/*
 * Covers real-name verification through the status screen and the submit form under Robolectric,
 * and checks the results against the test server's realname store and its file endpoint. status()
 * builds a new status activity on every call, so it can be used again after a submit to read the
 * new state. The form test fills fields, attaches photos through faked picker results and calls
 * submitExpecting repeatedly, each time waiting for a specific toast; the order of those calls
 * decides which validation rule is reached. The last test rotates the form while a photo upload
 * may still be running and expects the uploaded state on the rebuilt screen.
 */
package com.chat.uikit.realname;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import databinding.ActivityRealNameBinding;
import databinding.ActivityRealNameSubmitBinding;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Real-name verification: the status screen, and the form with its checks and two uploaded ID photos. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends ServerTest {

    private static ActivityRealNameBinding status() {
        Activity a = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        ActivityRealNameBinding b = ActivityRealNameBinding.bind(root(a));
        // The title is empty until the status has loaded, so this waits for it to be filled.
        waitFor(() -> b.statusTitleTv.length() > 0);
        return b;
    }

    private static void pick(Activity form, View photo, File file) {
        photo.performClick();
        // Answers the picker that the photo view started with RESULT_OK and a file Uri, the same
        // way for the front and back photos.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void submitExpecting(ActivityRealNameSubmitBinding b, String id, String birth, String toast) {
        b.idCardEt.setText(id);
        b.birthDateTv.setText(birth);
        b.submitBtn.performClick();
        // Waits for an exact toast text. Each call in the test expects a different text from the
        // call before, so an earlier toast cannot satisfy the wait.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void approvedUserSeesNameAndNoButton() {
        login("alice", "alice123");
        ActivityRealNameBinding b = status();
        assertEquals("已完成实名认证", b.statusTitleTv.getText().toString());
        assertEquals("姓名： 李爱丽", b.nameTv.getText().toString());
        assertEquals(View.GONE, b.submitBtn.getVisibility());
    }

    @Test
    public void formChecksTheIdThenSubmitsWithTwoUploadedPhotosAndTurnsPending() throws Exception {
        login("bob", "bob123");
        ActivityRealNameBinding b = status();
        assertEquals("未实名认证", b.statusTitleTv.getText().toString());
        b.submitBtn.performClick();
        // The status binding's root context is the status activity, and the activity it started
        // next is the form.
        Activity form = next((Activity) b.getRoot().getContext());
        ActivityRealNameSubmitBinding f = ActivityRealNameSubmitBinding.bind(root(form));

        // Camera permission is granted before any photo is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File photo = new File(form.getCacheDir(), "id.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4};
        Files.write(photo.toPath(), bytes);
        pick(form, f.frontPhotoIv, photo);
        waitFor(() -> f.frontPhotoHintTv.getText().toString().equals("已上传"));
        f.nameEt.setText("王小明");
        // With only the front photo attached, the submit is rejected as incomplete.
        submitExpecting(f, "11010519491231002X", "1949-12-31", "请填写完整信息并上传证件照片");
        pick(form, f.backPhotoIv, photo);
        waitFor(() -> f.backPhotoHintTv.getText().toString().equals("已上传"));

        // Only the last character differs from the number that is accepted later, and this number
        // is rejected as invalid.
        submitExpecting(f, "110105194912310021", "1949-12-31", "身份证号码不正确");
        // The birth date is digits 7 to 14 of the number, 19491231, so 1950-01-01 does not match.
        submitExpecting(f, "11010519491231002X", "1950-01-01", "出生日期与身份证号码不一致");
        // This number and date agree with each other, 2099-01-01, but the date is in the future
        // and is refused.
        submitExpecting(f, "110105209901010012", "2099-01-01", "出生日期不能晚于今天");
        // The valid pair passes, and the form finishes.
        submitExpecting(f, "11010519491231002X", "1949-12-31", "已提交，请等待审核");
        assertTrue(form.isFinishing());

        // Reads bob's record, keyed by uid u10002, directly from the store.
        JSONObject saved = server.store.data.getJSONObject("realname").getJSONObject("u10002");
        assertEquals("pending", saved.getString("status"));
        assertEquals("王小明", saved.getString("realName"));
        String front = saved.getString("frontImageUrl");
        assertTrue(front, front.startsWith("file/preview/realname/realname/u10002/front_"));
        // Fetches the front image at the server base URL plus the stored relative path and
        // compares it with the bytes written.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + front).build()).execute()) {
            assertArrayEquals(bytes, r.body().bytes());
        }
        // A new status screen now shows the pending title.
        assertEquals("审核中", status().statusTitleTv.getText().toString());
    }

    @Test
    public void photoStillUploadingWhenTheScreenTurnsShowsOnTheForm() throws Exception {
        login("bob", "bob123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<RealNameSubmitActivity> form = Robolectric.buildActivity(RealNameSubmitActivity.class).setup();
        File photo = new File(form.get().getCacheDir(), "id.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        pick(form.get(), ActivityRealNameSubmitBinding.bind(root(form.get())).frontPhotoIv, photo);
        // Builds a landscape configuration with width and height swapped and applies it through
        // the controller. After that, form.get() returns the activity as it stands after the
        // change, which is then bound again.
        Configuration land = new Configuration(form.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        land.screenWidthDp = land.screenHeightDp;
        land.screenHeightDp = form.get().getResources().getConfiguration().screenWidthDp;
        form.configurationChange(land);
        ActivityRealNameSubmitBinding f = ActivityRealNameSubmitBinding.bind(root(form.get()));
        // The upload started before the rotation must show as done on the rebuilt view.
        waitFor(() -> f.frontPhotoHintTv.getText().toString().equals("已上传"));
    }
}
