/*
 * Lists the user's sticker packages above the shop's packages, lets the user add a shop package,
 * and uploads one picked image as a custom sticker. reload fetches the two lists independently,
 * and fill rebuilds a list from scratch each time one arrives. Adding a package and saving an
 * uploaded sticker both end in a Reload callback, which calls reload so both lists show the
 * change. Every failure goes through Callback, which hides the loading popup and shows the
 * server's message.
 */
package com.chat.uikit.sticker;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.glide.ChooseMimeType;
import com.test.demo2.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.binding.StickerItemBinding;
import app.network.ApiCallback;
import app.sticker.StickerModel;
import app.sticker.StickerPackage;
import databinding.ActStickerShopBinding;
import picker.ImagePicker;
import picker.MediaItem;

/**
 * The sticker shop: the user's packages above the shop's (a tap adds one),
 * and the upload of a custom sticker into the user's custom package.
 */
public class StickerShopActivity extends WKBaseActivity<ActStickerShopBinding> {

    @Override
    protected ActStickerShopBinding getViewBinding() {
        return ActStickerShopBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.sticker);
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        return getString(R.string.sticker_upload);
    }

    @Override
    protected void rightLayoutClick() {
        ImagePicker.getInstance().pickImages(this, 1, false, ChooseMimeType.img, false, false, new ImagePicker.PickCallback() {
            @Override
            public void onResult(List<MediaItem> list) {
                // Only the first picked item's file path is uploaded; cancelling does nothing.
                upload(list.get(0).path);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void initData() {
        reload();
    }

    private void reload() {
        // getStickerCategories supplies the user's own packages here; an empty result shows the
        // empty text above the list.
        StickerModel.getInstance().getStickerCategories(new Callback<List<StickerPackage>>() {
            @Override
            public void onSuccess(List<StickerPackage> list) {
                wkVBinding.mineEmptyTv.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                fill(wkVBinding.mineList, list, true);
            }
        });
        StickerModel.getInstance().getStickerPackages(new Callback<List<StickerPackage>>() {
            @Override
            public void onSuccess(List<StickerPackage> list) {
                fill(wkVBinding.shopList, list, false);
            }
        });
    }

    private void fill(LinearLayout list, List<StickerPackage> packages, boolean mine) {
        // Old rows are removed first, so a reload replaces the list instead of appending
        // duplicates.
        list.removeAllViews();
        for (StickerPackage p : packages) {
            StickerItemBinding row = StickerItemBinding.inflate(getLayoutInflater(), list, true);
            // Rows in the user's list always read added; a shop row reads added only when its
            // added flag is 1, and add otherwise.
            int state = mine || p.added == 1 ? R.string.added : R.string.add;
            row.text.setText(getString(R.string.sticker_package_format, p.name, p.count, getString(state)));
            row.getRoot().setOnClickListener(v -> {
                // Only a shop row not yet added reacts to a tap; on success the Reload callback
                // refreshes both lists.
                if (!mine && p.added != 1) StickerModel.getInstance().getPackage(p.package_id, new Reload());
            });
        }
    }

    private void upload(String path) {
        // The popup stays up through upload and add; it is hidden in the add's onSuccess, in
        // onError, or in Callback.onFail.
        loadingPopup.show();
        StickerModel.getInstance().uploadSticker(path, new File(path).getName(), new StickerModel.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                BitmapFactory.Options size = new BitmapFactory.Options();
                // Decodes only the bounds, so outWidth and outHeight carry the image size without
                // loading its pixels.
                size.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, size);
                StickerModel.StickerItem item = new StickerModel.StickerItem(url, "image", size.outWidth, size.outHeight);
                // The uploaded URL becomes one image item added to the package named by the custom
                // sticker string; this Reload hides the popup and toasts before super.onSuccess
                // reloads both lists.
                StickerModel.getInstance().addStickers(getString(R.string.sticker_custom), Collections.singletonList(item), new Reload() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        loadingPopup.dismiss();
                        showToast(R.string.sticker_uploaded);
                        super.onSuccess(result);
                    }
                });
            }

            @Override
            public void onError() {
                loadingPopup.dismiss();
                showToast(R.string.sticker_upload_failed);
            }
        });
    }

    /** A call whose failure shows the server's message. */
    private abstract class Callback<T> implements ApiCallback<T> {
        @Override
        public void onFail(int code, String msg) {
            // Shared by the list loads and the adds, so it also hides the popup for calls that
            // never showed it.
            loadingPopup.dismiss();
            showToast(msg);
        }
    }

    /** A change of the user's packages: both lists load again. */
    private class Reload extends Callback<JSONObject> {
        @Override
        public void onSuccess(JSONObject result) {
            reload();
        }
    }
}
