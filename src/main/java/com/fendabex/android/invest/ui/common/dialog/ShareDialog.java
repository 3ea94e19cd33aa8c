/*
 * Shows a bottom sheet that shares content to WeChat (a chat or moments), QQ or Weibo. A click
 * picks the target, records a tag in shareType, and either sends a prepared WXMediaMessage or
 * first fetches share details from ShareApi using shareParams. WeChat outcomes come back over
 * RxBus as a StatusEvent, Weibo outcomes through onActivityResult from ShareWeiBoActivity, and QQ
 * outcomes through onActivityResult into QqShareListener. Finished shares close the sheet through
 * dismiss, which acts only while the fragment is attached to an activity. The SDK handles are
 * created in initView, so onClick relies on it having run first.
 */
package com.fendabex.android.invest.ui.common.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.model.ShareDetailModel;
import com.fendabex.android.invest.api.ShareApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.StatusEvent;
import com.fendabex.android.invest.ui.common.activity.ShareWeiBoActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseBottomSheetFragment;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.wxapi.SquareJpegCompressor;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享对话框
 */

public class ShareDialog extends BaseBottomSheetFragment implements View.OnClickListener {

    /**
     * SDK handles built in initView from AppConfig ids; wxApi is registered there and unregistered
     * in onDestroyView.
     */
    private IWXAPI wxApi;
    private Tencent tencentApi;
    private IWeiboShareAPI weiboApi;

    /**
     * RxBus subscription that waits for a WeChat share status; it is registered under
     * StatusEvent's simple class name, and removal goes by that key.
     */
    Disposable shareSubscription;
    /**
     * Request parameters for ShareApi.getShareDetails; null only when the dialog was built from a
     * WXMediaMessage.
     */
    private Map<String, Object> shareParams;
    /**
     * Set by the first stage of shareWebPage and read by its second stage to build the WeChat
     * webpage message.
     */
    private ShareDetailModel shareDetail;
    /**
     * Listener handed to the QQ SDK; it is kept in a field because onActivityResult passes it back
     * to Tencent to deliver the result.
     */
    private QqShareListener qqListener;
    /**
     * Tag of the last chosen target, set in onClick and switched on in onActivityResult; 54 also
     * serves as the request code for ShareWeiBoActivity.
     */
    private int shareType;
    /**
     * Handle of the latest Weibo or QQ details request; both share this field, so a newer request
     * replaces the older handle.
     */
    private Disposable disposable;

    /**
     * Prepared WeChat message; when set, the WeChat buttons send it directly instead of fetching
     * share details.
     */
    private WXMediaMessage shareMessage;

    /**
     * Builds a dialog that fetches share details before sharing; a null map is replaced by an
     * empty one, so the request still runs and the null guards in the share methods pass.
     */
    public static ShareDialog newInstance(Map<String, Object> params) {
        ShareDialog dialog = new ShareDialog();
        if (params != null) {
            dialog.shareParams = params;
        } else {
            dialog.shareParams = new HashMap<>();
        }
        return dialog;
    }

    /**
     * Builds a dialog around a ready-made WeChat message; shareParams stays null, so the QQ and
     * Weibo buttons show the failure toast and close the sheet.
     */
    public static ShareDialog newInstance(WXMediaMessage shareMessage) {
        ShareDialog dialog = new ShareDialog();
        dialog.shareMessage = shareMessage;
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_dialog_layout;
    }

