/*
 * Lists, for one project, the products whose shares can be transferred, each with its share count,
 * investment and repayment sums and pay orders, where PayOrder keeps a private selection flag that
 * starts false and is read and set only through its two accessors.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class TransferableProductsModel extends BaseModel<TransferableProductsModel.Data>{
    public static class Data {
        public int projectId;
        public List<TransferableProduct> transferableProducts;
    }

    public static class TransferableProduct {
        public int totalTransferableSharesCount; //可转让的份数
        public String totalTransferableSharesCountText;
        public String productName;
        public InvestAndRepaymentAmountInfo investAndRepaymentAmountInfo;
        public String productGuid;
        public List<PayOrder> jxbPayOrders;
        /**
         * This flag is a separate field, and nothing here ties it to whether jxbPayOrders is
         * empty.
         */
        public boolean hasJxbPayShares;
    }

    public static class InvestAndRepaymentAmountInfo {
        public double totalInvestAmount; //投资本金
        public double totalAlreadyRepaymentAmount; // 回款金额
        public double totalWaitRepaymentAmount;
        public double totalRealPayAmount;
    }

    public static class PayOrder {
        public int orderId;
        public String statementText;
        public String createdOnText;
        //自定义
        private boolean isSelected = false;

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public boolean isSelected() {
            return isSelected;
        }
    }
}
