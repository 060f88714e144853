/*
 * Shows the live rooms fetched from LiveRoomRepository in a vertical list and opens
 * LiveRoomActivity for a tapped room. initView wires the adapter and pull-to-refresh, then loads
 * once, and every later refresh calls the same loadRooms. loadRooms shows the loading view and
 * hides the empty view before the request. Either reply hides loading and ends the refresh
 * animation.
 */
package com.chat.uikit.live;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.LiveRoomListAdapter;
import entity.LiveRoom;
import app.network.ApiCallback;
import app.live.LiveRoomRepository;

import ui.ToastHelper;

import com.chat.base.base.WKBaseActivity;

import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import databinding.LiveListBinding;

import res.StringRes;

public class LiveListActivity extends WKBaseActivity<LiveListBinding> {

    private LiveRoomListAdapter adapter;

    @Override
    protected LiveListBinding getViewBinding() {
        return LiveListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // A tap on a row reaches openRoom through this callback with the tapped room.
        adapter = new LiveRoomListAdapter(room -> openRoom(room));
        wkVBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        wkVBinding.recyclerView.setAdapter(adapter);
        // Only pull-to-refresh is enabled. The whole list comes from one fetch, so there is no
        // paging.
        wkVBinding.refreshLayout.setEnableLoadMore(false);
        wkVBinding.refreshLayout.setOnRefreshListener(e -> onRefresh(e));
        loadRooms();
    }

    @Override
    protected void setTitle(TextView textView) {
        textView.setText(StringRes.live_list_title);
    }

    private void onRefresh(RefreshLayout event) {
        loadRooms();
    }

    private void loadRooms() {
        // Loading is shown and the empty view hidden up front, so a refresh never shows a stale
        // empty message under the spinner.
        wkVBinding.loadingView.setVisibility(View.VISIBLE);
        wkVBinding.emptyView.setVisibility(View.GONE);
        LiveRoomRepository.getSharedInstance().fetchRoomList(new ApiCallback<List<LiveRoom>>() {
            @Override
            public void onSuccess(List<LiveRoom> data) {
                wkVBinding.loadingView.setVisibility(View.GONE);
                wkVBinding.refreshLayout.finishRefresh();
                // The reply goes to the adapter before the empty check, so a null or empty list
                // also reaches setList.
                adapter.setList(data);
                if (data == null || data.isEmpty()) {
                    wkVBinding.emptyView.setVisibility(View.VISIBLE);
                    wkVBinding.emptyView.setText(StringRes.live_list_empty);
                } else {
                    wkVBinding.emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int code, String message) {
                wkVBinding.loadingView.setVisibility(View.GONE);
                wkVBinding.refreshLayout.finishRefresh();
                // A failure keeps the rows already shown and only toasts the server message. The
                // empty view stays hidden.
                ToastHelper.getInstance().show(message);
            }
        });
    }

    private void openRoom(LiveRoom room) {
        Intent intent = new Intent(this, LiveRoomActivity.class);
        // The id travels under the key that LiveRoomActivity.initView reads, the same key
        // LiveRoomActivity.start uses.
        intent.putExtra("live_room_id", room.id);
        startActivity(intent);
    }
}
