/*
 * Stand-in for the Weibo share SDK's TextObject (com.sina.weibo.sdk.api, old share API), which no
 * registry serves: the text part of a Weibo message.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
