/*
 * Keeps the repayment list from one account-service request in LiveData for the screen to observe.
 * Observers read it through getRepaymentList, and loadRepaymentList fills it in. A successful,
 * non-null response replaces the held value; a failure leaves it unchanged.
 */
package com.fendabex.android.invest.viewmodel.manager;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.model.RepaymentListNewModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

public class RepaymentListNewViewModel extends ViewModel {

    /**
     * 加载成功数据缓存成员变量
     */
    private MutableLiveData<RepaymentListNewModel> repaymentList = new MutableLiveData<>();

    /**
     * 获取回款数据
     *
     * @return MutableLiveData<RepaymentListNewModel>
     */
    public MutableLiveData<RepaymentListNewModel> getRepaymentList() {
        return repaymentList;
    }

    /**
     * 获取回款数据
     */
    public void loadRepaymentList(BaseActivity context) {
        // The request is subscribed through the calling activity, and the result comes back
        // through the two callbacks below.
        AccountApis.getAccountService().getRepaymentListNew().subscribe(context, true, new SuccessCallback<RepaymentListNewModel>() {
            @Override
            public void onSuccess(RepaymentListNewModel data) {
                // A null response is dropped, so observers keep whatever value they saw last.
                if (data != null) {
                    repaymentList.setValue(data);
                }
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable data, int code) {
                // Only the base error handling runs and nothing is posted, so a failed load gives
                // observers no notification.
                super.onError(data, code);
            }
        });
    }
}
