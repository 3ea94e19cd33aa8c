/*
 * Shows a payment page in a WebView and hands off to native screens depending on the URLs the page
 * starts to load. onCreate checks the intent for an order id or order number, then onLoadError
 * sets up the WebView, its clients and the back button, and loads HTML passed in the intent. The
 * WebViewClient checks every page start. Completion URLs open TransferSuccessActivity with orderId
 * and close this screen, and the reset-password URL opens the native reset screen. onDestroy takes
 * the WebView apart before the activity goes away.
 */
package com.fendabex.android.invest.ui.transfer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.ui.common.activity.PaymentResetPasswdActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.ActivityUtils;
import com.fendabex.android.invest.util.Logger;

public class PaymentWebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Order id from the intent. It is -1 when that extra is absent, and then orderNumber must be
     * present. It is forwarded as the "OrderId" extra when payment completes.
     */
    private int orderId;
    private String orderNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.h5_web_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            finish();
            return;
        }

        // 订单 id 和订单号都没有时无法继续
        orderId = getIntent().getIntExtra(IntentHelper.getKeyIdName(), -1);
        // -1 is the default returned when the int extra is missing, so the string extra is read
        // only in that case.
        if (orderId == -1) {
            orderNumber = getIntent().getStringExtra(IntentHelper.getStringIdName());
            if (orderNumber == null) {
                finish();
                return;
            }
        }

        // Must run before the margin change below, because webView is only assigned inside
        // onLoadError; swapping the two would dereference null.
        onLoadError();

        ActivityUtils.attach(this);
        ((LinearLayout.LayoutParams) webView.getLayoutParams()).bottomMargin = getNavigationBarHeight(this);
        webView.requestLayout();
    }

    @TargetApi(16)
    private void enableUniversalAccess(WebSettings settings) {
        settings.setAllowUniversalAccessFromFileURLs(true);
    }


    @SuppressLint("SetJavaScriptEnabled")

    private void onLoadError() {
        showBackNavigation();
        // The toolbar back button first steps back through the WebView's history and closes the
        // screen only when no earlier page is left, the same as onBackPressed.
        setLeftButton("返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);


        WebSettings s = webView.getSettings();

        s.setJavaScriptEnabled(true);
        s.setSupportZoom(true);
        s.setAllowFileAccess(false);
        s.setDomStorageEnabled(true);

        s.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //android 5.0以上默认不支持Mixed Content
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        s.setSaveFormData(false);

        s.setJavaScriptCanOpenWindowsAutomatically(true);

        //不显示webview缩放按钮
        s.setDisplayZoomControls(false);
        //设置webview铺满屏幕
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setJavaScriptEnabled(true);
        s.setDefaultTextEncodingName("gb2312");

        // Clearing cache and history before the load means back navigation starts from this
        // payment page.
        webView.clearCache(true);
        webView.clearHistory();

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d(getClass().getName(), "url:" + url);
                // Checked in order, and the first match wins. A URL containing /checkout/completed
                // goes to the result screen. One ending in /JxbPay/ResetPayPassword opens the
                // native reset screen and halts this load. A fendabex URL under apiBaseUrl, or any
                // fendabex URL while the current page is on the main site, also counts as
                // finished. Only other URLs reach the default handling.
                if (url.contains("/checkout/completed")) {

                    Intent intent = new Intent(PaymentWebActivity.this, TransferSuccessActivity.class);
                    intent.putExtra("OrderId", orderId);
                    startActivityWithTransition(TransitionType.PUSH_BOTTOM, intent);
                    // finish() after starting the result screen removes the payment page from the
                    // back stack, so back from the result does not return to it.
                    finish();
                } else if (url.endsWith("/JxbPay/ResetPayPassword")) {
                    //跳转到本地重置密码界面
                    startActivity(new Intent(PaymentWebActivity.this, PaymentResetPasswdActivity.class));
                    // Unlike the completion branches, the activity stays open, so the user comes
                    // back to the payment page after resetting.
                    webView.stopLoading();//停止加载url

                } else if (url.contains("fendabex") && (url.startsWith(AppConstants.apiBaseUrl)
                    || webView.getUrl().startsWith("https://www.fendabex.com"))) {
                    Intent intent = new Intent(PaymentWebActivity.this, TransferSuccessActivity.class);
                    intent.putExtra("OrderId", orderId);
                    startActivityWithTransition(TransitionType.PUSH_BOTTOM, intent);
                    finish();
                } else {
                    super.onPageStarted(view, url, favicon);
                }

            }

            @Override//证书有误时不加载页面
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                setCenterTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress runs from 0 to 100. Any value below 100 shows the bar again, so each
                // new navigation makes it reappear.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值

                }
            }

        });


        // The page arrives as an HTML string in the data extra rather than as a URL. Every
        // navigation it triggers afterwards passes through onPageStarted above.
        String data = getIntent().getStringExtra(IntentHelper.getDataIdName());
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        if (webView != null) {
            // The WebView is detached from its parent before being destroyed, so the view tree no
            // longer holds it.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            // Loading about:blank after JavaScript is switched off replaces the payment page, so
            // its scripts stop running.
            webView.loadUrl("about:blank");

            webView.removeAllViews();
            webView.clearCache(true);
            // The WebView database files are removed from app storage as part of the teardown,
            // together with the cache cleared above.
            getApplication().deleteDatabase("webview.db");
            getApplication().deleteDatabase("webviewCache.db");

            // destroy() is wrapped so that a failure there is only logged and does not break the
            // finishing activity.
            try {
                webView.destroy();
            } catch (Throwable ex) {
                Logger.d(this.getClass().getName(), ex.toString());
            }

        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }


}
