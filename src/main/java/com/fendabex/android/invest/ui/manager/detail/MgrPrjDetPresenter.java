/*
 * Loads a project's detail through ProjectApis and keeps the result in detail, which every later
 * action reads. Success hands the model to the view and failure tells the view to close. Before a
 * load succeeds, openGearPicker silently does nothing, openProtocol and share show an error toast,
 * and showTransferUnavailable falls back to a generic message.
 */
package com.fendabex.android.invest.ui.manager.detail;

import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.fendabex.android.invest.model.InvestPrjDetModel;
import com.fendabex.android.invest.api.ProjectApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.activity.CheckProtocolActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.ShareDialog;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.manager.PickGearActivity;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

import java.util.Map;

class MgrPrjDetPresenter implements MgrPrjDetContract.Presenter {

    private MgrPrjDetContract.DetailView view;

    /**
     * Stays null until the first successful load; every action method checks it and its data
     * before use.
     */
    private InvestPrjDetModel detail;

    MgrPrjDetPresenter(MgrPrjDetContract.DetailView view) {
        this.view = view;
    }

    @Override
    public void goBack(BaseActivity activity) {
        activity.finish();
    }

    @Override
    public void loadProjectDetail(int id, BaseActivity activity) {
        ProjectApis.getProjectService().getInvestManagementProjectDetails(id, true)
                .subscribe(activity, true,
                        new SuccessCallback<InvestPrjDetModel>() {
                            @Override
                            public void onSuccess(InvestPrjDetModel model) {
                                // Stored before the view is updated, so any button action
                                // triggered by that update already sees the model.
                                detail = model;
                                view.showProjectDetail(detail);
                            }
                        }, new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(Throwable result, int code) {
                                // Runs ErrorCallback's default handling first, then lets the view
                                // close the screen.
                                super.onError(result, code);
                                view.onLoadError();
                            }
                        }
                );
    }

    @Override
    public void openGearPicker(BaseActivity activity) {

        // Silent no-op when nothing is loaded, unlike the protocol and share actions, which show a
        // toast.
        if (detail == null || detail.data == null) {
            return;
        }

        Intent intent = new Intent(activity, PickGearActivity.class);
        intent.putExtra(IntentHelper.getKeyIdName(), detail.data.id);
        activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);

    }

    @Override
    public void openProtocol(BaseActivity activity) {
        // A missing model or blank agreement URL shows a toast instead of opening the viewer; the
        // URL goes under the data key, not the id key.
        if (detail == null || detail.data == null || !StringUtils.isNotBlank(detail.data.agreementUrl)) {
            ToastUtils.showShort("协议未上传，请联系客服");
            return;
        }
        Intent intent = new Intent(activity, CheckProtocolActivity.class);
        intent.putExtra(IntentHelper.getDataIdName(), detail.data.agreementUrl);
        activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);

    }

    @Override
    public void share(BaseActivity activity) {
        if (detail != null && detail.data != null) {
            // The share dialog receives only the project id, under the key "projectId".
            Map<String, Object> shareObj = new ArrayMap<>();
            shareObj.put("projectId", detail.data.id);
            ShareDialog.newInstance(shareObj).show(activity.getSupportFragmentManager());
        } else {
            ToastUtils.showShort("分享加载错误,请稍后重试");
        }
    }

    @Override
    public void showTransferUnavailable() {
        // Prefers the server's own refusal reason when it is non-blank; otherwise, including
        // before any load, a fixed message is shown.
        if (detail != null && detail.data != null && StringUtils.isNotBlank(detail.data.canNotTransferReason)) {
            ToastUtils.showShort(detail.data.canNotTransferReason);
        } else {
            ToastUtils.showShort("此项目暂不能转让");
        }
    }
}
