/*
 * Describes one order's repayment schedule: order and product details, paid and unpaid counts and
 * totals, and two lists of Repayment entries split into paid and unpaid.
 */
package com.fendabex.android.invest.model;

import java.math.BigDecimal;
import java.util.List;

public class OrderRepaymentDetailModel extends BaseModel<OrderRepaymentDetailModel.Data> {

	public static class Data {
		public boolean isShowDetail;
        public String projectIncomTypeTips;
        public int projectId;
        public String projectName;
        public String projectImageUrl;
        public String unableDisplayHint;
        public String orderNumber;
        public String productName;
        public String productRevenueType;
        public int productRevenueTypeId;
        public String productInvestmentCycleText;
        /**
         * These three values are BigDecimal, which keeps decimals exact: 0.1 plus 0.2 gives 0.3,
         * where the doubles in OrderRepaymentsModel give 0.30000000000000004. Compare them with
         * compareTo, since equals also checks scale, so 2.0 and 2.00 are not equal.
         */
        public BigDecimal productAnnualizedReturn;
        public String productAnnualizedReturnText;
        public BigDecimal orderTotal;
        public BigDecimal originalOrderTotal;
        public String totalAmountOfPaidRepaymentsStr;
        public String totalAmountOfUnpaidRepaymentsStr;
        public int totalNumberOfRepayments;
        public int remainingNumberOfRepayments;
        public List<Repayment> paidRepayments;
        public List<Repayment> unpaidRepayments;
        public String unpaidRepaymentsTip;
	}

	public static class Repayment {
		public String repaymentDate;
        public int repaymentCurrentNumber;
        public String repaymentType;
        public int repaymentTypeId;
        public String repaymentAmountStr;
        public String repaymentCurrentNumberText;
        public boolean isOverDueProject;
        public String projectIncomTypeTips;
        public String overdueRepaymentTips;
    }

}
