/*
 * Declares the homepage endpoints: a parameterless POST for the main homepage payload, and an
 * advertisements call whose form fields come entirely from the caller's map.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.AdvertisementsModel;
import com.fendabex.android.invest.model.HomepageModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class HomepageApis {
  public static HomepageService getHomepageService() {
    return ApiClient.getInstance().createService(HomepageService.class);
  }

  public interface HomepageService {
    @POST("/api/homepage")
    ApiObserver<HomepageModel> getHomepage();

    /**
     * Retrofit throws IllegalArgumentException if the map holds a null key or value.
     */
    @FormUrlEncoded
    @POST("/api/homepage/advertisements")
    ApiObserver<AdvertisementsModel> getAdvertisements(@FieldMap Map<String, Object> params);
  }
}
