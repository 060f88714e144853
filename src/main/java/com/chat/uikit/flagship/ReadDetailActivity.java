/*
 * Fetches the readers and non-readers of one message through FlagshipApi and shows them as one
 * flat list in SearchResultAdapter. Each group starts with a header row whose text includes the
 * group's size, followed by one row per user.
 */
package com.chat.uikit.flagship;

import android.text.TextUtils;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.entity.UserInfoEntity;
import com.chat.uikit.chat.search.SearchResultAdapter;
import com.test.demo2.R;

import java.util.ArrayList;
import java.util.List;

import api.FlagshipApi;
import app.network.ApiCallback;
import databinding.ExtrasListBinding;
import model.SearchResult;

/** Who read one of the user's messages, and who has not yet (extra message_id). */
public class ReadDetailActivity extends WKBaseActivity<ExtrasListBinding> {
    private final SearchResultAdapter adapter = new SearchResultAdapter(new ArrayList<>());

    @Override
    protected ExtrasListBinding getViewBinding() {
        return ExtrasListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.read_detail);
    }

    @Override
    protected void initView() {
        initAdapter(wkVBinding.recyclerView, adapter);
    }

    @Override
    protected void initData() {
        FlagshipApi.getInstance().fetchReaders(getIntent().getStringExtra("message_id"), new ApiCallback<FlagshipApi.Readers>() {
            @Override
            public void onSuccess(FlagshipApi.Readers result) {
                List<SearchResult> rows = new ArrayList<>();
                // Readers come first, then the unread group.
                add(rows, R.string.read_list_readers, result.readers);
                add(rows, R.string.read_list_unreads, result.unreads);
                adapter.setList(rows);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void add(List<SearchResult> rows, int title, List<UserInfoEntity> users) {
        // A header is a row with no uid and type 0. The title format receives the count, so for
        // three readers the header is formatted with 3.
        rows.add(new SearchResult(getString(title, users.size()), null, (byte) 0));
        for (UserInfoEntity user : users) {
            // A user without a name shows the uid; user rows carry type 1 and the uid.
            rows.add(new SearchResult(TextUtils.isEmpty(user.name) ? user.uid : user.name, user.uid, (byte) 1));
        }
    }
}
