/*
 * Declares the Retrofit endpoints for account data: repayment lists and calendars, invested
 * projects, balance and transaction history, messages, vouchers and float investments. It also
 * declares a separate streaming service that downloads an order's contract. A caller first gets a
 * proxy from a static getter, which delegates to the ApiClient singleton, and then calls an
 * interface method. The annotations alone decide the verb, path and form fields. The two services
 * come from different ApiClient factory methods, so the contract service is built with
 * caller-supplied params and settings that AccountService does not get.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.BalanceRecordModel;
import com.fendabex.android.invest.model.CalendarDetModel;
import com.fendabex.android.invest.model.CouponsModel;
import com.fendabex.android.invest.model.FloatInvestmentModel;
import com.fendabex.android.invest.model.InvestProjectsModel;
import com.fendabex.android.invest.model.OrderRepaymentDetailModel;
import com.fendabex.android.invest.model.ProjectRepaymentModel;
import com.fendabex.android.invest.model.RepaymentListNewModel;
import com.fendabex.android.invest.model.RepaymentModel;
import com.fendabex.android.invest.model.SysMsgModel;
import com.fendabex.android.invest.model.TransactionsModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public class AccountApis {

  public static AccountService getAccountService() {
    return ApiClient.getInstance().createService(AccountService.class);
  }

  public interface AccountService {

    @POST("/api/account/repaymentlistnew")
    ApiObserver<RepaymentListNewModel> getRepaymentListNew();

    @FormUrlEncoded
    @POST("/api/account/repaymentCalendar")
    ApiObserver<CalendarDetModel> getRepaymentCalendar(@Field("year") int year);

    @FormUrlEncoded
    @POST("/api/account/repaymentList")
    ApiObserver<RepaymentModel> getRepaymentList(@Field("year") int year, @Field("month") int month);

    /**
     * isNewUi goes out under the field name IsNewVersionForOverdueRepayment as the literal text
     * true or false.
     */
    @FormUrlEncoded
    @POST("/api/account/orderrepaymentdetails")
    ApiObserver<OrderRepaymentDetailModel> getOrderRepaymentDetails(@Field("orderNumber") String orderNumber,
                                                                    @Field("IsNewVersionForOverdueRepayment") boolean isNewUi);

    @FormUrlEncoded
    @POST("/api/account/investmentProjectList")
    ApiObserver<InvestProjectsModel> getInvestmentProjectList(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("/api/account/jxbTransaction")
    ApiObserver<BalanceRecordModel> getBalanceRecords(@Field("year") int year, @Field("month") int month);

    @FormUrlEncoded
    @POST("/api/account/transactionList")
    ApiObserver<TransactionsModel> getTransactionList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/api/account/messageList")
    ApiObserver<SysMsgModel> getMessageList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/api/account/voucherList")
    ApiObserver<CouponsModel> getVoucherList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/api/account/projectrepaymentlist")
    ApiObserver<ProjectRepaymentModel> getProjectRepaymentList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/api/account/getCustomerFloatInvestment")
    ApiObserver<FloatInvestmentModel> getCustomerFloatInvestment(@FieldMap Map<String, Object> params);
  }

  /**
   * Hands the caller's params, together with 288 and true, to createServiceForMode instead of
   * createService, so this service is built apart from AccountService.
   */
  public static ContractDownloadService getContractDownloadService(Map<String, Object> params) {
    return ApiClient.getInstance().createServiceForMode(ContractDownloadService.class, params, 288, true);
  }

  public interface ContractDownloadService {
    @Streaming
    @GET("/api/account/downloadContract")
    io.reactivex.Observable<ResponseBody> downloadContract(@Query("orderNumber") String orderNumber);
  }
}
