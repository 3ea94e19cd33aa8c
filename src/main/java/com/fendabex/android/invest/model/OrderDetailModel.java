/*
 * Describes one order in full and, unlike most models here, does not extend BaseModel. It is the
 * element type of InvestProjectsModel.Investment.orderDets and of OrdersModel.orders. Two nested
 * classes group the order's project and product details and its transfer terms.
 */
package com.fendabex.android.invest.model;

public class OrderDetailModel {
    public int id;
    public String orderNumber;
    public String orderAnnualizedReturnStr;
    public String orderTotalTitle;
    public String unableDisplayHint;
    public boolean isShowDetail;

    /**
     * Money values here are doubles, so totals computed from them carry binary rounding. The three
     * total fields at the end of the outer class are Strings instead and must be parsed before any
     * arithmetic.
     */
    public double orderTotal;
    public double orderVoucherDiscount;
    public double originalOrderTotal;
    public double orderDiscountCode;

    public String orderStartDate;
    public String orderEndDate;

    public int orderStatusId;
    public String orderStatus;
    public int investStatusId;
    public String investStatusText;

    public int orderTypeId;
    public String orderTypeText;

    public String investorAvatarUrl;
    public String investorName;
    public String createdOn;

    public double orderSubtotalDiscount;
    public double orderItemUnitPrice;
    public double orderItemOriginalUnitPrice;

    public int paymentMethodId;
    public String paymentMethodSystemName;
    public int orderItemCount;
    public String sharesText;

    public boolean canDeleteOrder;
    public boolean canDownloadContract;
    public boolean canTransfer;
    public String canNotTransferReason;

    public boolean canShowOrderDetailsBottomBar;
    public boolean canShare;
    public boolean hasRemainingRedPacket;

    public String projectIncomTypeTips;
    public String frontOrderStatus;
    public String customerGuid;
    public boolean isCustomerSelfOrder;
    public boolean canRePostProcessPayment;
    /**
     * Either nested object is null when absent, so callers must check projectProductInfo and
     * transferOrderInfo for null before reading them.
     */
    public ProjectProductInfo projectProductInfo;

    public TransferOrderInfo transferOrderInfo;

    public String totalRealPayAmount;
    public String totalWaitRepaymentAmountStr;
    public String totalAlreadyRepaymentAmount;

    public static class ProjectProductInfo {

        public String projectName;
        public String productName;
        public String investmentCycle;

        public boolean isLoaned = false;//是否已贷款
        public String productGuid;
        public int projectId;
        public String projectStatus;
        public int projectStatusId;

        public String annualizedRate;
        public String projectType;
        public String repaymentType;
        public String smallImageUrl;
        public String dividendType;
    }

    public static class TransferOrderInfo {

        /**
         * The unit price and the per-share repayment are doubles, while the rate is a preformatted
         * String. remainingDividendTimes is an int count that reads 0 when absent.
         */
        public double transferUnitPrice;
        public String transferAnnualizedRate;
        public double expectedRepaymentAmountPerShare;
        public int remainingDividendTimes;
        public String remainingDividendDateTimeStr;
        public int transferApplyId;
    }
}
