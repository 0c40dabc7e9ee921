/*
 * Fragment that inflates a layout holding a WebView and, once the view is created, loads one fixed
 * remote page into it; title bar handling comes from BaseFragment.
 */
package com.zaltator.app.ui.fragments;

import android.webkit.WebView;

import com.zaltator.wristbandhrpro.R;

public class WebFragment extends BaseFragment {

    private WebView mWebView;
    @Override
    protected void onViewCreated()
    {
        super.onViewCreated();
        mWebView = findViewById(R.id.web_fragment_webView);
        mWebView.loadUrl("http://app.vendor.example/about/hr_pro_android.html");
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_webview;
    }
}
