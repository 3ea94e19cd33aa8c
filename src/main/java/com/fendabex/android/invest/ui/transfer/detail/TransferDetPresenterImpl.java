/*
 * Fetches the transfer listing's detail and carries out the screen's actions. loadDetail keeps the
 * fetched model in detailModel and hands its data to the buy dialog before it calls back to the
 * view. openProtocol and cancelTransfer read that stored model, so before the first successful
 * load they only show a toast. Cancelling is done in two steps: cancelTransfer checks canCancel,
 * and confirmCancelTransfer asks for confirmation and then calls the cancel API.
 */
package com.fendabex.android.invest.ui.transfer.detail;

import android.content.Intent;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.TransferApplyDataModel;
import com.fendabex.android.invest.model.TransferDetModel;
import com.fendabex.android.invest.api.ProjectApi;
import com.fendabex.android.invest.api.TransferApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.activity.CheckProtocolActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.dialog.LoadingDialog;
import com.fendabex.android.invest.ui.common.dialog.MktDetBuyDialog;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

/**
 * 项目详情
 */
class TransferDetPresenterImpl implements TransferDetContract.TransferDetPresenter {

    /**
     * The activity, which receives the results.
     */
    private TransferDetContract.TransferDetView view;
    /**
     * One dialog instance, created with the presenter and reused on every buy tap.
     */
    private MktDetBuyDialog buyDialog;
    /**
     * Last successfully loaded model, replaced on each reload; it stays null until the first
     * success.
     */
    private TransferDetModel detailModel;
    private ErrorCallback<Throwable> errorCallback;
    private LoadingDialog loadingDialog;

    /**
     * The buy dialog is created here so setData can be called on it as soon as data arrives.
     */
    TransferDetPresenterImpl(TransferDetContract.TransferDetView view) {
        this.view = view;
        this.buyDialog = new MktDetBuyDialog();
    }

