package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chat.base.config.ApiConfig;
import com.test.demo2.R;

import utils.DensityUtils;

/**
 * A channel's round avatar, loaded from the server (a user's or a group's), with a badge
 * below it (a role, hidden by default) and a status dot at its corner (hidden by default).
 */
public class AvatarView extends FrameLayout {
    public final ImageView ivAvatar;
    public final TextView badgeTv;
    public final View statusView;
    /** The corners' radius in px; -1 draws a circle. */
    private int radiusPx = -1;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivAvatar = new ImageView(context);
        ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(ivAvatar, new LayoutParams(DensityUtils.dp(40), DensityUtils.dp(40), Gravity.CENTER));
        badgeTv = new TextView(context);
        badgeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badgeTv.setPadding(DensityUtils.dp(4), 0, DensityUtils.dp(4), 0);
        badgeTv.setVisibility(GONE);
        addView(badgeTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        statusView = new View(context);
        statusView.setBackgroundResource(R.drawable.dot);
        statusView.setVisibility(GONE);
        addView(statusView, new LayoutParams(DensityUtils.dp(10), DensityUtils.dp(10), Gravity.TOP | Gravity.END));
    }

    /** The avatar's side, in dp. */
    public void setSize(float sizeDp) {
        LayoutParams params = (LayoutParams) ivAvatar.getLayoutParams();
        params.width = params.height = DensityUtils.dp(sizeDp);
        ivAvatar.setLayoutParams(params);
    }

    /** The avatar's side and its corners' radius, in dp. */
    public void setSize(float sizeDp, float radiusDp) {
        setSize(sizeDp);
        radiusPx = DensityUtils.dp(radiusDp);
    }

    /** The avatar's side, a dimension resource. */
    public void setSizeDimen(int dimenRes) {
        LayoutParams params = (LayoutParams) ivAvatar.getLayoutParams();
        params.width = params.height = getResources().getDimensionPixelSize(dimenRes);
        ivAvatar.setLayoutParams(params);
    }

    public void showAvatar(String channelId, byte channelType) {
        showAvatar(channelId, channelType, null);
    }

    /** Loads the channel's avatar (type 2: a group, else a user); a new cacheKey loads it afresh. */
    public void showAvatar(String channelId, byte channelType, String cacheKey) {
        String url = channelType == 2 ? ApiConfig.getBaseUrl() + "groups/" + channelId + "/avatar" : ApiConfig.getAvatarUrl(channelId);
        if (!TextUtils.isEmpty(cacheKey)) url += "?key=" + cacheKey;
        RequestBuilder<Drawable> request = Glide.with(this).load(url).placeholder(R.drawable.ic_default);
        (radiusPx < 0 ? request.circleCrop() : request.transform(new CenterCrop(), new RoundedCorners(radiusPx))).into(ivAvatar);
    }
}
