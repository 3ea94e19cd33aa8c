/*
 * Shows an about screen with the app version and four tappable rows. Three rows open
 * TBSWebViewActivity with type 0 and a URL from AppConstants. The fourth copies a fixed text to
 * the clipboard and launches another app's launcher activity, or shows a toast when WeChatApi
 * reports that app is not installed. onCreate sets the title and back navigation, then onLoadError
 * binds the views of the layout from getLayoutId.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;
import com.fendabex.android.invest.util.AppUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.wxapi.WeChatApi;

public class AboutAppActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.about_mi));
        showBackNavigation();
        onLoadError();
    }

    /**
     * Fills the version label from AppUtils.getVersionName, prefixed with a fixed label, and
     * routes all four rows to this activity's onClick. It expects the views of activity_about_us
     * to exist.
     */
    public void onLoadError() {
        ((TextView) findViewById(R.id.version_name)).setText("当前版本：V" + AppUtils.getVersionName());
        findViewById(R.id.weixin_layout).setOnClickListener(this);
        findViewById(R.id.guide_layout).setOnClickListener(this);
        findViewById(R.id.security_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each web row builds its own Bundle with the same "type" and "url" keys, so only the URL
        // constant differs between the three cases.
        switch (view.getId()) {
            case R.id.about_layout:
                Intent about = new Intent(this, TBSWebViewActivity.class);
                Bundle weburl = new Bundle();
                weburl.putInt("type", 0);
                weburl.putString("url", AppConstants.ABOUT_URL);
                about.putExtras(weburl);
                startActivity(about);

                break;
            case R.id.guide_layout:
                Intent guide = new Intent(this, TBSWebViewActivity.class);
                Bundle weburl1 = new Bundle();
                weburl1.putInt("type", 0);
                weburl1.putString("url", AppConstants.GUIDE_URL);
                guide.putExtras(weburl1);
                startActivity(guide);

                break;
            case R.id.security_layout:
                Intent security = new Intent(this, TBSWebViewActivity.class);
                Bundle weburl2 = new Bundle();
                weburl2.putInt("type", 0);
                weburl2.putString("url", AppConstants.SECURITY_URL);
                security.putExtras(weburl2);
                startActivity(security);
                break;
            case R.id.weixin_layout:
                WeChatApi weChatApi = WeChatApi.getInstance(this);
                // The launch is attempted only when WeChatApi.isWXAppInstalled returns true, so
                // startActivity is never called with the explicit component when the check fails.
                if (weChatApi.isWXAppInstalled()) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The text goes on the clipboard before the other app opens, so it is already
                    // there once that app is in front.
                    clipboard.setText("示例理财");
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // FLAG_ACTIVITY_NEW_TASK starts the target in its own task instead of on this
                    // activity's back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } else {
                    ToastUtils.showShort("咋啦，微信都没有安装？");
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }
}
