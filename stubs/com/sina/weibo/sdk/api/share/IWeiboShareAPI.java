/*
 * Stand-in for the Weibo share SDK's IWeiboShareAPI (com.sina.weibo.sdk.api.share, old share API),
 * which no registry serves: the calls the app makes on the API that WeiboShareSDK creates.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean registerApp();

    boolean sendRequest(BaseRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
