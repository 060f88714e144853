/*
 * Lists the user's favorites from FavoriteModel and lets each one be deleted after a confirmation
 * dialog. Each load replaces the adapter's list and shows the empty text for an empty result. A
 * successful delete runs initData again, so the list is reloaded from the server rather than
 * changed in place.
 */
package com.chat.uikit.favorite;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.favorite.entity.Favorite;
import com.test.demo2.R;

import java.util.List;

import app.network.ApiCallback;
import databinding.ExtrasListBinding;
import favorite.FavoriteAdapter;
import ui.DialogManager;

/** The messages the user saved, newest first; each can be deleted. */
public class FavoriteListActivity extends WKBaseActivity<ExtrasListBinding> {
    private final FavoriteAdapter adapter = new FavoriteAdapter();

    @Override
    protected ExtrasListBinding getViewBinding() {
        return ExtrasListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.favorite);
    }

    @Override
    protected void initView() {
        initAdapter(wkVBinding.recyclerView, adapter);
        wkVBinding.emptyTv.setText(R.string.favorite_empty);
        adapter.setListener((favorite, position) -> DialogManager.getInstance().showDialog(this, "",
                getString(R.string.favorite_delete_confirm), true, "", "", 0, 0, which -> {
                    // A which of 1 counts as confirmation; any other value leaves the favorite in
                    // place.
                    if (which == 1) FavoriteModel.getInstance().delete(favorite.id, new ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            initData();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            showToast(msg);
                        }
                    });
                }));
    }

    @Override
    protected void initData() {
        FavoriteModel.getInstance().list(new ApiCallback<List<Favorite>>() {
            @Override
            public void onSuccess(List<Favorite> result) {
                adapter.setList(result);
                // The empty text is hidden as soon as one favorite arrives.
                wkVBinding.emptyTv.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
