package com.fendabex.android.invest.ui.common.base.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.github.mzule.activityrouter.router.Routers;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.ShareApi;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.util.AppUtils;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.NetworkUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.BankInfo;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.dialog.LoadingDialog;
import com.fendabex.android.invest.ui.common.dialog.ShareDialog;
import com.fendabex.android.invest.wxapi.SquareJpegCompressor;

/**
 * - H5展示的网页
 */
public class BasicWebActivity extends BaseActivity {
    private String url;
    private WebView webView;
    private ProgressBar progressBar;
    private boolean withHeaders;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // url is assigned inside the condition, and getPageUrl only runs when an intent exists; a
        // blank result finishes before any WebView setup.
        if (getIntent() == null || StringUtils.isBlank(url = getPageUrl())) {
            ToastUtils.showShort(getString(R.string.load_error));
            finish();
        } else {
            // Request headers are sent by default unless the intent turns them off.
            withHeaders = getIntent().getBooleanExtra(IntentHelper.getBoolIdName(), true);
            initWebView();
        }
    }

    /**
     * 要打开的页面；子类可从其他参数取得
     */
    protected String getPageUrl() {
        return getIntent().getStringExtra(IntentHelper.getDataIdName());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        showBackNavigation();
        // The text back button walks back through the WebView history first and closes only when
        // there is none.
        setLeftButton("返回", v -> {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);   //支持缩放
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setSaveFormData(false);//不保存表单数据
        settings.setJavaScriptCanOpenWindowsAutomatically(true);  //允许JS自动打开窗口
        settings.setDisplayZoomControls(false);     //不显示缩放条
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);//启用JS
        settings.setDefaultTextEncodingName("gb2312"); //设置编码格式
        settings.setDomStorageEnabled(true);// 增加本地存储
        settings.setAppCacheEnabled(true);
        settings.setUserAgentString(AppConstants.USER_AGENT);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebViewClient(new WebViewClient() { // 处理https证书错误
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // This client replaces the one set just before, since a WebView keeps only its last
        // WebViewClient.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.startsWith("ymhd://app")) {//内部地址
                    if (!url.startsWith("ymhd://app/api/personCenter/growth")) {//排除特殊页
                        Routers.open(getApplication(), Uri.parse(url));
                        webView.stopLoading();
                        finish(); //关闭
                    }
                } else if (!onPageStart(url)) { // 如果不是android自定义协议，也不是子类认出的地址，正常处理
                    // When onPageStart returns true, the base handling is skipped because the
                    // subclass has taken over the address.
                    super.onPageStarted(view, url, favicon);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() { //加载进度处理
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title from the intent wins over the page title. Both are applied only when the
                // initially loaded url belongs to the site's host, not the page now shown.
                String centerTitle = getIntent().getStringExtra(IntentHelper.getTitleIdName());
                if (StringUtils.isNotBlank(centerTitle)) { //优先使用留个之前的titile
                    if (NetworkUtils.isOwnHostUrl(url)) { //只对域名下的网站进行重写
                        setCenterTitle(centerTitle);
                    }
                } else {
                    if (NetworkUtils.isOwnHostUrl(url)) {
                        setCenterTitle(title);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at exactly 100 and shown with the current value at any other
                // value.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
        loadPage(webView, url);
        webView.addJavascriptInterface(new WebJsBridge(this), "JSCallAndroidShare");
    }

    /**
     * 页面开始加载一个地址时调用；子类认出（如支付完成的返回地址）并已处理时返回 true
     */
    protected boolean onPageStart(String url) {
        return false;
    }

    /**
     * 加载页面，本站地址按需带上请求头；子类可改为加载其他内容
     */
    protected void loadPage(WebView webView, String url) {
        // Headers from NetworkUtils are attached only to own-host addresses, so they are never
        // sent to third-party pages.
        if (withHeaders && NetworkUtils.isOwnHostUrl(url)) {
            webView.loadUrl(url, NetworkUtils.getHeaders());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every WebView cookie in the app, not just this page's, when any of these screens
        // is destroyed.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        if (webView != null) {
            // The WebView is detached from its parent before destroy; destroy is wrapped so that
            // an error there is only logged.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.clearCache(true);
            //销毁 WebView 里的数据缓存
            getApplication().deleteDatabase("webview.db");
            getApplication().deleteDatabase("webviewCache.db");
            try {
                webView.destroy();
            } catch (Throwable e) {
                Logger.d(this.getClass().getName(), e.toString());
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();//返回上一页面
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h5_web_layout;
    }

    /**
     * Methods marked JavascriptInterface run when page script calls them on the JSCallAndroidShare
     * object, on the WebView's JavaScript thread.
     */
    public class WebJsBridge {
        Context context;

        WebJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openBankApp(String bankObject) {
            if (StringUtils.isNotBlank(bankObject)) {
                // Expects a JSON object that maps to BankInfo; getBankAppAwakeUrl is used as an
                // app package name. Malformed JSON throws from Gson.
                BankInfo bankInfo = new Gson().fromJson(bankObject, BankInfo.class);
                if (bankInfo != null) {
                    Intent intent;
                    if (AppUtils.isAppInstalled(context, bankInfo.getBankAppAwakeUrl())) {
                        intent = context.getPackageManager().getLaunchIntentForPackage(bankInfo.getBankAppAwakeUrl());
                    } else {
                        Uri uri = Uri.parse("market://details?id=" + bankInfo.getBankAppAwakeUrl());
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    // Starts the app if it is installed, or otherwise the market page, and only if
                    // some activity can handle the intent, so nothing happens when neither
                    // resolves.
                    if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }
            }

        }

        @JavascriptInterface
        public void showToast(String content) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void shareFriends(String imageUrl, final String title, final String description, final String url) {
            // The share is dropped with a toast only when all four values are blank; any one
            // present is enough to continue.
            if (StringUtils.isBlank(title) && StringUtils.isBlank(description) && StringUtils.isBlank(imageUrl) && StringUtils.isBlank(url)) {
                ToastUtils.showShort("未获取到分享信息");
                return;
            }
            final LoadingDialog loadingDialog = new LoadingDialog();
            ShareApi.prefetchImage(BasicWebActivity.this, imageUrl, new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(final Bitmap bitmap) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = webpage;
                    msg.title = title;
                    msg.description = description;
                    if (bitmap != null) {
                        // The thumbnail is scaled to 150×150 before JPEG compression; with no
                        // bitmap the message has no thumbnail.
                        msg.thumbData = SquareJpegCompressor.compressToJpeg(Bitmap.createScaledBitmap(bitmap, 150, 150, true), true);
                    }
                    final ShareDialog shareDialog = ShareDialog.newInstance(msg);
                    shareDialog.show(getSupportFragmentManager());
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    loadingDialog.dismiss();
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = webpage;
                    msg.title = title;
                    msg.description = description;
                    final ShareDialog shareDialog = ShareDialog.newInstance(msg);
                    shareDialog.show(getSupportFragmentManager());
                }

            });
        }

    }

}
