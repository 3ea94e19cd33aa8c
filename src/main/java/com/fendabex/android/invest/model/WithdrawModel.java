/*
 * Carries the withdraw setup for one payment method, with balances, bank card details, fee and
 * threshold, monthly and daily withdraw counts, channel settings and a JxbAuthResult block, and
 * that nested JxbAuthResult is also the type SubmitTransferModel.Data uses for its auth field.
 */
package com.fendabex.android.invest.model;

public class WithdrawModel extends BaseModel<WithdrawModel.Data> {

    public static class Data {
        /**
         * availableBalance and availableWithdrawBalance are separate doubles, and the class does
         * not derive one from the other.
         */
        public double availableBalance;
        public double availableWithdrawBalance;
        public int paymentMethodId;
        public String paymentMethodSystemName;
        public boolean isMemberCreated;
        public JxbAuthResult jxbAuthResult;
        public String setPayPasswordRedirect;

        public boolean isIdentityVerified;
        public String branchBank;
        public String bankCardNumber;
        public int bankCardCount;
        public String bankName;
        public String bankNumber;

        public String bankLogoUrl;

        public String bankWithdrawThreshold;
        public String withdrawTips;
        public String withdrawStatusText;
        public double withdrawFee;

        /**
         * The free, used and available withdraw counts each arrive on their own, and nothing here
         * computes the available count from the other two.
         */
        public int freeWithdrawCountPerMonth;
        public int withdrawCountThisMonth;
        public int availableFreeWithdrawCount;
        public int availableWithdrawNumberToday;

        public String withdrawRedirectHtml;

        public boolean isUsePBCChannel;
        public String pbcChannelText;

        public int sinaPayBankCardCount;

        public boolean isHasBankNumber;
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