    /**
     * Stretches the sheet to full width with wrapped height, wires the four buttons to onClick,
     * and creates the three SDK handles; the WeChat app id is both passed to the factory and
     * registered.
     */
    @Override
    public void initView(View rootView) {
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.findViewById(R.id.btn_we_chat_friends).setOnClickListener(this);
        rootView.findViewById(R.id.btn_we_chat_moments).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_qq).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_weibo).setOnClickListener(this);
        wxApi = WXAPIFactory.createWXAPI(getActivity(), AppConfig.accessor.getWechatAppId(), true);
        wxApi.registerApp(AppConfig.accessor.getWechatAppId());
        tencentApi = Tencent.createInstance(AppConfig.accessor.getQqAppId(), getActivity());
        weiboApi = WeiboShareSDK.createWeiboAPI(getActivity(), AppConfig.accessor.getQqAppKey());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before initView assigned wxApi.
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
    }

    /**
     * Routes every dismiss through the state-loss variant, so closing from an async callback after
     * the activity has saved its state does not throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Skips dismissal once the fragment is detached, since async callbacks can arrive after
        // getActivity returns null.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * Each branch sets shareType before starting the share, so onActivityResult knows how to read
     * the result. WeChat friends passes scene 1 and moments passes scene 0; the scene selects the
     * WeChat target inside shareMessage and shareWebPage. Weibo and WeChat first check that the
     * app is installed and only toast otherwise; QQ starts without such a check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share_qq:
                shareType = 96;
                shareToQq();
                break;
            case R.id.btn_share_weibo:
                boolean isSupport = weiboApi.isWeiboAppInstalled();
                if (!isSupport) {
                    ToastUtils.showShort("微博未安装");
                } else {
                    shareType = 54;
                    shareToWeibo();
                }
                break;
            case R.id.btn_we_chat_friends:
                if (wxApi == null || !wxApi.isWXAppInstalled()) {
                    ToastUtils.showShort("微信未安装");
                    break;
                } else {
                    shareType = 18;
                    // The status listener is subscribed before the request is sent, so the WeChat
                    // callback event cannot arrive unobserved.
                    subscribeShareResult();
                    if (shareMessage != null) {
                        shareMessage(1, shareMessage);
                    } else {
                        shareWebPage(1);
                    }
                }
                break;
            case R.id.btn_we_chat_moments:
                if (wxApi == null || !wxApi.isWXAppInstalled()) {
                    ToastUtils.showShort("微信未安装");
                    break;
                } else {
                    shareType = 36;
                    subscribeShareResult();
                    if (shareMessage != null) {
                        shareMessage(0, shareMessage);
                    } else {
                        shareWebPage(0);
                    }
                }
                break;
        }
    }

    /**
     * A null intent returns early, so a result without data leaves the sheet open. For Weibo, a
     * "result" extra of 0 shows the success tip and -1 the failure tip; a missing extra reads as 1
     * and matches neither branch. For QQ, the data is forwarded to the Tencent SDK, which reports
     * to qqListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (shareType) {
            case 54:
                int result = data.getIntExtra("result", 1);
                if (result == 0) {
                    ToastUtils.showSuccessTip(getActivity(), getString(R.string.share_suc));
                    dismiss();
                } else if (result == -1) {
                    ToastUtils.showErrorTip(getActivity(), getString(R.string.share_fail));
                    dismiss();
                }
                break;
            case 96:
                Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
                Tencent.handleResultData(data, qqListener);
                break;
        }
    }

    /**
     * Handles one StatusEvent: statuses 36 and 18 close the sheet, and any event, matching or not,
     * then removes the subscription, so only the first event after a click counts. A bus error
     * also removes it and closes the sheet.
     */
    private void subscribeShareResult() {
        shareSubscription = RxBus.getInstance().subscribe(StatusEvent.class
                , statusEvent -> {
                    if (statusEvent != null) {
                        switch (statusEvent.getStatus()) {
                            case 36:
                                dismiss();
                                break;
                            case 18:
                                dismiss();
                                break;
                        }
                    }
                    unsubscribeShareResult();
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        unsubscribeShareResult();
                        dismiss();
                    }
                });
        // Registering under the simple class name lets unsubscribeShareResult remove it by key
        // without holding the Disposable.
        RxBus.getInstance().addSubscription(StatusEvent.class.getSimpleName(), shareSubscription);
    }

    /**
     * Removal is keyed by name, so it drops whatever subscription is stored under StatusEvent's
     * simple name; the null check skips only when no WeChat share was started.
     */
    private void unsubscribeShareResult() {
        if (shareSubscription != null) {
            RxBus.getInstance().removeSubscription(StatusEvent.class.getSimpleName());
        }
    }

    /**
     * Fetches share details, then opens ShareWeiBoActivity for a result with request code 54; the
     * outcome returns in onActivityResult under shareType 54.
     */
    private void shareToWeibo() {
        if (shareParams == null) {
            ToastUtils.showShort(getString(R.string.share_fail));
            dismiss();
            return;
        }
        qqListener = new QqShareListener();
        final LoadingDialog loadingDialog = new LoadingDialog();
        // The first subscribeOn runs the network call on the IO scheduler; the later
        // subscribeOn(mainThread) only governs where doOnSubscribe runs, so the loading dialog is
        // shown on the main thread.
        ShareApi.getService().getShareDetails(shareParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(disposable);
                    }

                    public void showLoading(Disposable disposable) throws Exception {
                        loadingDialog.showLoading(getActivity().getSupportFragmentManager());
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShareDetailModel>() {
                    // Storing the handle lets disposeRequest cancel it when the stream ends.
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ShareDetailModel value) {
                        handleShareDetail(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposeRequest();
                    }

                    @Override
                    public void onComplete() {
                        disposeRequest();
                    }

                    public void handleShareDetail(ShareDetailModel value) {
                        loadingDialog.dismiss();
                        Intent intent = new Intent(getActivity(), ShareWeiBoActivity.class);
                        // The model travels as an extra keyed by ShareDetailModel's class name.
                        intent.putExtra(ShareDetailModel.class.getName(), value);
                        startActivityForResult(intent, 54);
                    }
                });
    }

    /**
     * Chains three steps: fetch share details, load the share image as a 150x150 thumbnail, then
     * send a WeChat webpage request. The final Boolean is what sendReq returned. Scene 0 targets
     * moments; any other value targets a friend chat.
     */
    private void shareWebPage(final int scene) {
        if (shareParams == null) {
            ToastUtils.showShort(getString(R.string.share_fail));
            dismiss();
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog();
        ShareApi.getService().getShareDetails(shareParams)
                .flatMap(new Function<ShareDetailModel, ObservableSource<Bitmap>>() {
                    @Override
                    public ObservableSource<Bitmap> apply(ShareDetailModel shareDetailModel) throws Exception {
                        // Null data raises an error, so the stream goes to the ErrorCallback
                        // below, which closes both dialogs, instead of failing when fields of data
                        // are read.
                        if (shareDetailModel.data == null) {
                            throw new RuntimeException("shareDetailModel.data is null !!");
                        }
                        // Kept in a field because the next flatMap receives only the bitmap.
                        shareDetail = shareDetailModel;
                        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
                            @Override
                            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                                // The image loader reports through callbacks, so this Observable
                                // bridges them by emitting one bitmap from whichever callback
                                // fires.
                                ShareApi.prefetchImage(getActivity(),
                                        shareDetailModel.data.shareImageUrl, new BaseBitmapDataSubscriber() {
                                            @Override
                                            protected void onNewResultImpl(Bitmap bitmap) {
                                                // A null decoded bitmap falls back to the launcher
                                                // icon, so a thumbnail is still produced.
                                                if (bitmap == null) {
                                                    bitmap = ((BitmapDrawable) ContextCompat
                                                            .getDrawable(getActivity(), R.mipmap.ic_launcher)).getBitmap();
                                                }
                                                // Both paths scale to 150 by 150 pixels with
                                                // filtering; a 600x400 image, for example, becomes
                                                // 150x150, so its aspect ratio changes.
                                                Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                                                e.onNext(scaleBitmap);
                                            }

                                            @Override
                                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                                // Failure also falls back to the launcher icon, so
                                                // the share still goes out without the real image.
                                                loadingDialog.dismiss();
                                                Bitmap originBitmap = ((BitmapDrawable) ContextCompat
                                                        .getDrawable(getActivity(), R.mipmap.ic_launcher)).getBitmap();
                                                Bitmap scaleBitmap = Bitmap.createScaledBitmap(originBitmap, 150, 150, true);
                                                e.onNext(scaleBitmap);
                                            }
                                        });
                            }
                        });
                    }
                })
                .flatMap(new Function<Bitmap, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Bitmap bitmap) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareDetail.data.shareRedirectUrl;
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = webpage;
                                msg.title = shareDetail.data.shareTitle;
                                msg.description = shareDetail.data.shareContent;
                                // The thumbnail is converted to JPEG bytes by SquareJpegCompressor
                                // before it is attached.
                                msg.thumbData = SquareJpegCompressor.compressToJpeg(bitmap, true);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = createTransaction("text");
                                req.message = msg;
                                // 0 shares to moments, any other value to a friend's chat
                                req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneTimeline
                                        : SendMessageToWX.Req.WXSceneSession;
                                // The emitted value is sendReq's return; the share's outcome
                                // arrives later as a StatusEvent.
                                e.onNext(wxApi.sendReq(req));
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(disposable);
                    }

                    public void showLoading(Disposable disposable) throws Exception {
                        loadingDialog.showLoading(getActivity().getSupportFragmentManager());
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean aBoolean) throws Exception {
                                   handleResult(aBoolean);
                               }

                               // Closes the loading dialog and the sheet either way, and toasts
                               // only when sendReq returned false.
                               public void handleResult(Boolean aBoolean) throws Exception {
                                   loadingDialog.dismiss();
                                   dismiss();
                                   if (!aBoolean) {
                                       ToastUtils.showShort(getString(R.string.share_fail));
                                   }
                               }
                           },
                        new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(Throwable throwable, int errorCode) {
                                super.onError(throwable, errorCode);
                                dismiss();
                                loadingDialog.dismiss();
                            }
                        });

    }

    /**
     * Sends an already built message with no network step. The guard reads the shareMessage field,
     * not the message parameter; from onClick both are the same object.
     */
    private void shareMessage(int scene, final WXMediaMessage message) {
        if (shareMessage == null) {
            ToastUtils.showShort(getString(R.string.share_fail));
            dismiss();
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog();
        // Uses the same threading as shareWebPage: the send runs on a new thread, while the
        // loading dialog and the result are handled on the main thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransaction("text");
                req.message = message;
                // 0 shares to moments, any other value to a friend's chat
                req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;
                e.onNext(wxApi.sendReq(req));
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(disposable);
                    }

                    public void showLoading(Disposable disposable) throws Exception {
                        loadingDialog.showLoading(getActivity().getSupportFragmentManager());
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean aBoolean) throws Exception {
                                   handleResult(aBoolean);
                               }

                               public void handleResult(Boolean aBoolean) throws Exception {
                                   loadingDialog.dismiss();
                                   dismiss();
                                   if (!aBoolean) {
                                       ToastUtils.showShort(getString(R.string.share_fail));
                                   }
                               }
                           },
                        new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(Throwable throwable, int errorCode) {
                                super.onError(throwable, errorCode);
                                dismiss();
                                loadingDialog.dismiss();
                            }
                        });
    }

    /**
     * Builds a WeChat transaction id by appending the current millis to type; "text" at 12345 ms
     * gives "text12345", and a null type gives just "12345".
     */
    private String createTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Fetches share details, then hands them to the QQ SDK. A fresh qqListener is stored first, so
     * onActivityResult forwards the QQ result to the listener of this share.
     */
    private void shareToQq() {
        if (shareParams == null) {
            ToastUtils.showShort(getString(R.string.share_fail));
            dismiss();
            return;
        }
        qqListener = new QqShareListener();
        final LoadingDialog loadingDialog = new LoadingDialog();
        ShareApi.getService().getShareDetails(shareParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(disposable);
                    }

                    public void showLoading(Disposable disposable) throws Exception {
                        loadingDialog.showLoading(getActivity().getSupportFragmentManager());
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShareDetailModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ShareDetailModel value) {
                        handleShareDetail(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposeRequest();
                    }

                    @Override
                    public void onComplete() {
                        disposeRequest();
                    }

                    public void handleShareDetail(ShareDetailModel value) {
                        // Closes the loading dialog before the QQ app takes over.
                        loadingDialog.dismiss();
                        shareQqDetail(value);
                    }
                });
    }

    /**
     * Cancels the stored request handle if it is still active; it is called on both error and
     * completion of the Weibo and QQ detail requests.
     */
    private void disposeRequest() {
        if (disposable == null || disposable.isDisposed()) {
            return;
        }
        disposable.dispose();
    }

    /**
     * Fills the QQ share bundle from the fetched details: title, summary, target link and image
     * URL, plus a fixed app name. The QQ outcome returns through onActivityResult to qqListener.
     */
    private void shareQqDetail(ShareDetailModel value) {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", value.data.shareTitle);
        bundle.putString("summary", value.data.shareContent);
        bundle.putString("targetUrl", value.data.shareRedirectUrl);
        bundle.putString("imageUrl", value.data.shareImageUrl);
        bundle.putString("appName", "示例应用");
        tencentApi.shareToQQ(getActivity(), bundle, qqListener);
    }

    /**
     * Receives the QQ share outcome that onActivityResult passes through
     * Tencent.onActivityResultData and handleResultData.
     */
    class QqShareListener implements IUiListener {

        /**
         * Success shows the success tip and closes the sheet.
         */
        @Override
        public void onComplete(Object o) {
            ToastUtils.showSuccessTip(getActivity(), getString(R.string.share_suc));
            dismiss();
        }

        /**
         * Failure shows the error tip and closes the sheet.
         */
        @Override
        public void onError(UiError uiError) {
            ToastUtils.showErrorTip(getActivity(), getString(R.string.share_fail));
            dismiss();
        }

        /**
         * A cancel does nothing, so the sheet stays open for another choice.
         */
        @Override
        public void onCancel() {

        }
    }

}
