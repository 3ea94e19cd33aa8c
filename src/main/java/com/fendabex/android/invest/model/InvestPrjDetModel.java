/*
 * Describes one project's details together with a status entry per invested product and the
 * invested and repaid totals. Data is the type argument of BaseModel. It links to
 * InvestProductStatusInfo through a list and to InvestAndRepaymentAmountInfo through a single
 * reference, and either is null when absent.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class InvestPrjDetModel extends BaseModel<InvestPrjDetModel.Data> {

	public static class Data {
		public int id;
		public String projectType;
		public int projectTypeId;
		public String projectStatus;
		public int projectStatusId;
		public String name;
		public double targetAmount;
		public double remainingAmount;
		public String imageUrl;
		public String startDate;
		public String endDate;
		public String interestStartDate;
		public String address;
		public boolean canBePresale;
		public String presaleStartDate;
		public String presaleEndDate;
		public double maxTargetAmount;
		public double annualizedRateOfReturn;
		public double raisedAmount;
		public boolean canBeOverRaised;
		public boolean isAvailableForInvestment;

		public String repaymentType;
		public int repaymentTypeId;
		public String investmentCycle;
		public String projectDescription;
		public String financierName;
		public String financierAvatarUrl;
		public String financierDescription;
		public String smallImageUrl;
		public List<String> slideImageUrls;
		public String canNotBuyReason;
		/**
		 * Unlike the List<?> fields of HomepagePrjModel.Project, these are Integer lists, so
		 * elements unbox to int, and unboxing a null element throws a NullPointerException.
		 */
		public List<Integer> customerLevelIds;
		public List<Integer> customerLevels;
		public String faq;
		public String dividendType;
		public String dividendTypeDistinct;
		public String projectMemo;
		public String roiValue;
		public String roiTitle;
		public List<InvestProductStatusInfo> invesProductStatusInfoList;
		public InvestAndRepaymentAmountInfo investAndRepaymentAmountInfo;
		public boolean isMiniReitsProject;
		public String agreementUrl;
		public String agreementPdfUrl;
		public boolean canTransfer;
		public String canNotTransferReason;
		/**
		 * The expected rate is a preformatted String here, while annualizedRateOfReturn above is a
		 * double.
		 */
		public String projectExpectedRateOfReturn;
		public String lastEndProductInterestStartDate;
		public String lastEndProductInterestEndDate;
	}

	/**
	 * Totals are doubles, and a field with no value reads as 0.0, which cannot be told apart from
	 * a real zero.
	 */
	public static class InvestAndRepaymentAmountInfo {
        public double totalRealPayAmount;
        public double totalWaitRepaymentAmount;
        public double totalInvestAmount;
        public double totalAlreadyRepaymentAmount;
	}



	public static class InvestProductStatusInfo {
        public String productName;
		public String productGuid;
        public String dividendType;
		public String investmentCycle;
		public String statusStr;

        public int id;
	}

}
