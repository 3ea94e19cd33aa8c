/*
 * Declares two investment lookups: the products that can be transferred within a given project,
 * and the details of one managed product.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.GearDetModel;
import com.fendabex.android.invest.model.TransferableProductsModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class InvestmentApis {

  public static InvestmentService getInvestmentService() {
    return ApiClient.getInstance().createService(InvestmentService.class);
  }

  public interface InvestmentService {

    @FormUrlEncoded
    @POST("/api/investment/transferableproductlist")
    ApiObserver<TransferableProductsModel> getTransferableProductList(@Field("projectId") int projectId);

    /**
     * This path sits under /api/project, not /api/investment. The field is sent as productGUid
     * with exactly that casing.
     */
    @FormUrlEncoded
    @POST("/api/project/investManagementProductDetails")
    ApiObserver<GearDetModel> getInvestManagementProductDetails(@Field("productGUid") String productGUIid);
  }
}
