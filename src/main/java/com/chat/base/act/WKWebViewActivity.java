/*
 * Opens the URL from the intent extra "url" in the binding's web view. The progress bar follows
 * the load, and the page title is copied into the title bar's text view, which the base class
 * hands over through setTitle.
 */
package com.chat.base.act;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;

import ui.binding.ProgressWebBinding;

/** A web page (extra "url") with a loading bar; its title becomes the screen's title. */
public class WKWebViewActivity extends WKBaseActivity<ProgressWebBinding> {
    private TextView titleTv;

    @Override
    protected ProgressWebBinding getViewBinding() {
        return ProgressWebBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        // Kept because the base class calls this before initView, so the chrome client can set the
        // title later.
        this.titleTv = titleTv;
    }

    @Override
    protected void initView() {
        // A WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        wkVBinding.webView.setWebViewClient(new WebViewClient());
        wkVBinding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                wkVBinding.progressBar.setProgress(newProgress);
                // Hidden once loading reaches 100, and shown again when a new load reports less.
                wkVBinding.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleTv.setText(title);
            }
        });
        wkVBinding.webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (wkVBinding.webView.canGoBack()) wkVBinding.webView.goBack();
        else super.onBackPressed();
    }
}
