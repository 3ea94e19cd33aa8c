package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.OpenBankModel;
import com.fendabex.android.invest.model.WithdrawModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Withdrawal endpoints for screen info, submitting a withdrawal, and looking up bank branch
 * numbers.
 */
public class WithdrawApi {

    /**
     * withdraw and getWithdrawInfo both return WithdrawModel. Callers read the result of the
     * withdrawal from the same model type that is used for the screen data.
     */
    public interface WithdrawService {

        /**
         * 提现界面信息.
         *
         * @param paymentMethodId 第三方支付渠道ID
         */
        @FormUrlEncoded
        @POST("/api/thirdpartypayment/withdrawinfo")
        ApiObserver<WithdrawModel> getWithdrawInfo(@Field("paymentMethodId") int paymentMethodId);

        /**
         * 进行提现.
         *
         * @param params paymentMethodId (int 必填) 第三方支付渠道ID
         *               withdrawAmount  (required Number　必填) 提现金额
         *               password        (required string　必填) T支付密码
         *               openBankCode    (required string　必填) 开户行代码
         *               openBankName    (required string　必填) 开户行名称
         *               bankNo          (required string　必填) 银行卡号
         *               openBankId      (int)　开户行Id
         *               openBankProvince(string)　开户行所在省
         *               openBankCity    (string)　开户行所在市
         */
        @FormUrlEncoded
        @POST("/api/thirdpartypayment/withdraw")
        ApiObserver<WithdrawModel> withdraw(@FieldMap Map<String, Object> params);

        /**
         * PC端：竣付通开户行取得开户行联行号.
         */
        @FormUrlEncoded
        @POST("/api/thirdpartypayment/bankNumber")
        ApiObserver<OpenBankModel> getBankNumber(@FieldMap Map<String, Object> params);

    }

    /**
     * Creates the Retrofit proxy from the shared ApiClient.
     */
    public static WithdrawService getService() {
        return ApiClient.getInstance().createService(WithdrawService.class);
    }

}
