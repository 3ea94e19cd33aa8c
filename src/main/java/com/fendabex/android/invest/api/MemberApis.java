/*
 * Declares the member points endpoints: paging through member products, reading one product,
 * redeeming a quantity of it, and reading points transactions and their details.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.MemberProductsModel;
import com.fendabex.android.invest.model.PointRecordModel;
import com.fendabex.android.invest.model.RedeemModel;
import com.fendabex.android.invest.model.RedemptionDetModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class MemberApis {

  public static MemberService getMemberService() {
    return ApiClient.getInstance().createService(MemberService.class);
  }


  public interface MemberService {
    /**
     * These paths have no leading slash, so Retrofit resolves them relative to the base URL's path
     * rather than from the host root.
     */
    @FormUrlEncoded
    @POST("api/member/product/list")
    ApiObserver<MemberProductsModel> getMemberProductList(@Field("pageIndex") int pageIndex,
                                                          @Field("pageSize") int pageSize);

    /**
     * The response wraps a single MemberProductsModel.MemberProduct in BaseModel, the same wrapper
     * the bulletin detail call uses.
     */
    @FormUrlEncoded
    @POST("api/member/product/details")
    ApiObserver<BaseModel<MemberProductsModel.MemberProduct>> getMemberProductDetails(@Field("id") int productId);

    @FormUrlEncoded
    @POST("api/memeber/pointsTransaction")
    ApiObserver<PointRecordModel> getPointsTransactions(@Field("transactionTypeId") int transactionTypeId);


    /**
     * productId is sent as id, and both values go out as decimal text, for example
     * id=7&quantity=2.
     */
    @FormUrlEncoded
    @POST("api/member/product/redeem")
    ApiObserver<RedeemModel> redeemProduct(@Field("id") int productId, @Field("quantity") int quantity);

    @FormUrlEncoded
    @POST("api/member/pointsTransaction/details")
    ApiObserver<RedemptionDetModel> getPointsTransactionDetails(@Field("id") int id);
  }
}
