/*
 * Singleton that asks Fresco to fetch the support avatar at AppConfig.avatarUrl into its disk
 * cache, so the chat rows can show it without waiting for a download.
 */
package com.fendabex.android.invest.ui.customer.helper;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.util.StringUtils;

/**
 * 打开在线客服之前的预加载：把用户在客服中的头像先取到图片缓存里，聊天界面即可直接显示
 */
public class ChatPreloader {
    private static final ChatPreloader instance = new ChatPreloader();

    public static ChatPreloader getInstance() {
        return instance;
    }

    private ChatPreloader() {
    }

    public void preload(Context context) {
        // A blank or null URL skips the prefetch, so nothing is requested.
        if (StringUtils.isNotBlank(AppConfig.avatarUrl)) {
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(AppConfig.avatarUrl)), context);
        }
    }
}
