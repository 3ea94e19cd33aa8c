/*
 * Groups repayments by a time label. Data holds a list of PaymentResult, each with paid and unpaid
 * totals and counts and its PaidRepayment details, and each detail points at a Project.
 */
package com.fendabex.android.invest.model;

import java.util.List;

/***
 * 待还款各个月份列表
 */
public class RepaymentListNewModel extends BaseModel<RepaymentListNewModel.Data> {

	public static class Data {

        public List<PaymentResult> result;
    }

	public static class PaymentResult {

        public String time;
        /**
         * These totals are floats, which hold about seven significant digits, so 12345678.9 is
         * stored as 12345679.0.
         */
        public float totalPayAmount;
        public float totalUnPayAmount;
        public String projectIncomTypeTips;
        public int totalPayAmountCount;
        public int totalUnPayAmountCount;
        public List<PaidRepayment> details;
    }

    public static class PaidRepayment {
        public Project projectInfo;
        public String amountStr;
        public String rePaymentTime;
        public String projectIncomTypeTips;
        public int type;
    }

    public static class Project {
        public String name;
        public int id;
        public String imageUrl;
        public String revenueType;
    }


}
