/*
 * Holds the payload of a transfer-submission response, where one Data object carries the project,
 * suggested price range, share limits, fee settings, agreement links and order figures and is the
 * type argument of BaseModel, with its auth block typed as the JxbAuthResult declared in
 * WithdrawModel.
 */
package com.fendabex.android.invest.model;

public class SubmitTransferModel extends BaseModel<SubmitTransferModel.Data>{
    public static class Data {
        public boolean isMiniReitsProject;
        public int projectId;
        public String projectName;
        public int paymentMethodId;
        /**
         * The two price bounds are separate doubles, and nothing here checks that the minimum
         * stays at or below the maximum.
         */
        public double minSuggestedPrice;
        public double maxSuggestedPrice;
        public String suggestedPriceText;
        public int maxAllowedShareCount;
        public String maxAllowedShareCountText;
        public double transferFeeRate;
        public double minTransferFee;
        public double maxTransferFee;
        public String transferAgreementUrl;
        public String transferAgreementPdfUrl;
        public String productGuid;
        public String productName;
        public int orderQuantity;
        /**
         * This field uses WithdrawModel's type, so a change to that class changes what this
         * payload can hold.
         */
        public WithdrawModel.JxbAuthResult jxbAuthResult;
        public int orderId;
        public double orderRealPayAmount;
        public double orderReturnedAmount;
        public String orderAnnualizedReturnStr;
        public String orderWaitingAmountStr;
        public int orderRemainingDays;
        public String projectIncomTypeTips;
    }

    public static class JxbAuthResult {
        public int authTypeId;
        public boolean isAuthed;
        public String authAmount;
        public String authTip;
        public String authDeadline;
        public String authPolicyUrl;
    }
}
