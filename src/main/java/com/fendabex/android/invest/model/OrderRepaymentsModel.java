/*
 * Holds the same kind of repayment schedule as OrderRepaymentDetailModel, but with amounts as
 * doubles and a Repayment type without the two overdue fields.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class OrderRepaymentsModel extends BaseModel<OrderRepaymentsModel.Data> {

	public static class Data {
		public String projectIncomTypeTips;
        public int projectId;
        public String projectName;
        public String projectImageUrl;
        public String orderNumber;
        public String productName;
        public String productRevenueType;
        public int productRevenueTypeId;
        public String productInvestmentCycleText;
        /**
         * Doubles lose exactness on decimal money, and a missing amount reads as 0.0.
         * totalAmountOfPaidRepayments is a double, while its unpaid counterpart is a preformatted
         * String.
         */
        public double productAnnualizedReturn;
        public String productAnnualizedReturnText;
        public double originalOrderTotal;
        public double orderTotal;
        public double totalAmountOfPaidRepayments;
        public String totalAmountOfUnpaidRepaymentsStr;
        public String unpaidRepaymentsTip;
        /**
         * Nothing here checks that remainingNumberOfRepayments stays within
         * totalNumberOfRepayments or matches the size of unpaidRepayments.
         */
        public int totalNumberOfRepayments;
        public int remainingNumberOfRepayments;
        public List<Repayment> paidRepayments;
        public List<Repayment> unpaidRepayments;
	}

	public static class Repayment {
		public String repaymentDate;
        public String repaymentType;
        public int repaymentTypeId;
        public String repaymentAmountStr;
        public String repaymentCurrentNumberText;
        public String projectIncomTypeTips;
        public int repaymentCurrentNumber;
    }

}
