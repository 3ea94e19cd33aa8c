/*
 * Sends WeChat login, phone binding and unbinding requests as form-encoded POSTs through a
 * Retrofit interface created by the shared ApiClient.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.LoginModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class WeChatApi {

    /**
     * Login and binding pass the WeChat user info as one string field, so the caller serializes it
     * beforehand. bindMobile sends that string together with the phone number, while unbindMobile
     * sends only the phone number.
     */
    public interface WeChatService {

        /**
         * 通过微信登录
         *
         * @param weChatUserInfo 微信验证成功返回的数据内容
         */
        @FormUrlEncoded
        @POST("/api/wechat/login")
        ApiObserver<LoginModel> weChatLogin(@Field("weChatUserInfo") String weChatUserInfo);

        /**
         * 验证手机号并绑定用户以后的操作
         *
         * @param mobilephone    提交注册时的手机号码
         */
        @FormUrlEncoded
        @POST("/api/wechat/bindmobile")
        ApiObserver<SimpleModel> bindMobile(@Field("mobilephone") String mobilephone, @Field("weChatUserInfo") String weChatUserInfo);

        /**
         * 对微信登录的用户解除绑定
         *
         * @param mobilephone 提交注册时的手机号码
         */
        @FormUrlEncoded
        @POST("/api/weChat/unbindMobile")
        ApiObserver<SimpleModel> unbindMobile(@Field("mobilephone") String mobilephone);

    }

    public static WeChatService getService() {
        return ApiClient.getInstance().createService(WeChatService.class);
    }

}
