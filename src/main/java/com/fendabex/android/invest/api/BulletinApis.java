/*
 * Declares the bulletin endpoints: a paged list call and a per-id detail call whose response wraps
 * a single BulletinsModel.Bulletin in BaseModel.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.BulletinsModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class BulletinApis {

  public static BulletinService getBulletinService() {
    return ApiClient.getInstance().createService(BulletinService.class);
  }


  public interface BulletinService {
    /**
     * Both paging values are sent as plain decimal text, for example pageIndex=2&pageSize=20.
     */
    @FormUrlEncoded
    @POST("/api/bulletin/list")
    ApiObserver<BulletinsModel> getBulletinList(@Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    @FormUrlEncoded
    @POST("/api/bulletin/details")
    ApiObserver<BaseModel<BulletinsModel.Bulletin>> getBulletinDetails(@Field("id") int bulletinId);
  }
}
