/*
 * Shares a record to Weibo and reports back how it went. The share details arrive as a serialized
 * extra. onCreate registers with the Weibo SDK, then loadShareImage fetches the share image,
 * scales it to a thumbnail and hands it to shareToWeibo, which builds and sends the request. The
 * Weibo client returns through onNewIntent, and onResponse writes an integer "result" into
 * resultIntent, sets RESULT_OK and finishes. Missing details end the activity at once with result
 * -1.
 */
package com.fendabex.android.invest.ui.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.api.ShareApi;
import com.fendabex.android.invest.model.ShareDetailModel;

import java.util.UUID;

public class ShareWeiBoActivity extends AppCompatActivity implements IWeiboHandler.Response {

    /**
     * Created and registered in onCreate, and used later both to send the request and to handle
     * the reply.
     */
    private IWeiboShareAPI weiboApi;

    /**
     * Shared by loadShareImage and onResponse; whichever path finishes the activity puts the
     * "result" extra here. setResult always reports RESULT_OK, so callers must read "result" to
     * tell outcomes apart.
     */
    Intent resultIntent = new Intent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通过appkey创建微博Api实例
        weiboApi = WeiboShareSDK.createWeiboAPI(this, AppConfig.accessor.getWeiboAppKey());

        // 向微博注册app
        weiboApi.registerApp();

        // On recreation the current intent is passed to the SDK, so a reply it carries is handled.
        if (savedInstanceState != null) {
            weiboApi.handleWeiboResponse(getIntent(), this);
        } else {
            loadShareImage();
        }

    }

    private void loadShareImage() {
        // The extra is keyed by the model's class name; a missing extra gives null and takes the
        // else branch below.
        final ShareDetailModel shareDetail = (ShareDetailModel) getIntent().getSerializableExtra(ShareDetailModel.class.getName());


        if (shareDetail != null) {
            ShareApi.prefetchImage(ShareWeiBoActivity.this,
                    shareDetail.data.shareImageUrl ,
                    new BaseBitmapDataSubscriber() {

                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            // Both the success and failure paths scale to 150x150, so the
                            // thumbnail always has one size whatever the source; e.g. a 600x400
                            // image is squashed to 150x150 because the aspect ratio is not kept.
                            if (bitmap == null) {
                                bitmap = ((BitmapDrawable)ContextCompat.getDrawable(ShareWeiBoActivity.this,R.mipmap.ic_launcher)).getBitmap();
                            }
                            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            shareToWeibo(shareDetail,bmp);

                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            // If the download fails the share still goes ahead, with the launcher
                            // icon as the thumbnail.
                            Bitmap bitmap = ((BitmapDrawable)ContextCompat.getDrawable(ShareWeiBoActivity.this,R.mipmap.ic_launcher)).getBitmap();
                            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            shareToWeibo(shareDetail,bmp);
                        }
                    }
            );
        } else {
            // With no share details it reports -1 and closes without contacting Weibo.
            resultIntent.putExtra("result", -1);
            setResult(RESULT_OK,resultIntent);
            finish();
        }
    }

    /**
     * Builds a web-page card plus a text object, both titled from shareTitle, and sends them. The
     * reply arrives later through onNewIntent and onResponse, not as a return value from this
     * call.
     */
    private void shareToWeibo(ShareDetailModel shareDetail, Bitmap bmp) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.setThumbImage(bmp);
        mediaObject.title = shareDetail.data.shareTitle;
        mediaObject.actionUrl = shareDetail.data.shareRedirectUrl;
        mediaObject.description = shareDetail.data.shareContent;
        // A fresh random id for every share, so each card gets its own identify value.
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.defaultText = shareDetail.data.shareTitle;

        TextObject textObject = new TextObject();
        textObject.text = shareDetail.data.shareTitle;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        weiboMessage.mediaObject = mediaObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
        request.multiMessage = weiboMessage;

        weiboApi.sendRequest(request);
    }




    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，
        // 在此处接收微博客户端返回的数据
        setIntent(intent);
        // Because setIntent was called above, getIntent() also returns this reply, so onCreate
        // passes the latest intent to the SDK if the activity is recreated.
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {

        // Maps the SDK errCode to the result extra: 0 gives 0, 1 gives 1, 2 gives -1, and any
        // other code gives 1 (e.g. errCode 5 reports 1).
        switch (baseResp.errCode) {
            case 0:
                resultIntent.putExtra("result", 0);
                break;
            case 1:
                resultIntent.putExtra("result", 1);
                break;
            case 2:
                resultIntent.putExtra("result", -1);
                break;
            default:
                resultIntent.putExtra("result", 1);
                break;
        }

        setResult(RESULT_OK,resultIntent);
        finish();
    }
}
