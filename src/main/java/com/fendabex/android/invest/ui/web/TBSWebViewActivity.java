/*
 * Opens the page in the "url" extra and also exposes a JavaScript bridge named JSCallAndroidPop,
 * through which the page ends this screen with a result for its caller.
 */
package com.fendabex.android.invest.ui.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.CustomerPopProcess;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.util.StringUtils;

/**
 * - 按 "url" 参数打开的网页，与 BasicWebActivity 相同。
 * 首页弹窗打开的页面（startActivityForResult）办完后调用 JSCallAndroidPop.finishPopProcess(下一弹窗的 JSON)，
 * 结果放在 "haveData"、"returnData" 中交回；JSON 为空时 haveData 为 false。
 */
public class TBSWebViewActivity extends BasicWebActivity {

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void loadPage(WebView webView, String url) {
        // Registered before the page loads, so scripts on that page can reach the bridge.
        webView.addJavascriptInterface(new PopProcessBridge(), "JSCallAndroidPop");
        super.loadPage(webView, url);
    }

    public class PopProcessBridge {

        @JavascriptInterface
        public void finishPopProcess(String returnData) {
            // Blank input yields no model and haveData false; otherwise the JSON is parsed into
            // CustomerPopProcess through the shared Gson instance.
            CustomerPopProcess model = StringUtils.isBlank(returnData) ? null
                    : AppConstants.GSON.fromJson(returnData, CustomerPopProcess.class);
            Intent data = new Intent();
            data.putExtra("haveData", model != null);
            data.putExtra("returnData", model);
            // The bridge method is called off the UI thread, so setResult and finish are posted to
            // it.
            runOnUiThread(() -> {
                setResult(RESULT_OK, data);
                finish();
            });
        }
    }
}
