/*
 * Groups the project requests behind one Retrofit interface obtained through ApiClient: paged
 * recommended and past listings, details, customizable products, transfer rates, and debt-transfer
 * listings and details. Each method is a form-encoded POST that returns an ApiObserver to
 * subscribe to. The paged calls carry productId or projectId together with pageIndex and pageSize
 * inside the params map, so the caller builds the map and tracks the paging position between
 * calls.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.ChooseProductModel;
import com.fendabex.android.invest.model.HomepagePrjModel;
import com.fendabex.android.invest.model.OrderModel;
import com.fendabex.android.invest.model.TransferDetModel;
import com.fendabex.android.invest.model.TransferRateModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ProjectApi {

    /**
     * Methods that take a Map send each entry as a separate form field. Retrofit rejects a map
     * that holds a null key or null value before the request goes out, so optional fields must be
     * left out rather than set to null.
     */
    public interface ProjectService {

        /**
         * 推荐产品.
         * @param params productId (必填) 产品ID<br/>
         *               pageIndex (必填) 当前已加载到的页数<br/>
         *               pageSize  (必填) 每页的数据条数
         */
        @FormUrlEncoded
        @POST("/api/project/recommended")
        ApiObserver<HomepagePrjModel> getRecommendedProjects(@FieldMap Map<String, Object> params);

        /**
         * 历史项目.
         * @param params productId (必填) 产品ID<br/>
         *               pageIndex (必填) 当前已加载到的页数<br/>
         *               pageSize  (必填) 每页的数据条数
         */
        @FormUrlEncoded
        @POST("/api/project/past")
        ApiObserver<HomepagePrjModel> getPastProjects(@FieldMap Map<String, Object> params);

        /**
         * 项目详情.
         * @param projectId 产品ID
         */
        @FormUrlEncoded
        @POST("/api/project/details")
        ApiObserver<BaseModel<HomepagePrjModel.Project>> getProjectDetail(@Field("projectId") int projectId);

        /**
         * 获取定制的可投产品列表.
         * @param projectId 产品ID
         */
        @FormUrlEncoded
        @POST("/api/project/products")
        ApiObserver<ChooseProductModel> getProducts(@Field("projectId") int projectId);

        /**
         * 获取产品回报率.
         * @param params projectId 所选产品对应的项目ID<br/>
         *               productId 产品ID
         */
        @FormUrlEncoded
        @POST("/api/project/productTransferRateByCustomeize")
        ApiObserver<TransferRateModel> getTransferRateByCustomize(@FieldMap Map<String, Object> params);

        /**
         * 获取项目下的债权转让列表.<br/>
         * @param params projectId 产品ID<br/>
         *               pageIndex 当前已加载到的页数<br/>
         *               pageSize  每页的数据条数
         */
        @FormUrlEncoded
        @POST("/api/project/orders")
        ApiObserver<OrderModel> getProjectOrders(@FieldMap Map<String, Object> params);

        /**
         * 获取债权转让产品详情
         * @param transferApplyId 债权转让申请ID
         */
        @FormUrlEncoded
        @POST("/api/project/transferMarketProjectDetails")
        ApiObserver<TransferDetModel> getTransferDetail(@Field("transferApplyId") int transferApplyId);
    }

    /**
     * Obtains the interface implementation from the shared ApiClient instance on each call.
     */
    public static ProjectService getService() {
        return ApiClient.getInstance().createService(ProjectService.class);
    }
}
