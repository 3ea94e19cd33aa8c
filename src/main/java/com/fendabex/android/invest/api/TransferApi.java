package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.OrdersModel;
import com.fendabex.android.invest.model.SubmitTransferModel;
import com.fendabex.android.invest.model.TransferAppliesModel;
import com.fendabex.android.invest.model.TransferApplyDataModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Debt-transfer endpoints: querying, creating and cancelling transfer applies, and listing orders
 * that can be transferred.
 */
public class TransferApi {

    /**
     * Several calls use numeric codes for state and type, such as orderState 7, 8, 9, 3 or 15 and
     * payType 2, 10 or 11. They are sent as given in the map, so callers must use the documented
     * values. Key names are case-sensitive in the form body, so PageSize and pageSize are
     * different fields. createTransferApply and createTransferApplyInfo take nearly the same
     * fields but return different models. The Info variant yields SubmitTransferModel, and the
     * plain one yields TransferApplyDataModel.
     */
    public interface TransferService {

        /**
         * 查询转让申请的详细信息，主要用来插叙转让的信息
         *
         * @param transferApplyId (int 必填) 债权转让申请ID
         */
        @FormUrlEncoded
        @POST("/api/transfer/transferApply/details")
        ApiObserver<TransferApplyDataModel> getTransferApplyDetail(@Field("transferApplyId") int transferApplyId);

        /**
         * 取消转让申请，转让中和投标中撤销需要引导用户同意协议书  《债权转让办法》
         * @param transferApplyId 债权转让申请ID
         */
        @FormUrlEncoded
        @POST("/api/transfer/cancelTransferApply")
        ApiObserver<TransferApplyDataModel> cancelTransferApply(@Field("transferApplyId") int transferApplyId);

        /**
         * 有关转让申请的项目和申请人的信息
         *
         * @param params pageIndex   (必填) 页数（默认值:1）<br/>
         *               pageSize    (必填) 页长（默认值:10）
         */
        @FormUrlEncoded
        @POST("/api/transfer/transferApplies")
        ApiObserver<TransferAppliesModel> getTransferApplies(@FieldMap Map<String, Object> params);

        /**
         * 查询转让完成信息，即查询用户可转让的订单
         *
         * @param params orderState        (必填) 查询订单的状态 Invested=7, Transferring=8,<br/>
         *                                 Transferred=9, Completed=3, All=15<br/>
         *
         * <>以下参数为可选项<br/>
         *               isProjectFilter                  是否根据项目过滤<br/>
         *               projectType<>                    项目类型 NewProject = 0, TransferProject = 1<br/>
         *               transferState                    转让状态 unapplied = 0,<br/> Initial = 1,<br/> Applying = 2,<br/> Applied = 3,<br/> Auditting = 4,<br/> Audited= 5,<br/> Auditted= 5,<br/> Invalid= 6
         */
        @FormUrlEncoded
        @POST("/api/transfer/orders")
        ApiObserver<OrdersModel> getTransferOrders(@FieldMap Map<String, Object> params);

        /**
         * 获取我的债权转让列表.<br/>
         *
         * @param params
         * <pre>
         *               PageSize      (必填) 页长
         *               pageIndex     (必填) 页数<br/>
         * <p/>
         *               <>以下参数为可选项<br/>
         *               projectType   (可填) 项目类型<br/>
         *               state         (可填) 票据状态（0: 转让中， 1：投标中，2：已转让、3：已撤销）<br/>
         *
         * </pre>
         */
        @FormUrlEncoded
        @POST("/api/transfer/myTransferApplies")
        ApiObserver<TransferAppliesModel> getMyTransferApplies(@FieldMap Map<String, Object> params);

        /**
         * 提交新的债权转让订单item
         *
         * @param params transferOrderId (必填) 转让的订单ID<br/>
         *               transferDiscount(必填) 折让系数<br/>
         *               password        (必填) 支付密码<br/>
         *               paymentMethodId (必填) 支付方式ID默认不给值<br/>
         *               payType         (必填) 支付类型[余额=2,资金托管=10,快捷支付=11] ,<br/>
         *               totalAmount     (必填) 转让总金额 <br/>
         *               productName     (必填) 产品名称<br/>
         *               bankId                 我行快捷必填绑卡id<br/>
         *               cardNo                 我行快捷必填(卡号)加密，充值中通过卡号进行绑卡<br/>
         *               certNo                 我行快捷必填(身份证号)加密，充值中加密<br/>
         *               certCode               我行快捷必填(身份证号)加密，提现中加密<br/>
         *               certType               我行快捷必填<br/>
         *               avliYear               我行快捷必填<br/>
         *               avliMonth              我行快捷必填<br/>
         *               cvv                    我行快捷必填<br/>
         *               certDate               我行快捷必填
         */
        @FormUrlEncoded
        @POST("/api/transfer/createTransferApply")
        ApiObserver<TransferApplyDataModel> createTransferApply(@FieldMap Map<String, Object> params);

        /**
         * 提交新的债权转让订单Info
         *
         * @param params transferOrderId (int 必填) 债权转让申请ID<br/>
         *               transferDiscount(double 必填) 折让系数<br/>
         *               password        (string 必填) 支付密码<br/>
         *               paymentMethodId (int 必填) 支付方式ID<br/>
         *               payType         (int 必填) 支付类型[余额=2,资金托管=10,快捷支付=11] ，<br/>
         *               totalAmount     (string 必填) 转让总金额 <br/>
         *               productName     (strintg 必填) 产品名称<br/>
         *               bankId                 我行快捷必填绑卡id<br/>
         *               cardNo                 我行快捷必填(卡号)加密，充值中通过卡号进行绑卡<br/>
         *               certNo                 我行快捷必填(身份证号)加密，充值中加密<br/>
         *               certCode               我行快捷必填(身份证号)加密，提现中加密<br/>
         *               certType               我行快捷必填<br/>
         *               avliYear               我行快捷必填<br/>
         *               avliMonth              我行快捷必填<br/>
         *               openBankCode           我行快捷必填<br/>
         *               cvv                    我行快捷必填<br/>
         *               certDate               我行快捷必填
         */
        @FormUrlEncoded
        @POST("/api/transfer/createTransferApplyInfo")
        ApiObserver<SubmitTransferModel> createTransferApplyInfo(@FieldMap Map<String, Object> params);
    }

    /**
     * Creates the Retrofit proxy from the shared ApiClient on each call.
     */
    public static TransferService getService() {
        return ApiClient.getInstance().createService(TransferService.class);
    }

}
