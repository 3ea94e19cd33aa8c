/*
 * Loads one page of balance records and publishes it to observers of a single LiveData. Each call
 * to loadBalanceRecords posts the server's model on success, or an empty BalanceRecordModel on
 * failure. This lets the screen react either way, for example to stop paging. A null success posts
 * nothing.
 */
package com.fendabex.android.invest.viewmodel.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.model.BalanceRecordModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

public class BalanceRecordViewModel extends AndroidViewModel {

    /**
     * 加载成功数据缓存成员变量
     */
    private MutableLiveData<BalanceRecordModel> balanceRecords = new MutableLiveData<>();

    /**
     * 构造方法
     *
     * @param application Application
     */
    public BalanceRecordViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 获取资金流水数据
     *
     * @return MutableLiveData<BalanceRecordModel>
     */
    public MutableLiveData<BalanceRecordModel> getBalanceRecords() {
        // The same LiveData instance is returned on every call, so observers registered once see
        // every later page.
        return balanceRecords;
    }

    /**
     * 获取资金流水数据
     *
     * @param page  页码
     * @param limit 分页数
     */
    public void loadBalanceRecords(BaseActivity context, int page, int limit) {
        // The flag passed to subscribe here is false, while the single-shot loads in this package
        // pass true.
        AccountApis.getAccountService().getBalanceRecords(page, limit).subscribe(context, false, new SuccessCallback<BalanceRecordModel>() {
            @Override
            public void onSuccess(BalanceRecordModel data) {
                // A null model on success is skipped, and the previous page stays as the current
                // value.
                if (data != null) {
                    balanceRecords.setValue(data);
                }
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable data, int code) {
                super.onError(data, code);
                // An empty model is posted after the base handling, so an observer waiting for
                // this page still receives a value when the request fails.
                balanceRecords.setValue(new BalanceRecordModel());
            }
        });
    }
}
