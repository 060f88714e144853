package com.chat.uikit.contacts;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.entity.UserInfoEntity;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiCallback;
import databinding.ActChooseContactsBinding;
import res.StringRes;

/** Picks one of the user's contacts; the result carries its uid (extra "uid"). */
public class ChooseContactsActivity extends WKBaseActivity<ActChooseContactsBinding> {
    private final List<UserInfoEntity> contacts = new ArrayList<>();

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
        wkVBinding.listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("uid", contacts.get(position).uid));
            finish();
        });
        ContactsModel.getInstance().getContacts(new ApiCallback<List<UserInfoEntity>>() {
            @Override
            public void onSuccess(List<UserInfoEntity> result) {
                contacts.addAll(result);
                List<String> names = new ArrayList<>();
                for (UserInfoEntity u : result) names.add(u.name == null || u.name.isEmpty() ? u.uid : u.name);
                wkVBinding.listView.setAdapter(new ArrayAdapter<>(ChooseContactsActivity.this, android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
