package com.chat.uikit.me;

import android.content.Intent;

import com.chat.base.base.WKBaseFragment;
import com.chat.base.config.AccountManager;
import com.chat.base.entity.UserInfoEntity;
import com.chat.uikit.wallet.WalletActivity;
import com.test.demo2.R;

import databinding.FragmentMeBinding;

/** The home's "me" tab: the signed-in user. */
public class MeFragment extends WKBaseFragment<FragmentMeBinding> {

    @Override
    protected FragmentMeBinding getViewBinding() {
        return FragmentMeBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        wkVBinding.walletTv.setOnClickListener(v -> startActivity(new Intent(getActivity(), WalletActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfoEntity user = AccountManager.getInstance().getUserInfo();
        wkVBinding.nameTv.setText(user.name);
        wkVBinding.shortNoTv.setText(getString(R.string.short_no_format, user.short_no));
    }
}
