/*
 * Fragment holding one WebView that shows HTML passed through loadHtml. The last HTML is kept in
 * html, so content given before the view exists, or before it is rebuilt, is loaded in
 * onCreateView.
 */
package com.fendabex.android.invest.ui.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;

/**
 * - 显示一段 HTML 的页签；视图建好之前传入的内容在建好时显示
 */
public class WebFragment extends BaseFragment {
    private WebView webView;
    private String html;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView) view.findViewById(R.id.web_view);
        if (html != null) {
            loadHtml(html);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that loadHtml only stores content while no view exists.
        webView = null;
    }

    public void loadHtml(String html) {
        this.html = html;
        if (webView != null) {
            // Using apiBaseUrl as base lets relative links in the HTML resolve against it.
            webView.loadDataWithBaseURL(AppConstants.apiBaseUrl, html, "text/html", "utf-8", null);
        }
    }
}
