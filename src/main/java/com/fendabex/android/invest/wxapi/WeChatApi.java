/*
 * A lazily created singleton wraps one IWXAPI registered under the configured app id. login stores
 * a callback and sends the auth request, and handleAuthResponse takes and clears that callback
 * before dispatching on the error code. Only one callback is held, so a second login before a
 * response replaces the first.
 */
package com.fendabex.android.invest.wxapi;

import android.content.Context;

import com.fendabex.android.invest.config.AppConfig;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信开放平台 SDK 的封装：检查微信客户端、发起授权登录，并把 WXEntryActivity 收到的授权结果交给发起方。
 * 与服务端接口 api.WeChatApi 不是一回事。
 */
public class WeChatApi {

    private static WeChatApi instance;

    private final IWXAPI wxApi;

    /**
     * 等待授权结果的回调，结果到达后即清空，所以一次授权只回调一次
     */
    private WeChatAuthCallback authCallback;

    public static synchronized WeChatApi getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new WeChatApi(context.getApplicationContext());
        }
        return instance;
    }

    private WeChatApi(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, AppConfig.accessor.getWechatAppId(), false);
        wxApi.registerApp(AppConfig.accessor.getWechatAppId());
    }

    public boolean isWXAppInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 已安装的微信版本是否支持授权登录
     */
    public boolean isSupportLogin() {
        return wxApi.getWXAppSupportAPI() >= Build.MIN_SDK_INT;
    }

    /**
     * 请求微信授权登录；结果由 WXEntryActivity 经 handleAuthResponse 交回
     */
    public void login(WeChatAuthCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Stored before sending; if sendReq returns false it is dropped and ERR_SENT_FAILED is
        // reported at once.
        authCallback = callback;
        if (!wxApi.sendReq(req)) {
            authCallback = null;
            callback.onFailure(BaseResp.ErrCode.ERR_SENT_FAILED);
        }
    }

    /**
     * 授权成功时回调微信返回的授权 code
     */
    public void handleAuthResponse(BaseResp resp) {
        WeChatAuthCallback callback = authCallback;
        // Cleared before dispatch, so a second response, or one with no login pending, is ignored.
        authCallback = null;
        if (callback == null) {
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The code is null when the response is not a SendAuth.Resp.
                callback.onSuccess(resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callback.onCancel();
                break;
            default:
                // Any other code, such as a denied authorization, goes to onFailure unchanged.
                callback.onFailure(resp.errCode);
                break;
        }
    }

    public interface WeChatAuthCallback {
        void onSuccess(String code);

        void onFailure(int errCode);

        void onCancel();
    }
}
