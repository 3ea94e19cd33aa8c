/*
 * Asset transaction history grouped by day: each Detail pairs a date string with that day's Items,
 * and each Item links an order, project and product to display-ready time, amount and balance
 * text.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

public class FixedAssetsModel extends BaseModel<FixedAssetsModel.Data> {
    public static class Data {
        public List<Detail> details;
    }

    public static class Detail {
        public String dateStr; //日期数据
        public List<Item> items; //某日内的交易记录列表
    }

    public static class Item implements Serializable {
        public int orderId;
        public String orderNumber; //订单编号
        public String transactionTitle; //交易项目
        public int projectId;
        public String projectName; //项目名称
        public String transactionType; //交易类型名称
        public String productId;
        public String productName; //产品名称
        public int customerBalanceDetailTranscationType; //类型值
        /**
         * txFlag starts as "-", so an Item built by its default constructor reads as outgoing
         * until a value replaces it.
         */
        public String txFlag = "-"; //数据正负标志，用于前端进行不同的样式展示，表示 +：类型的资金来源（増加了资产）-：类型的资金去向（減少了资产）
        public String inpDatTimeText; //交易时间
        public String amountText; //交易金额
        public String balanceText; //账户余额
    }
}
