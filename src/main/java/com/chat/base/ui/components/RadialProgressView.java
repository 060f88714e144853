/*
 * An always-spinning ProgressBar whose side can be set in dp.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import utils.DensityUtils;

/** A spinning progress circle whose size is set in dp. */
public class RadialProgressView extends ProgressBar {
    public RadialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indeterminate, so it spins without any progress value being set.
        setIndeterminate(true);
    }

    public void setSize(int dp) {
        int px = DensityUtils.dp(dp);
        ViewGroup.LayoutParams params = getLayoutParams();
        // When the view has no layout params yet, new ones are made, so setSize works either way.
        if (params == null) params = new ViewGroup.LayoutParams(px, px);
        params.width = px;
        params.height = px;
        setLayoutParams(params);
    }
}
