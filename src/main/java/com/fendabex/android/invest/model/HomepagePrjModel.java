/*
 * Holds a paged list of projects as plain public fields, with Data as the type argument of
 * BaseModel. Data carries the paging counters and a list of Project, and each Project nests its
 * Order records, PrjTag labels and product entries from ChooseProductModel. Project, Order and
 * PrjTag implement Serializable, so a Project with its orders and tags can go through Java
 * serialization. Data and the outer model do not implement it.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

public class HomepagePrjModel extends BaseModel<HomepagePrjModel.Data> {

	/**
	 * Paging values are stored as received, and nothing here checks that pageIndex, pageSize,
	 * totalPages and hasNextPage agree with each other; projects is null until set.
	 */
	public static class Data {
		public int totalCount;
		public int pageIndex;
		public int pageSize;
		public int totalPages;
		public int count;
		public boolean hasPreviousPage;
		public boolean hasNextPage;
		public List<Project> projects;
	}

	/**
	 * Money values are doubles, so sums of them carry binary rounding: 0.1 + 0.2 gives
	 * 0.30000000000000004. Serializing a Project also serializes every element of products,
	 * orders, projectTags and the other lists, so each element must be serializable at run time.
	 */
	public static class Project implements Serializable {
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
		public double minInvestAmount;
		public double annualizedRateOfReturn;
		public double raisedAmount;
		public boolean canBeOverRaised;
		public boolean isAvailableForInvestment;
		public List<ChooseProductModel.Product> products;
		public String repaymentType;
		public int repaymentTypeId;
		public String riskLevel;
		public String investmentCycle;
		public List<PrjTag> projectTags;
		public String projectMemo;
		public String projectDescription;
		public String financierName;
		public String financierAvatarUrl;
		public String financierDescription;
		public String smallImageUrl;
		public List<String> slideImageUrls;
		public String canNotBuyReason;
		/**
		 * The element type is left open here, unlike the List<Integer> in InvestPrjDetModel.Data,
		 * so reading an element needs a runtime type check.
		 */
		public List<?> customerLevelIds;
		public List<?> customerLevels;
		public String faq;
		public String productNews;
		public boolean isCompliance;
		public String dividendType;
		public String dividendTypeDistinct;
		public String projectIncomTypeTips;
		public String unableDisplayHint;
		public boolean isShowDetail;
		public boolean isEquityIncomeProject;
        public boolean isLoaned = false;//是否已贷款
		public int paidOrderCount;
		public double maxTargetAmount;
		//mini 项目相关字段
        public boolean isMiniReitsProject;
		public String roiValue;
		public String roiTitle;
		public boolean showMiniReitsIncomeCalculator;
		public String miniReitsIncomeCalculatorUrl;
		public List<Order> orders;
	}

	public static class Order implements Serializable {
		public String customerGuid;
		public String investorName;
		public String investorAvatarUrl;
		public int orderItemCount;
		public double orderItemUnitPrice;
		public String orderStatus;
		public int orderStatusId;
		public String frontOrderStatus;
		public double originalOrderTotal;
		public String createdOn;
		public int orderTypeId;
		public int investStatusId;
		public String investStatusText;
		public int id;
		public boolean canDeleteOrder;
	}

	public static class PrjTag implements Serializable {
		public int id;
		public String name;
		/**
		 * Set to false, which is also the Java default, so a tag with no value reads as not
		 * special.
		 */
		public boolean isSpecial = false;
	}

}
