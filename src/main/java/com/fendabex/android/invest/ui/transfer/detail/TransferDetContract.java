/*
 * Pairs the detail screen with its presenter: the view receives either a loaded model or a load
 * error, and the presenter takes the activity for each action it starts.
 */
package com.fendabex.android.invest.ui.transfer.detail;

import android.support.annotation.NonNull;

import com.fendabex.android.invest.model.TransferDetModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

/**
 * 项目详情
 */
interface TransferDetContract {

    /**
     * Implemented by the activity; showDetail receives a non-null model, and onLoadError is called
     * when the request fails.
     */
    interface TransferDetView {
        void showDetail(@NonNull TransferDetModel detailModel);

        void onLoadError();
    }

    /**
     * Each action takes the current activity so it can start screens and show dialogs from it.
     */
    interface TransferDetPresenter {

        void loadDetail(BaseActivity activity);

        void showBuyDialog(BaseActivity activity);

        void openProtocol(BaseActivity activity);

        void openIntro(BaseActivity activity);

        void cancelTransfer(BaseActivity activity);
    }

}
