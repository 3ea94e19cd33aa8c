/*
 * Declares the payment-account endpoints. They cover member creation, account queries, setting,
 * resetting and updating the pay password, verification codes, mobile changes, payment
 * authorisation, and bank-card pages and info. Calls that open a server flow pass a returnUrl form
 * field and get a SimpleModel back. Paths are written with either jxbpay or jxbPay, and Retrofit
 * sends each exactly as written.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.AddBankCardModel;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.PayAuthInfoModel;
import com.fendabex.android.invest.model.SMSModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class JxbPayApis {
  public static JxbPayService getJxbPayService() {
    return ApiClient.getInstance().createService(JxbPayService.class);
  }

  public interface JxbPayService {

    @FormUrlEncoded
    @POST("/api/jxbpay/completedorderactivesync")
    ApiObserver<BaseModel> syncCompletedOrder(@Field("orderNumber") String orderNumber);

    @FormUrlEncoded
    @POST("/api/jxbpay/resetpaypassword")
    ApiObserver<SimpleModel> resetPayPassword(@Field("idCardNumber") String idCard,
                                              @Field("verificationCode") String verificationCode);

    @POST("/api/jxbPay/setpassword")
    ApiObserver<SimpleModel> setPayPassword();


    @FormUrlEncoded
    @POST("/api/jxbPay/checkVerificationCode")
    ApiObserver<SimpleModel> checkVerificationCode(@Field("verificationCode") String verificationCode);


    @FormUrlEncoded
    @POST("/api/jxbPay/resetMobile")
    ApiObserver<SimpleModel> resetMobile(@Field("mobile") String newPhone, @Field("verificationCode") String code);

    /**
     * authAmount is a String, so the caller controls its formatting; a value such as 1000.00 is
     * sent as-is apart from form encoding.
     */
    @FormUrlEncoded
    @POST("/api/jxbPay/paymentauthinfo")
    ApiObserver<PayAuthInfoModel> getPaymentAuthInfo(@Field("authAmount") String authAmount);

    /**
     * Amount and deadline are strings passed through unchanged apart from form encoding.
     * Characters such as : and / in returnUrl are percent-escaped.
     */
    @FormUrlEncoded
    @POST("/api/jxbPay/paymentauth")
    ApiObserver<SimpleModel> requestPaymentAuth(@Field("authAmount") String authAmount,
                                                @Field("authDeadline") String authDeadline,
                                                @Field("returnUrl") String returnUrl);

    /**
     * Field names come from the map keys. A null key or value makes Retrofit throw
     * IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("/api/jxbPay/addBankCard")
    ApiObserver<SimpleModel> addBankCard(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("/api/jxbpay/addbankcardpage")
    ApiObserver<SimpleModel> addBankCardPage(@Field("returnUrl") String returnUrl);

    @POST("/api/jxbpay/addbankcardpageinfo")
    ApiObserver<AddBankCardModel> getAddBankCardPageInfo();


    /**
     * bankCardId is typed String, so no numeric conversion happens on the client.
     */
    @FormUrlEncoded
    @POST("/api/jxbPay/deletebankcardpage")
    ApiObserver<SimpleModel> deleteBankCardPage(@Field("bankCardId") String bankCardId);

    @FormUrlEncoded
    @POST("/api/jxbpay/updatepaypassword")
    ApiObserver<SimpleModel> updatePayPassword(@Field("idCardNumber") String idCard,
                                               @Field("verificationCode") String verificationCode);

    @FormUrlEncoded
    @POST("/api/jxbPay/creatememberpage")
    ApiObserver<SimpleModel> createMemberPage(@Field("returnUrl") String returnUrl);


    @FormUrlEncoded
    @POST("/api/jxbPay/queryaccount")
    ApiObserver<SimpleModel> queryAccount(@Field("mobilePhoneNumber") String mobilePhoneNumber);


    @FormUrlEncoded
    @POST("/api/jxbPay/sendValidationCode")
    ApiObserver<SMSModel> sendValidationCode(@Field("mobilePhone") String mobilePhone, @Field
        ("validationCodeTypeId") int type);

    /**
     * Same path and first two fields as sendValidationCode, plus bankCardNo. Both calls return
     * SMSModel.
     */
    @FormUrlEncoded
    @POST("/api/jxbPay/sendValidationCode")
    ApiObserver<SMSModel> sendBankCardValidationCode(@Field("mobilePhone") String mobilePhone,
                                                     @Field("validationCodeTypeId") int type,
                                                     @Field("bankCardNo") String bankCardNo);

  }
}
