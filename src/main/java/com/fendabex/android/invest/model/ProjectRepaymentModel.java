/*
 * Holds one project's repayment summary together with a paged list of per-order repayment entries;
 * the project reference and the list are separate fields, and either is null when absent.
 */
package com.fendabex.android.invest.model;

import java.math.BigDecimal;
import java.util.List;

public class ProjectRepaymentModel extends BaseModel<ProjectRepaymentModel.Data> {

	public static class Data {
		public int totalCount;
		public int pageIndex;
		public int pageSize;
		public int totalPages;
		public int count;
		public boolean hasPreviousPage;
		public boolean hasNextPage;
		public ProjectDetail project;
		public List<OrderRepaymentDetail> orderRepaymentDetails;
	}

	public static class ProjectDetail {
		public boolean isShowDetail;
		public int id;
		public String name;
		public String imageUrl;
		public String unableDisplayHint;
		public String totalUnpaidRepaymentAmountStr;
		public String projectIncomTypeTips;
		public String revenueType;
	}

	public static class OrderRepaymentDetail {
		public String orderNumber;
		public String productName;
		/**
		 * originalOrderTotal is a BigDecimal, while the repayment amount next to it is a
		 * preformatted String, so any sum across them needs parsing.
		 */
		public BigDecimal originalOrderTotal;
		public String repaymentStatus;
		public int repaymentStatusId;
		public String repaymentDate;
		public String repaymentAmountStr;
		public String projectIncomTypeTips;
	}

}
