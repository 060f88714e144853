package com.chat.scan;

import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.test.demo2.R;

import core.AppContextHolder;
import databinding.ActScanBinding;

/**
 * The scanner. Its camera is a device and is not rebuilt here: the screen shows the viewfinder
 * and its hint. The scan module turns itself on at the app's start (registerModule).
 */
public class WKScanActivity extends WKBaseActivity<ActScanBinding> {

    /** Turns on the "scan" module, which the workplace's scan entry asks for. */
    public static void registerModule() {
        AppContextHolder.getInstance().registerModule("scan");
    }

    @Override
    protected ActScanBinding getViewBinding() {
        return ActScanBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.scan);
    }
}
