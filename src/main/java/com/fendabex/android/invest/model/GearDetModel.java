package com.fendabex.android.invest.model;

import java.util.List;

/**
 * 浮存金产品详情接口
 */
public class GearDetModel extends BaseModel<GearDetModel.Data> {

    /**
     * 浮存金产品下的订单列表对象
     */
    public static class InvestOrderInfoModel {
        public int id;
        public int orderId; //订单ID
        /**
         * Format is MM-dd HH:mm with no year; investDateStr carries the full date.
         */
        public String orderCreateOn; //订单创建时间和时分信息 格式MM-dd HH:mm，如03-02 13:24
        public String investDateStr; //投资时间和日期信息 格式为yyyy-MM-dd HH:mm，如2015-03-02 13:24
        public double productUnitPrice; //订单对应产品单价
        public int investCount; //投资数量
        public double totalAmount; //总金额
        public String statusStr; //状态描述
        public String orderNumber; // 订单号
        public String orderInfoStr; //订单信息描述
        public boolean isTransferApply; //是否可承接
        /**
         * Id used to fetch the transfer details page when isTransferApply is true.
         */
        public int transferApplyId; //用于抓取承接信息页面信息的id


    }

    /**
     * 浮存金产品下用户投资总额汇总信息对象
     */
    public static class InvestAndRepaymentAmountInfo {
        public double totalInvestAmount; //项目总投资额
        public double totalRealPayAmount; //用户实际付款总额
        public double totalWaitRepaymentAmount; //用户待回款金额
        public double totalAlreadyRepaymentAmount; //用户已回款金额
    }

    /**
     * 浮存金详情
     */
    public static class Data {
        public InvestAndRepaymentAmountInfo investAndRepaymentAmountInfo; //浮存金产品下用户投资总额汇总信息对象
        public List<InvestOrderInfoModel> investOrderInfoModelList; //浮存金产品订单列表
        public int projectId; //项目ID
        public String projectName; //项目名称
        public String productName; //产品名称
        public String financierName; //项目方名称
        public String financierAvatarUrl; //项目方头像Url
        public String transferCountStr; //包含承接字符串
        public boolean ifProductHasTransferShare; //是否该项目已生成可承接的成交单
        //以下用于收益信息显示
        public int boughtCurrentProductCount; //用户持有该产品数量 表示用户持有该产品的所有订单中的购买数量
        public double currentProductAnnualizedReturn; //产品年化收益率
        /**
         * Days until the nearest upcoming payout date of this product for the user.
         */
        public int currentProductInterestEndDays; //距离最近下一回款日剩余天数 表示会有该用户购买的该产品的付息项目最近的一个付息日期距离现在的时间(以天为单位)
    }
}
