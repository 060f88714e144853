/*
 * Runs each screen's setup in a fixed order: the subclass supplies the binding, then overridable
 * hooks fill the title bar and the rest of the screen. The title bar's right side shows only what
 * the hooks return: text when it is non-empty, an icon when the resource id is not 0, and a button
 * when its text is non-empty. Also gives subclasses a loading popup, a vertical list helper and
 * toasts.
 */
package com.chat.base.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.chat.base.views.LoadingPopup;
import com.test.demo2.R;

/**
 * Base screen: inflates the binding, runs initPresenter (which reads the intent), fills the title
 * bar that the layout includes (layout wk_title_bar), then runs initView, initListener and initData.
 */
public abstract class WKBaseActivity<VB extends ViewBinding> extends AppCompatActivity {
    protected VB wkVBinding;
    protected LoadingPopup loadingPopup;

    protected abstract VB getViewBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wkVBinding = getViewBinding();
        setContentView(wkVBinding.getRoot());
        // Made before initPresenter so every hook can show or dismiss it.
        loadingPopup = new LoadingPopup(this);
        initPresenter();
        initTitleBar();
        initView();
        initListener();
        initData();
    }

    private void initTitleBar() {
        TextView titleTv = findViewById(R.id.titleTv);
        // A layout without titleTv is treated as having no title bar, and all title hooks are
        // skipped. When titleTv exists, backIv, rightTv, rightIv, rightLayout and rightBtn are
        // looked up too and must be in the layout.
        if (titleTv == null) return;
        setTitle(titleTv);
        // The back arrow goes through onBackPressed, so a subclass override such as web history
        // back also applies.
        findViewById(R.id.backIv).setOnClickListener(v -> onBackPressed());
        TextView rightTv = findViewById(R.id.rightTv);
        String rightText = getRightTvText(rightTv);
        if (!TextUtils.isEmpty(rightText)) {
            rightTv.setText(rightText);
            rightTv.setVisibility(View.VISIBLE);
        }
        ImageView rightIv = findViewById(R.id.rightIv);
        int rightRes = getRightIvResourceId(rightIv);
        if (rightRes != 0) {
            rightIv.setImageResource(rightRes);
            rightIv.setVisibility(View.VISIBLE);
        }
        // This listener is set whatever the right side shows, so rightLayoutClick fires even when
        // neither text nor icon was given.
        findViewById(R.id.rightLayout).setOnClickListener(v -> rightLayoutClick());
        Button rightBtn = findViewById(R.id.rightBtn);
        String btnText = getRightBtnText(rightBtn);
        if (!TextUtils.isEmpty(btnText)) {
            rightBtn.setText(btnText);
            rightBtn.setVisibility(View.VISIBLE);
            // Only a button that is shown gets a listener.
            rightBtn.setOnClickListener(v -> rightButtonClick());
        }
    }

    protected void initPresenter() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    protected void setTitle(TextView titleTv) {
    }

    protected String getRightTvText(TextView rightTv) {
        return null;
    }

    protected int getRightIvResourceId(ImageView rightIv) {
        return 0;
    }

    protected String getRightBtnText(Button rightBtn) {
        return null;
    }

    protected void rightLayoutClick() {
    }

    protected void rightButtonClick() {
    }

    /** Shows the adapter's items as a vertical list. */
    protected void initAdapter(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    public void dismissLoading() {
        // Does nothing when the popup was never shown or is already closed.
        if (loadingPopup != null && loadingPopup.isShowing()) loadingPopup.dismiss();
    }

    public void showToast(String text) {
        // Null or empty text shows no toast.
        if (!TextUtils.isEmpty(text)) Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int textRes) {
        showToast(getString(textRes));
    }
}
