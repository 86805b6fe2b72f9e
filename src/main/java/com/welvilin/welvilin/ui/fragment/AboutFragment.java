/*
 * Shows the about screen. A version line joins a fixed label with the app's version name, and a
 * web view loads a license page with JavaScript enabled. Links tapped inside the page stay in that
 * web view.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cm.iot.shareframe.commons.util.system.SystemInfoUtil;
import com.welvilin.welvilin.R;

public class AboutFragment extends BaseFragment {
    private TextView mTvVersionDesc;
    private WebView mWvLicense;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_about;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
        // The action bar title is set first, then the views are filled.
        initActionbar("关于蛋蛋");
        initFields();
    }

    void initFields() {
        mTvVersionDesc = (TextView) findById(R.id.tvVersionDesc);
        String versionDesc = "蛋蛋 iPusher";
        // The version name is appended straight after the label, with no separator between them.
        versionDesc += SystemInfoUtil.getVersionName(getContext());
        mTvVersionDesc.setText(versionDesc);

        mWvLicense = (WebView) findById(R.id.wvLicense);
        mWvLicense.getSettings().setJavaScriptEnabled(true);
        // Loading the URL in the same view and returning true keeps link taps inside this WebView
        // instead of handing them to another app.
        mWvLicense.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWvLicense.loadUrl("http://www.docs.example:9999/doc.html");
        // Focus is requested so the web view can take key input.
        mWvLicense.requestFocus();
    }
}
