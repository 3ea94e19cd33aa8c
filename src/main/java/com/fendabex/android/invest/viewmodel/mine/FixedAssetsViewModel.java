/*
 * Loads one page of the customer's fixed-asset holdings and exposes it through one LiveData.
 * loadFixedAssets takes a page number and page size from the caller. It posts the returned model
 * on success and an empty FixedAssetsModel on failure, so the list screen is notified in both
 * cases. A null success posts nothing.
 */
package com.fendabex.android.invest.viewmodel.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.model.FixedAssetsModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

public class FixedAssetsViewModel extends AndroidViewModel {

    /**
     * 加载成功数据缓存成员变量
     */
    private MutableLiveData<FixedAssetsModel> fixedAssets = new MutableLiveData<>();

    /**
     * 构造方法
     *
     * @param application Application
     */
    public FixedAssetsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 获取散标持有资产数据
     *
     * @return MutableLiveData<FixedAssetsModel>
     */
    public MutableLiveData<FixedAssetsModel> getFixedAssets() {
        // Observers keep this single instance. Each load replaces its value rather than creating a
        // new LiveData.
        return fixedAssets;
    }

    /**
     * 获取散标持有资产数据
     *
     * @param page  页码
     * @param limit 分页数
     */
    public void loadFixedAssets(BaseActivity context, int page, int limit) {
        // The page and limit values are passed through to the customer service unchanged; this
        // class does no range checks on them.
        CustomerApis.getCustomerService().getCustomerBalanceDetail(page, limit).subscribe(context, false, new SuccessCallback<FixedAssetsModel>() {
            @Override
            public void onSuccess(FixedAssetsModel data) {
                if (data != null) {
                    fixedAssets.setValue(data);
                }
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable data, int code) {
                super.onError(data, code);
                // Posting an empty model gives observers a non-null value to render as an empty
                // page after an error.
                fixedAssets.setValue(new FixedAssetsModel());
            }
        });
    }
}
