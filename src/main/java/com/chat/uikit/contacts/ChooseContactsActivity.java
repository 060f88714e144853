/*
 * Lists contacts in a ListView and returns the choice in one of two ways. Started normally it is
 * single choice: a tap sets an activity result with the uid and name, then finishes. Started
 * through choose, the request arrives in a static field that initPresenter takes and clears. With
 * multiple set, the list switches to multiple choice, and the title's right text hands the checked
 * contacts to the request's callback.
 */
package com.chat.uikit.contacts;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.entity.UserInfoEntity;
import com.chat.uikit.UIKitApplication;
import com.xinbida.wukongim.entity.WKChannel;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiCallback;
import contacts.ChooseContactsRequest;
import databinding.ActChooseContactsBinding;
import res.StringRes;

/**
 * Picks one of the user's contacts; the result carries its uid and name (extras "uid", "name").
 * Opened by the hook "choose_contacts" for a multiple ChooseContactsRequest, it picks several (up
 * to its maxCount, among its users when it names them), confirmed with the title's right text,
 * and hands them to the request's callback as WKChannels.
 */
public class ChooseContactsActivity extends WKBaseActivity<ActChooseContactsBinding> {
    /**
     * Handoff slot between choose and the new activity's initPresenter. It holds one request, so a
     * second choose before the first activity starts overwrites it.
     */
    private static ChooseContactsRequest pending;
    private final List<UserInfoEntity> contacts = new ArrayList<>();
    private ChooseContactsRequest request;

    /** The hook "choose_contacts": opens the picker for the request. */
    public static Object choose(Object argument) {
        pending = (ChooseContactsRequest) argument;
        Context context = UIKitApplication.getInstance();
        // Started from the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        context.startActivity(new Intent(context, ChooseContactsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return null;
    }

    private boolean multiple() {
        return request != null && request.multiple;
    }

    @Override
    protected void initPresenter() {
        // Taken once and cleared, so a later ordinary start does not reuse an old request; a null
        // request means single choice.
        request = pending;
        pending = null;
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        return multiple() ? getString(StringRes.choose_contacts_done) : null;
    }

    @Override
    protected void rightLayoutClick() {
        if (!multiple()) return;
        SparseBooleanArray checked = wkVBinding.listView.getCheckedItemPositions();
        List<WKChannel> picked = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            // List positions match contacts indices because the adapter is built from the same
            // result in the same order. Each pick becomes a channel of type 1.
            if (checked.get(i)) picked.add(new WKChannel(contacts.get(i).uid, (byte) 1));
        }
        request.callback.onResult(picked);
        finish();
    }

    @Override
    protected ActChooseContactsBinding getViewBinding() {
        return ActChooseContactsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.choose_contact);
    }

    @Override
    protected void initView() {
        wkVBinding.listView.setEmptyView(wkVBinding.emptyTv);
        if (multiple()) wkVBinding.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        wkVBinding.listView.setOnItemClickListener((parent, view, position, id) -> {
            if (multiple()) {
                // The click has already checked the row, so a count above maxCount means this tap
                // went one over and is undone. A negative maxCount means no limit; with maxCount
                // 3, the fourth tap is unchecked.
                if (request.maxCount >= 0 && wkVBinding.listView.getCheckedItemCount() > request.maxCount) {
                    wkVBinding.listView.setItemChecked(position, false);
                }
                return;
            }
            // The name is the shown text, which is the uid for a contact without a name.
            setResult(RESULT_OK, new Intent().putExtra("uid", contacts.get(position).uid)
                    .putExtra("name", (String) parent.getItemAtPosition(position)));
            finish();
        });
        ApiCallback<List<UserInfoEntity>> show = new ApiCallback<List<UserInfoEntity>>() {
            @Override
            public void onSuccess(List<UserInfoEntity> result) {
                contacts.addAll(result);
                List<String> names = new ArrayList<>();
                for (UserInfoEntity u : result) names.add(u.name == null || u.name.isEmpty() ? u.uid : u.name);
                wkVBinding.listView.setAdapter(new ArrayAdapter<>(ChooseContactsActivity.this,
                        multiple() ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        };
        // Users named by the request replace the server's contact list.
        if (request != null && request.users != null) show.onSuccess(request.users);
        else ContactsModel.getInstance().getContacts(show);
    }
}
