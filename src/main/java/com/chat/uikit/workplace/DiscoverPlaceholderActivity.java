/*
 * Shows a fixed placeholder text under a title taken from the launching intent's
 * "discover_placeholder_title" extra, or a default title string when that extra gives none.
 */
package com.chat.uikit.workplace;

import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;

import r5.DiscoverPlaceholderBinding;

import z4.StringRes;

public class DiscoverPlaceholderActivity extends WKBaseActivity<DiscoverPlaceholderBinding> {

    @Override
    protected DiscoverPlaceholderBinding getViewBinding() {
        return DiscoverPlaceholderBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        wkVBinding.contentText.setText(StringRes.discover_placeholder_content);
    }

    @Override
    protected void setTitle(TextView titleTv) {
        String title = getIntent().getStringExtra("discover_placeholder_title");
        // A missing extra and an empty string are treated alike, so a caller passing "" still gets
        // the default title.
        if (title == null || title.isEmpty()) {
            title = getString(StringRes.discover_placeholder_title);
        }
        titleTv.setText(title);
    }

}
