package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.CreateJXAccountModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.model.ThirdPartyPaymentModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Third-party payment endpoints for deposit info, deposit, and member-account creation.
 */
public class PaymentApi {

    /**
     * Most calls take paymentMethodId, which selects the payment channel. The same id should be
     * passed to the info call and to the action it prepares.
     */
    public interface PaymentService {

        /**
         * 充值界面信息.
         * @param paymentMethodId 第三方支付渠道ID
         */
        @FormUrlEncoded
        @POST("/api/thirdPartyPayment/depositInfo")
        ApiObserver<ThirdPartyPaymentModel> getDepositInfo(@Field("paymentMethodId") int paymentMethodId);
        /**
         * 第三方充值.
         * @param params paymentMethodId    (必填) 第三方支付渠道ID<br/>
         *               channelType        (必填) 渠道类型(1.bankId; 2.PHONENUM)<br/>
         *               depositAmount      (必填) 充值金额<br/>
         *               channelTypeNO      (必填) 渠道值(银行CODE/手机号)<br/>
         *               serviceType        (必填) 默认值“1”<br/>
         *               productName        (必填) 默认值“充值”<br/>
         *               cardNo                    认证信息<br/>
         *               certDate                  认证信息<br/>
         *               certNo                    认证信息<br/>
         *               cvv                       认证信息<br/>
         *               avliYear                  认证信息<br/>
         *               avliMonth                 认证信息<br/>
         *               certCode                  认证信息<br/>
         *               certType                  认证信息<br/>
         *               openBankId                认证信息<br/>
         *               cardNo                    认证信息<br/>
         *               openBankProvince          认证信息<br/>
         *               openBankCity              认证信息<br/>
         *               openBankName              认证信息<br/>
         *               openBankCode              认证信息<br/>
         *               bankNo                    认证信息
         */
        @FormUrlEncoded
        @POST("/api/thirdPartyPayment/deposit")
        ApiObserver<SimpleModel> deposit(@FieldMap Map<String, Object> params);
        /**
         * Fetches the data for the member-account creation screen of the given payment channel.
         */
        @FormUrlEncoded
        @POST("/api/thirdPartyPayment/createMemberInfo")
        ApiObserver<CreateJXAccountModel> getCreateMemberInfo(@Field("paymentMethodId") int paymentMethodId);
        /**
         * Fields are passed through unchanged as form parameters, so key names must match what the
         * server expects.
         */
        @FormUrlEncoded
        @POST("/api/thirdPartyPayment/createMember")
        ApiObserver<CreateJXAccountModel> createMember(@FieldMap Map<String, Object> params);
    }

    /**
     * Creates the Retrofit proxy from the shared ApiClient.
     */
    public static PaymentService getService() {
        return ApiClient.getInstance().createService(PaymentService.class);
    }

}
