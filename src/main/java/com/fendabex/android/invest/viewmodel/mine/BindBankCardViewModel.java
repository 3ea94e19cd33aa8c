/*
 * Backs the bank-card binding screen with two independent requests to the pay service, each
 * publishing to its own LiveData. loadBankCard fetches the page information into bankCard.
 * loadBankCardHtml fetches a form as HTML into bankCardHtml. Neither request registers an error
 * callback, so a failure posts nothing to either LiveData.
 */
package com.fendabex.android.invest.viewmodel.mine;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.model.AddBankCardModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

public class BindBankCardViewModel extends ViewModel {

    /**
     * 加载成功数据缓存成员变量
     */
    private MutableLiveData<AddBankCardModel> bankCard = new MutableLiveData<>();
    /**
     * Holds the postHtml string taken from the nested data of the binding-page response, not the
     * whole model.
     */
    private MutableLiveData<String> bankCardHtml = new MutableLiveData<>();

    /**
     * 获取绑卡页面HTML
     */
    public MutableLiveData<String> getBankCardHtml() {
        return bankCardHtml;
    }

    /**
     * 获取银行卡数据
     */
    public MutableLiveData<AddBankCardModel> getBankCard() {
        return bankCard;
    }

    /**
     * 获取银行卡数据
     */
    public void loadBankCard(BaseActivity context) {
        // The page information is only posted when the response is non-null; otherwise the last
        // value stays.
        JxbPayApis.getJxbPayService().getAddBankCardPageInfo().subscribe(context, true, new SuccessCallback<AddBankCardModel>() {
            @Override
            public void onSuccess(AddBankCardModel data) {
                if (data != null) {
                    bankCard.setValue(data);
                }
            }
        });
    }

    /**
     * 获取绑卡页面HTML
     */
    public void loadBankCardHtml(BaseActivity context) {
        // The app's bind-card return URL is sent with the request, so the form the server builds
        // refers back to that address.
        JxbPayApis.getJxbPayService().addBankCardPage(AppConstants.BIND_CARD_RETURN_URL).subscribe(context, true, new SuccessCallback<SimpleModel>() {
            @Override
            public void onSuccess(SimpleModel data) {
                if (data != null && data.data != null) {
                    // Both the outer model and its data field are null-checked before anything
                    // is published.
                    SimpleModel.Data result = data.data;
                    // postHtml itself is not checked, so observers may receive null when the
                    // nested data lacks it.
                    bankCardHtml.setValue(result.postHtml);
                }
            }
        });
    }
}
