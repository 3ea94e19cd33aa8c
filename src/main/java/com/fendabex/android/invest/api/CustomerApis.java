/*
 * Declares the customer endpoints: login, registration and logout, sending and checking validation
 * codes, changing the mobile number, password checks and resets, identity verification, profile,
 * home and setup data, and push registration binding. Two getters build the same interface through
 * ApiClient, one with the default createService and one passing false as a second argument, and
 * each caller picks which to use. Calls taking a FieldMap let the caller decide every field that
 * is sent.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.CheckLogin;
import com.fendabex.android.invest.model.CustomerPopProcess;
import com.fendabex.android.invest.model.CustomerStatusModel;
import com.fendabex.android.invest.model.FixedAssetsModel;
import com.fendabex.android.invest.model.LoginModel;
import com.fendabex.android.invest.model.MyCenterModel;
import com.fendabex.android.invest.model.SevenMoorModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.model.UserInfoModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class CustomerApis {
  public static CustomerService getCustomerService() {
    return ApiClient.getInstance().createService(CustomerService.class);
  }

  /**
   * Same interface as getCustomerService, built with false as createService's second argument.
   * What that flag switches is decided inside ApiClient.
   */
  public static CustomerService getCustomerServiceNoCache() {
    return ApiClient.getInstance().createService(CustomerService.class, false);
  }

  public interface CustomerService {

    /**
     * Both field names are sent exactly as written, all lower case. This differs from the
     * mobilePhone field used by the single-argument sendValidationCode below.
     */
    @FormUrlEncoded
    @POST("/api/customer/setupnewmobilephonenumber")
    ApiObserver<SimpleModel> setupNewMobilePhoneNumber(@Field("mobilephone") String newMobilePhone,
                                                       @Field("validationcode") String validationCode);

    /**
     * All form fields come from the map. A null key or value makes Retrofit throw
     * IllegalArgumentException before any request is sent.
     */
    @FormUrlEncoded
    @POST("/api/customer/sendvalidationcodeupdatemobile")
    ApiObserver<BaseModel> sendValidationCodeUpdateMobile(@FieldMap Map<String, Object> map);

    /**
     * Posts an empty body; the result is parsed into CustomerStatusModel.
     */
    @POST("/api/customer/profile")
    ApiObserver<CustomerStatusModel> getProfile();

    @FormUrlEncoded
    @POST("/api/customer/bindjpushregistrationid")
    ApiObserver<BaseModel> bindJpushRegistrationId(@Field("registrationId") String registrationId);

    @FormUrlEncoded
    @POST("/api/customer/verifyvalidationcode")
    ApiObserver<SimpleModel> verifyValidationCode(@Field("mobilephone") String mobilePhone,
                                                  @Field("validationcode") String code);

    @FormUrlEncoded
    @POST("/api/customer/sendvalidationcode")
    ApiObserver<BaseModel> sendValidationCode(@FieldMap Map<String, Object> map);

    @POST("/api/customer/home")
    ApiObserver<MyCenterModel> getHome();

    @FormUrlEncoded
    @POST("/api/customer/isregistered")
    ApiObserver<CheckLogin> checkRegistered(@FieldMap Map<String, Object> params);

    @POST("/api/customer/setup")
    ApiObserver<UserInfoModel> getSetup();

    @POST("/api/customer/improfile")
    ApiObserver<SevenMoorModel> getImprofile();

    @FormUrlEncoded
    @POST("/api/customer/customerPopProcess")
    ApiObserver<CustomerPopProcess> getCustomerPopProcess(@Field("customerPopProcessId") int processId);

    /**
     * The password travels as an ordinary form field in the request body. It is percent-encoded
     * but not otherwise transformed here.
     */
    @FormUrlEncoded
    @POST("/api/customer/usernamePwdCheck")
    ApiObserver<SimpleModel> checkUsernamePassword(@Field("mobile") String mobile,
                                                   @Field("password") String password);


    @FormUrlEncoded
    @POST("/api/customer/verifyIdentity")
    ApiObserver<SimpleModel> verifyIdentity(@Field("idCardNumber") String idCard, @Field("realName") String name);

    @FormUrlEncoded
    @POST("/api/customer/getCustomerBalanceDetail")
    ApiObserver<FixedAssetsModel> getCustomerBalanceDetail(@Field("year") int year, @Field("month") int month);


    /**
     * Overloads the map-based sendValidationCode with the same method name. It uses a path written
     * with a capital V and sends only a mobilePhone field. Java picks the overload from the
     * argument type, a Map versus a String.
     */
    @FormUrlEncoded
    @POST("/api/customer/sendValidationCode")
    ApiObserver<BaseModel> sendValidationCode(@Field("mobilePhone") String mobilePhone);

    /**
     * NewPassword is capitalised on the wire, unlike mobile, and Retrofit sends names exactly as
     * written.
     */
    @FormUrlEncoded
    @POST("/api/customer/resetPassword")
    ApiObserver<SimpleModel> resetPassword(@Field("mobile") String mobile, @Field("NewPassword") String password);

    /**
     * login and register both take all their fields from a map and both return LoginModel.
     */
    @FormUrlEncoded
    @POST("/api/customer/login")
    ApiObserver<LoginModel> login(@FieldMap Map<String, Object> params);

    /**
     * Parameterless, so the POST carries an empty body.
     */
    @POST("/api/customer/logout")
    ApiObserver<BaseModel> logout();

    @FormUrlEncoded
    @POST("/api/customer/register")
    ApiObserver<LoginModel> register(@FieldMap Map<String, Object> params);
  }
}
