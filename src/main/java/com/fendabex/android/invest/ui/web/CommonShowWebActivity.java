package com.fendabex.android.invest.ui.web;

import android.webkit.WebView;

import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;

/**
 * - 展示 "content" 的网页：content_type 为 1 时 content 是网址，为 2 时是 HTML（如存管的表单页）
 */
public class CommonShowWebActivity extends BasicWebActivity {

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("content");
    }

    @Override
    protected void loadPage(WebView webView, String content) {
        if (getIntent().getIntExtra("content_type", 1) == 2) {
            webView.loadDataWithBaseURL(AppConstants.apiBaseUrl, content, "text/html", "utf-8", null);
        } else {
            super.loadPage(webView, content);
        }
    }
}
