/*
 * Fetches share details over Retrofit and, separately, preloads an image through Fresco's pipeline
 * so a share screen can get a decoded bitmap. Callers pass keyType and objectId in the params map
 * and supply their own bitmap subscriber to receive the image.
 */
package com.fendabex.android.invest.api;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fendabex.android.invest.model.ShareDetailModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ShareApi {

    public interface ShareService {

        /***
         * @param params keyType        (必填) 默认值为Product<br/>
         *               objectId       (必填) 此处传产品ID
         */
        @FormUrlEncoded
        @POST("/api/share/details")
        ApiObserver<ShareDetailModel> getShareDetails(@FieldMap Map<String, Object> params);
    }

    public static ShareService getService() {
        return ApiClient.getInstance().createService(ShareService.class);
    }

    /**
     * The result arrives only through the subscriber; the method returns at once and keeps no
     * handle to the data source.
     */
    public static void prefetchImage(Context context, String url, BaseBitmapDataSubscriber subscriber) {

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();

        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, context);

        // CallerThreadExecutor runs the subscriber's callbacks on whatever thread the pipeline
        // delivers them on, so UI work inside them needs its own switch to the main thread.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

}
