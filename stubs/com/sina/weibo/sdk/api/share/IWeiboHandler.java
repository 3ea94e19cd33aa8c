/*
 * Stand-in for the Weibo share SDK's IWeiboHandler (com.sina.weibo.sdk.api.share, old share API),
 * which no registry serves: Response receives the Weibo client's answer.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
