/*
 * Receives callbacks from the WeChat SDK for sharing and login authorisation. onCreate builds the
 * IWXAPI with the configured app id and hands it the launching intent. onNewIntent does the same
 * for intents delivered to an existing instance. The SDK then calls onResp. onResp shows a toast
 * chosen by result code and response type, then posts a StatusEvent through RxBus. The code is 18
 * on success, 54 on cancel, and 36 on denial or any other code. The three known results finish the
 * activity.
 */
package com.fendabex.android.invest.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.StatusEvent;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.ToastUtils;

/**
 * 微信登录与分享回调界面
 */

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private String logTag = WXEntryActivity.class.getSimpleName();
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument is the SDK's signature-check flag, passed here as false.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.accessor.getWechatAppId(), false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests started from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Logger.d(logTag, "success");
                if (type == 2) {
                    // 分享
                    ToastUtils.showSuccessTip(this, "分享成功");
                } else if (type == 1) {
                    // 微信登录回调
                    WeChatApi.getInstance(this).handleAuthResponse(resp);

                    ToastUtils.showSuccessTip(this, "授权成功");
                }
                // This event is posted for any response type, including types other than 1 and 2,
                // which show no toast.
                RxBus.getInstance().post(new StatusEvent(18));
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.d(logTag, "cancel");
                if (type == 2) {
                    // 分享
                    ToastUtils.showLong("分享取消");
                } else if (type == 1) {
                    // 微信登录回调
                    ToastUtils.showLong("授权取消");
                }
                RxBus.getInstance().post(new StatusEvent(54));
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Logger.d(logTag, "denied");
                if (type == 2) {
                    // 分享
                    ToastUtils.showErrorTip(this, "分享失败");
                } else if (type == 1) {
                    // 微信登录回调
                    ToastUtils.showErrorTip(this, "授权失败");
                }
                RxBus.getInstance().post(new StatusEvent(36));
                finish();
                break;
            default:
                // No toast is shown here, and unlike the cases above this branch does not call
                // finish.
                RxBus.getInstance().post(new StatusEvent(36));
                break;
        }
    }

}
