/*
 * Declares two parameterless GET endpoints for an account's total asset details and investment
 * profit details.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.AssetDetailModel;
import com.fendabex.android.invest.model.InvestEarnModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import retrofit2.http.GET;

public class AssetApis {

  /**
   * Unlike most getters here, this one passes null, true and 288 to the four-argument
   * createService.
   */
  public static AssetService getAssetService() {
    return ApiClient.getInstance().createService(AssetService.class, null, true, 288);
  }


  public interface AssetService {
    @GET("/api/account/totalassetdetails")
    ApiObserver<AssetDetailModel> getTotalAssetDetails();

    @GET("/api/account/investprofitdetails")
    ApiObserver<InvestEarnModel> getInvestProfitDetails();
  }
}
