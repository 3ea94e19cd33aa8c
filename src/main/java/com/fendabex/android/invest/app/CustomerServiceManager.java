/*
 * Opens the in-app customer service chat for a logged-in user. startCustomerService requires a
 * login, a network connection, API level 21 and both storage permissions. It then shows a loading
 * dialog and fetches the chat profile. On a usable profile it stores the custom field and avatar
 * URL, preloads the chat screen off the main thread, and either calls startScheduledChat directly
 * or first runs initSdk, whose success callback calls it. startScheduledChat routes the user to a
 * schedule entrance or a peer, starting ChatActivity or showing a picker dialog; the dialog and
 * custom field are fields shared by these steps.
 */
package com.fendabex.android.invest.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.moor.imkf.GetPeersListener;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.InitListener;
import com.moor.imkf.db.dao.InfoDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.moor.imkf.http.HttpManager;
import com.moor.imkf.http.HttpResponseListener;
import com.moor.imkf.model.entity.Peer;
import com.moor.imkf.model.entity.ScheduleConfig;
import com.moor.imkf.model.parser.HttpParser;
import com.moor.imkf.utils.LogUtils;
import com.moor.imkf.utils.Utils;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.model.SevenMoorModel;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.LoadingDialogAir;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.customer.ChatActivity;
import com.fendabex.android.invest.ui.customer.PeerDialog;
import com.fendabex.android.invest.ui.customer.Scheduledialog;
import com.fendabex.android.invest.ui.customer.helper.ChatPreloader;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CustomerServiceManager {
    private static CustomerServiceManager instance;
    /**
     * Dialog shown while the profile request and SDK start run; a new one is made on each
     * permitted call and closed by dismissLoadingDialog on the success and failure paths.
     */
    private LoadingDialogAir loadingDialog;
    /**
     * Custom field from the last usable profile; it is attached to chat intents and dialog bundles
     * when non-null and kept between calls, because only one manager instance exists.
     */
    SevenMoorModel.CustomField customField;

    public static CustomerServiceManager getInstance(){
        if (instance == null) {
            synchronized (CustomerServiceManager.class){
                if(instance == null){
                    instance = new CustomerServiceManager();
                }
            }
        }
        return instance;
    }

    private CustomerServiceManager(){}

    /**
     * The null check covers calls made before any dialog was created.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void startCustomerService(final BaseActivity activity) {
        // When the helper returns false the flow stops here without a toast of its own.
        if (!IntentHelper.checkLoginOrRedirect(activity)) {
            return;
        }

        if (!Utils.isNetWorkConnected(activity)) {
            ToastUtils.showShort(activity.getString(R.string.net_enable));
            return;
        }
        // Devices below API level 21 are turned away with a toast before any permission or network
        // request.
        if (Build.VERSION.SDK_INT < 21) {
            ToastUtils.showShort("您的设备暂不支持在线客服功能");
            return;
        }

        // Both external-storage permissions must already be granted; if either is missing, the
        // else branch only requests them.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED ) {

            // The new dialog replaces any earlier reference, so later dismissLoadingDialog calls
            // close this one.
            loadingDialog=new LoadingDialogAir();
            loadingDialog.showLoading(activity.getSupportFragmentManager());
            CustomerApis.getCustomerService().getImprofile()
                    .subscribe(activity, false, new SuccessCallback<SevenMoorModel>() {
                        @Override
                        public void onSuccess(final SevenMoorModel model) {
                            // The profile counts as usable only with data and a custom field;
                            // anything else shows a toast and closes the dialog, since no later
                            // step will close it.
                            if (model != null && model.data != null && model.data.customField!=null) {
                                customField = model.data.customField;
                                // The avatar URL goes into shared AppConfig state rather than into
                                // the chat intent.
                                AppConfig.avatarUrl=model.data.avatarUrl;
                                // The preload runs on an io thread after a 500 ms delay; the
                                // continuation is moved to the main thread because it opens
                                // activities and dialogs, and it is scoped to the activity through
                                // AutoDisposeUtils.
                                Completable.fromRunnable(() -> ChatPreloader.getInstance().preload(MiApplication.getContext()))
                                        .delay(500L, TimeUnit.MILLISECONDS)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .as(AutoDisposeUtils.autoDisposable(activity))
                                        .subscribe(() -> {
                                            Logger.d("=====cusromerHandle before=====", new Gson().toJson(model.data.customField));
                                            // sdkInitialized is set by initSdk's success callback
                                            // and cleared by UserSessionManager.onLogout, so after
                                            // a logout the SDK is initialised again before
                                            // chatting.
                                            if(AppConfig.sdkInitialized){
                                                startScheduledChat(activity);
                                            }else{
                                                initSdk(model.data,activity);
                                            }

                                        });

                            }else{
                                ToastUtils.showLong("客服功能暂不可用，请稍后再试");
                                dismissLoadingDialog();
                            }
                        }
                    }, new ErrorCallback<Throwable>() {
                        @Override
                        public void onError(Throwable e, int code) {
                            // Base error handling runs first, then the dialog is closed so a
                            // failed profile request does not leave the spinner showing.
                            super.onError(e, code);
                            dismissLoadingDialog();
                        }
                    });
        } else {
            // Only requests the permissions; neither outcome continues the chat flow, so the user
            // must tap the service button again after granting.
            new com.tbruyelle.rxpermissions2.RxPermissions(activity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                    .as(AutoDisposeUtils.<Boolean>autoDisposable(activity))
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (!granted) {
                                ToastUtils.showShort("用户拒绝授权");
                            }else{
                                ToastUtils.showShort("授权成功，请重新点客服击按钮");
                            }
                        }
                    });
        }
    }

    /**
     * Closes the loading dialog first, because every path below either starts an activity, shows
     * another dialog, or shows a toast. Both failure callbacks show a toast, so a failed request
     * leaves visible feedback.
     */
    private void startScheduledChat(final BaseActivity activity) {

        dismissLoadingDialog();
        // The global chat config is fetched for the SDK's current connection id, so the SDK must
        // be initialised first; both callers ensure this.
        HttpManager.getWebchatGlobleConfig(InfoDao.getInstance().getConnectionId(), new HttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The schedule section is pulled out of the response and deserialised into
                // ScheduleConfig; a null result falls through to the peer-list path.
                String scheduleConfig = HttpParser.getScheduleConfig(response);
                LogUtils.aTag("scheduleConfig",scheduleConfig);
                Type scheduleConfigType = new TypeToken<ScheduleConfig>(){}.getType();
                ScheduleConfig config = new Gson().fromJson(scheduleConfig, scheduleConfigType);
                if (config!=null && config.isScheduleEnable()){
                    // With scheduling enabled, an empty schedule or process id, or a missing
                    // entrance or leave-message node, counts as a configuration error.
                    if (config.getScheduleId().equals("") || config.getProcessId().equals("") || config.getEntranceNode()==null ||
                            config.getLeavemsgNodes() == null) {
                        ToastUtils.showShort("对不起，由于在线咨询配置错误，暂时无法进行咨询。");
                    }else if (config.getEntranceNode().getEntrances().size() > 0){
                        if (config.getEntranceNode().getEntrances().size() == 1){
                            ScheduleConfig.EntranceNodeBean.EntrancesBean node = config.getEntranceNode().getEntrances().get(0);
                            Intent intent = new Intent(activity,ChatActivity.class);
                            if(customField!=null){
                                intent.putExtra("customField", customField);
                            }
                            intent.putExtra("type","schedule");
                            intent.putExtra("scheduleId", config.getScheduleId());
                            intent.putExtra("processId", config.getProcessId());
                            intent.putExtra("currentNodeId", node.getProcessTo());
                            intent.putExtra("processType", node.getProcessType());
                            activity.startActivity(intent);
                        }else {
                            Scheduledialog dialog=new Scheduledialog();
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("Schedules",(Serializable) config.getEntranceNode().getEntrances());
                            bundle.putString("scheduleId", config.getScheduleId());
                            bundle.putString("processId", config.getProcessId());
                            dialog.setArguments(bundle);
                            dialog.show(activity.getSupportFragmentManager());
                        }
                    }else {
                        ToastUtils.showShort("对不起，由于在线咨询配置错误，暂时无法进行咨询。");
                    }
                }else{
                    // Without an enabled schedule the user is routed by peer: more than one peer
                    // shows PeerDialog with type init, one peer opens chat with its id, and an
                    // empty list opens chat with an empty peer id.
                    IMChatManager.getInstance().getPeers(new GetPeersListener() {

                        @Override
                        public void onSuccess(final List<Peer> list) {
                            // 不启用排班或者排班异常才可以初始技能组页面
                            if (list.size()>1){

                                PeerDialog dialog=new PeerDialog();
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("Peers",(Serializable) list);
                                if(customField!=null){
                                    bundle.putSerializable("customField", customField);
                                }
                                bundle.putString("type", "init");
                                dialog.setArguments(bundle);
                                dialog.showDialog(activity.getSupportFragmentManager());
                            }else if (list.size()==1){
                                startPeerChat(list.get(0).getId());
                            }else {
                                startPeerChat("");
                            }

                        }

                        // Shared by the one-peer and empty-list cases; the type extra peedId marks
                        // this route, unlike the schedule route's type.
                        private void startPeerChat(String peerId) {
                            Intent intent = new Intent(activity, ChatActivity.class);
                            intent.putExtra("PeerId",peerId);
                            if(customField!=null){
                                intent.putExtra("customField", customField);
                            }
                            intent.putExtra("type", "peedId");
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onFailed() {
                            ToastUtils.showLong("客服功能暂不可用，请稍后再试");
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.showLong("客服功能暂不可用，请稍后再试");
            }
        });
    }

    /**
     * Starts the chat SDK with the profile name and token on an io thread. The listener is
     * registered before init is called so the result has a receiver, and on success the flag is
     * set before startScheduledChat runs, so later calls skip initialisation.
     */
    private void initSdk(final SevenMoorModel.Data data, final BaseActivity activity) {
        Completable.fromRunnable(() -> {
            IMChatManager.getInstance().setOnInitListener(new InitListener() {
                @Override
                public void oninitSuccess() {
                    AppConfig.sdkInitialized = true;
                    startScheduledChat(activity);
                    Logger.d("MobileApplication", "sdk初始化成功");
                }

                @Override
                public void onInitFailed() {
                    // On failure the loading dialog is dismissed here.
                    dismissLoadingDialog();
                    ToastUtils.showShort("客服初始化失败");
                    Logger.d("MobileApplication", "sdk初始化失败, 请填写正确的accessid");
                }
            });
            IMChatManager.getInstance().init(MiApplication.getContext(), AppConfig.accessor.getReceiverAction(),
                    AppConfig.accessor.getAccessId(), data.name, data.tokenId);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposable(activity))
                .subscribe();
    }
}
