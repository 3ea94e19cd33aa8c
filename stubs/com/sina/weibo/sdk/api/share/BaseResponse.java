/*
 * Stand-in for the Weibo share SDK's BaseResponse (com.sina.weibo.sdk.api.share, old share API),
 * which no registry serves: the Weibo client's answer; errCode 0 is success, 1 cancel, 2 failure.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
