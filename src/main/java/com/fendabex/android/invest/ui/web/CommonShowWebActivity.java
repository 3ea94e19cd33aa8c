/*
 * Web screen whose page comes from the "content" extra and whose onPageStart hook watches for two
 * return addresses. When a URL starts with AppConstants.ORDER_TYPE or RETURN_URL it opens the
 * matching result screen, passes the order id along and closes itself; any other URL returns
 * false.
 */
package com.fendabex.android.invest.ui.web;

import android.content.Intent;
import android.webkit.WebView;

import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.mi.InvestResultActivity;
import com.fendabex.android.invest.ui.mine.activity.OpenAccountOrCreditResultActivity;
import com.fendabex.android.invest.ui.transfer.TransferSuccessActivity;

/**
 * - 展示 "content" 的网页：content_type 为 1 时 content 是网址，为 2 时是 HTML（如存管的表单页）
 * - 存管页回到支付完成地址（ORDER_TYPE）或充值返回地址（RETURN_URL）时，以 order_id、order_number 打开结果页：
 *   新品订单（带 real_money）到投资结果，转让订单到转让结果，充值到充值结果
 */
public class CommonShowWebActivity extends BasicWebActivity {

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("content");
    }

    @Override
    protected void loadPage(WebView webView, String content) {
        // Type 2 loads the string as HTML with apiBaseUrl as base, so relative links resolve
        // against it; any other value, including the default 1, goes to the base loader.
        if (getIntent().getIntExtra("content_type", 1) == 2) {
            webView.loadDataWithBaseURL(AppConstants.apiBaseUrl, content, "text/html", "utf-8", null);
        } else {
            super.loadPage(webView, content);
        }
    }

    @Override
    protected boolean onPageStart(String url) {
        Intent intent;
        if (url.startsWith(AppConstants.ORDER_TYPE)) {
            // Only the presence of real_money matters, not its value: present opens the investment
            // result, absent opens the transfer result.
            intent = new Intent(this, getIntent().hasExtra("real_money") ? InvestResultActivity.class : TransferSuccessActivity.class);
            intent.putExtra("OrderNumber", getIntent().getStringExtra("order_number"));
        } else if (url.startsWith(AppConstants.RETURN_URL)) {
            intent = new Intent(this, OpenAccountOrCreditResultActivity.class);
            // The type extra 1 is handed to the result screen, which gives it meaning.
            intent.putExtra(IntentHelper.getTypeIdName(), 1);
        } else {
            return false;
        }
        // Both result paths receive OrderId, which is -1 when the extra is missing.
        intent.putExtra("OrderId", getIntent().getIntExtra("order_id", -1));
        startActivityWithTransition(TransitionType.PUSH_BOTTOM, intent);
        finish();
        // Returns true after redirecting; other URLs return false above.
        return true;
    }
}
