/*
 * Connects the project-detail screen and its presenter: the Presenter receives the load request
 * and user actions with the activity they act on, and the DetailView gets back either the loaded
 * model or a load failure.
 */
package com.fendabex.android.invest.ui.manager.detail;

import android.support.annotation.NonNull;

import com.fendabex.android.invest.model.InvestPrjDetModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

interface MgrPrjDetContract {

    interface Presenter {

        void goBack(BaseActivity activity);

        void loadProjectDetail(int id, BaseActivity activity);

        void openGearPicker(BaseActivity activity);

        void openProtocol(BaseActivity activity);

        void share(BaseActivity activity);

        /**
         * Takes no activity, because it only shows a message.
         */
        void showTransferUnavailable();

    }

    public interface DetailView {

        public void showProjectDetail(@NonNull InvestPrjDetModel model);

        void onLoadError();

    }

}