    /**
     * A null activity or intent makes it return without a request or any callback.
     */
    @Override
    public void loadDetail(BaseActivity activity) {
        if (activity == null || activity.getIntent() == null)
            return;
        // The listing id comes from the launch intent; a missing extra gives id 0.
        int prjId = activity.getIntent().getIntExtra(IntentHelper.getKeyIdName(), 0);
        loadingDialog = new LoadingDialog();
        // On failure the view is told first, which finishes the activity, and then the loading
        // dialog is dismissed.
        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable error, int errorCode) {
                super.onError(error, errorCode);
                view.onLoadError();
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        };
        ProjectApi.getService().getTransferDetail(prjId)
                .subscribe(activity, false, new SuccessCallback<TransferDetModel>() {
                    @Override
                    public void onSuccess(TransferDetModel prjDetailModel) {
                        // The buy dialog gets the data before the view is updated, and detailModel
                        // is assigned in the same step so later actions can read it.
                        buyDialog.setData(prjDetailModel.data);
                        view.showDetail(detailModel = prjDetailModel);
                    }
                }, errorCallback);
    }

    /**
     * Users who are not logged in are sent to login by checkLoginOrRedirect and the dialog is not
     * shown.
     */
    @Override
    public void showBuyDialog(BaseActivity activity) {
        //跳转登录认证
        if (!IntentHelper.checkLoginOrRedirect(activity))
            return;
        // The isAdded guard stops a second tap from showing the dialog while it is already on
        // screen.
        if (!buyDialog.isAdded())
            buyDialog.show(activity.getSupportFragmentManager());
    }

    /**
     * Does nothing if the stored model lacks the transfer sub-model; it is called from
     * cancelTransfer only after canCancel was checked.
     */
    public void confirmCancelTransfer(BaseActivity activity) {
        if (detailModel == null || detailModel.data == null
                || detailModel.data.transferApplyInProjectDetailModel == null)
            return;
        // The prompt gives transferred shares as transferCount minus excess and cancellable shares
        // as excess; for example, 10 and 3 give 已转出7份，可取消3份.
        AlertDialogs.showCustomButtonDialog(activity,
                "已转出" + (detailModel.data.transferApplyInProjectDetailModel.transferCount - detailModel.data.transferApplyInProjectDetailModel.excess) + "份，可取消" + detailModel.data.transferApplyInProjectDetailModel.excess + "份。是否取消转让",
                activity.getString(R.string.confirm), (dialog, which) -> {
                    dialog.dismiss();
                    // The cancel request uses the transferApplyId from the stored model; no error
                    // callback is passed here.
                    TransferApi.getService().cancelTransferApply(detailModel.data.transferApplyInProjectDetailModel.transferApplyId)
                            .subscribe(activity, new SuccessCallback<TransferApplyDataModel>() {

                                @Override
                                public void onSuccess(TransferApplyDataModel model) {
                                    // A confirmed cancel shows a toast and sends the switch-market
                                    // broadcast; otherwise only a failure toast is shown.
                                    if (model.data.isCancelled) {
                                        ToastUtils.showShort("取消成功");
                                        IntentHelper.broadcastSwitchMarket();
                                    } else {
                                        ToastUtils.showShort("取消失败");
                                    }
                                }

                            });
                }, activity.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void openProtocol(BaseActivity activity) {
        // With no loaded data there is no agreement URL, so the user is told the agreement is
        // unavailable.
        if (detailModel == null || detailModel.data == null) {
            ToastUtils.showShort("协议未上传，请联系客服");
            return;
        }
        Intent intent = new Intent(activity, CheckProtocolActivity.class);
        // For the user's own listing the transfer agreement URL is used; otherwise the project's
        // own agreement URL is used.
        if (detailModel.data.isMyTransferApply && detailModel.data.transferApplyInProjectDetailModel != null) {
            if (StringUtils.isNotBlank(detailModel.data.transferApplyInProjectDetailModel.agreementUrl)) {
                intent.putExtra(IntentHelper.getDataIdName(), detailModel.data.transferApplyInProjectDetailModel.agreementUrl);
                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
            } else {
                ToastUtils.showShort("协议未上传，请联系客服");
            }
        } else {
            // This branch also catches an own listing without the transfer sub-model; because of
            // the isMyTransferApply check, it shows the toast rather than the project agreement.
            if (!detailModel.data.isMyTransferApply && StringUtils.isNotBlank(detailModel.data.agreementUrl)) {
                intent.putExtra(IntentHelper.getDataIdName(), detailModel.data.agreementUrl);
                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
            } else {
                ToastUtils.showShort("协议未上传，请联系客服");
            }
        }
    }

    /**
     * Always opens the fixed transfer intro page, without needing any loaded data.
     */
    @Override
    public void openIntro(BaseActivity activity) {
        Intent intent = new Intent(activity, BasicWebActivity.class);
        intent.putExtra(IntentHelper.getDataIdName(), AppConstants.TRANSFER_INTRO_URL);
        activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
    }

    /**
     * Missing data and a refused cancel both end in a toast; only canCancel leads to the
     * confirmation dialog.
     */
    @Override
    public void cancelTransfer(BaseActivity activity) {
        if (detailModel == null || detailModel.data == null
                || detailModel.data.transferApplyInProjectDetailModel == null) {
            ToastUtils.showShort("此项目暂不能取消转让");
            return;
        }
        if (detailModel.data.transferApplyInProjectDetailModel.canCancel) {
            confirmCancelTransfer(activity);
        } else {
            // The reason the server gives is shown when present, and a generic message otherwise.
            if (StringUtils.isNotBlank(detailModel.data.transferApplyInProjectDetailModel.canNotCancelReason))
                ToastUtils.showShort(detailModel.data.transferApplyInProjectDetailModel.canNotCancelReason);
            else
                ToastUtils.showShort("此项目暂不能取消转让");
        }

    }

}
