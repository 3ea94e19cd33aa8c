/*
 * Holds paid and unpaid repayments per project, where each Repayment pairs a Project with its list
 * of RepaymentDetail entries. Every nested class implements Serializable, so a Data with its lists
 * and projects can go through Java serialization.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

/*** 待还款列表 **/
public class RepaymentModel extends BaseModel<RepaymentModel.Data> implements Serializable {

	public static class Data implements Serializable {
		/**
		 * The paid total exists both as a double and as a preformatted String, while the unpaid
		 * total exists only as a String.
		 */
		public double totalPaidAmountThisMonth;
		public String totalPaidAmountThisMonthStr;
		public String totalUnpaidAmountThisMonthStr;
		public String projectIncomTypeTips;
		public List<Repayment> paidRepayments;
		public List<Repayment> unpaidRepayments;
	}

	public static class Repayment implements Serializable {
		public Project project;
		public List<RepaymentDetail> repaymentDetails;
	}

	public static class RepaymentDetail implements Serializable {
		public String repaymentDate;
		public String repaymentAmountStr;
		public String projectIncomTypeTips;
	}

	public static class Project implements Serializable {

		public String name;
		public double totalPaidRepaymentAmount;
		public double totalUnpaidRepaymentAmount;
		public int id;
		public String imageUrl;
		public String revenueType;
	}

}
