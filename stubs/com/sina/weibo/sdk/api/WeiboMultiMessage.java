/*
 * Stand-in for the Weibo share SDK's WeiboMultiMessage (com.sina.weibo.sdk.api, old share API),
 * which no registry serves: a message of text and a web-page card.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
