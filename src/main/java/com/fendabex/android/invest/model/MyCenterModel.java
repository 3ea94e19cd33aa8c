/*
 * Gathers account summary values in one Data: profile, member level and points, counts of orders,
 * vouchers and transfers, balances, and a list of PaymentAccount entries.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class MyCenterModel extends BaseModel<MyCenterModel.Data> {

	public static class Data {
		public String avatarUrl;
        public int customerLevelId;
        public String nickName;
        /***待上传证件和评测结果***/
        public String assessmentsStr;
        public int unPaidOrderCount;
        public int availableDiscountVoucherCount;
        /**
         * Amounts in this class mix types. dividendProfit, totalProfit and totalAssets are
         * Strings, while availableBalance, freezingAmount, totalUnDividendAmount and
         * investmentAmount are doubles, so combining them needs parsing.
         */
        public String dividendProfit;
        public int inTransferCount;
        public int transactionCount;
        public boolean isIdentityVerified;
        public boolean isAssessmented;
        public boolean isSinaPayMemberCreated;
        public String currentMemberLevelName;
        public boolean hasNewDividend;
        public double availableBalance;
        public double freezingAmount;
        public List<PaymentAccount> paymentAccounts;
        public double totalUnDividendAmount;
        public int currentMemberPoints;
        public String totalProfit;
        public int investmentCount;
        public String pointsPrize;
        public double investmentAmount;
        public String totalAssets;
        public String memberLevelIconUrl;
        public String overdueTransferLink;
		public boolean isJxbPayMemberCreated;
		public String inviteCode;
	}

	/**
	 * Each PaymentAccount keeps its own current, available and freezing balances, and nothing here
	 * ties them to the totals in Data.
	 */
	public static class PaymentAccount {
        public int paymentMethodId;
        public String paymentMethodSystemName;
        public boolean isCardBound;
        public double currentBalance;
        public double availableBalance;
        public double freezingBalance;
        public boolean isMemberCreated;
	}

}
