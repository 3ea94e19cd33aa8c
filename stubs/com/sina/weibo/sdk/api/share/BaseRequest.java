/*
 * Stand-in for the Weibo share SDK's BaseRequest (com.sina.weibo.sdk.api.share, old share API),
 * which no registry serves: a request sent to the Weibo client, named by its transaction.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
