/*
 * Declares one endpoint that fetches a deposit order's details by numeric id, returning
 * OrderDetailModel wrapped in BaseModel.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class DepositOrderApis {

  public static DepositOrderService getDepositOrderService() {
    return ApiClient.getInstance().createService(DepositOrderService.class);
  }


  public interface DepositOrderService {
    /**
     * orderId goes out as depositOrderId in decimal text, for example depositOrderId=42.
     */
    @FormUrlEncoded
    @POST("/api/depositOrder/detail")
    ApiObserver<BaseModel<OrderDetailModel>> getDepositOrderDetail(@Field("depositOrderId") int orderId);
  }
}
