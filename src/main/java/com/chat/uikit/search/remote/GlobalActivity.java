/*
 * Runs a search on every text change. The list is cleared first; then, for a non-blank word, the
 * server's user search runs, and its answer produces user rows followed by rows for this device's
 * matching messages. Each row holds a channel id and type, and a tap opens ChatActivity on it,
 * with user rows pointing at that uid's personal channel (type 1). Local messages are searched
 * only after the user search succeeds, so a failed request shows its message and leaves the list
 * empty.
 */
package com.chat.uikit.search.remote;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.entity.UserInfoEntity;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.chat.search.SearchResultAdapter;
import com.test.demo2.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMsg;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiCallback;
import databinding.ExtrasListBinding;
import model.SearchResult;
import search.UserSearchService;

/** Search by a word: users from the server, then this device's messages; a row opens its chat. */
public class GlobalActivity extends WKBaseActivity<ExtrasListBinding> {
    private final SearchResultAdapter adapter = new SearchResultAdapter(new ArrayList<>());

    @Override
    protected ExtrasListBinding getViewBinding() {
        return ExtrasListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.search);
    }

    @Override
    protected void initView() {
        initAdapter(wkVBinding.recyclerView, adapter);
        wkVBinding.searchEt.setVisibility(View.VISIBLE);
        wkVBinding.emptyTv.setText(R.string.search_empty);
        adapter.setOnItemClickListener((a, view, position) -> {
            SearchResult row = adapter.getItem(position);
            startActivity(new Intent(this, ChatActivity.class).putExtra("channelId", row.channelId)
                    .putExtra("channelType", row.channelType));
        });
        wkVBinding.searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing spaces are trimmed, so a word made only of spaces counts as
                // empty and just clears the list.
                search(s.toString().trim());
            }
        });
    }

    private void search(String keyword) {
        show(new ArrayList<>(), "");
        if (keyword.isEmpty()) return;
        UserSearchService.getInstance().searchUsers(keyword, new ApiCallback<List<UserInfoEntity>>() {
            @Override
            public void onSuccess(List<UserInfoEntity> users) {
                // Replies can arrive out of order while the user types, so a reply whose word no
                // longer matches the field is dropped; for example, the answer for "an" is ignored
                // once the field reads "ann".
                if (!keyword.equals(wkVBinding.searchEt.getText().toString().trim())) return;
                List<SearchResult> rows = new ArrayList<>();
                for (UserInfoEntity u : users) {
                    // A user without a name is listed by uid.
                    rows.add(new SearchResult(getString(R.string.search_user, TextUtils.isEmpty(u.name) ? u.uid : u.name, u.short_no), u.uid, (byte) 1));
                }
                for (WKMsg msg : WKIM.getInstance().getMsgManager().searchWithKeyword(keyword)) {
                    WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(msg.channelID, msg.channelType);
                    // When the channel is not stored or has no name, the message's row shows its
                    // channel id.
                    String name = channel == null || TextUtils.isEmpty(channel.channelName) ? msg.channelID : channel.channelName;
                    rows.add(new SearchResult(getString(R.string.search_msg, name, msg.baseContentMsgModel.getDisplayContent()), msg.channelID, msg.channelType));
                }
                show(rows, keyword);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void show(List<SearchResult> rows, String keyword) {
        adapter.setList(rows);
        // The empty text shows only when a searched word found no rows, never for the blank field
        // at start.
        wkVBinding.emptyTv.setVisibility(rows.isEmpty() && !keyword.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
