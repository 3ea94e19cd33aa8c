/*
 * Models a paged list of investments. Data holds the paging counters and a list of Investment.
 * Each Investment joins a typed InvestmentProjectInfo, a list of OrderDetailModel entries and two
 * Object fields whose shape is not fixed.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class InvestProjectsModel extends BaseModel<InvestProjectsModel.Data> {

	public static class Data {
        public int totalCount;
        public int pageIndex;
        public int pageSize;
        public int totalPages;
        public int count;
        public boolean hasPreviousPage;
        public boolean hasNextPage;
        public List<Investment> investments;
	}

	public static class Investment {
        /**
         * These two fields are typed as Object, so reading them needs a runtime type check and a
         * cast.
         */
        public Object project;
        public Object investmentDetail;
        public InvestmentProjectInfo investmentProjectInfo;
        public List<OrderDetailModel> orderDets;

		/**
		 * Starts false, and nothing in this class changes it.
		 */
		public boolean isExpanded = false;
	}

	public static class InvestmentProjectInfo {

        public int id;
        public String projectName;
        public int projectId;
        public String projectStatus;
        public int projectStatusId;
        public String projectIncomTypeTips;
        public String imageUrl;
        public boolean isShowDetail;
        public String unableDisplayHint;
        public String statusInfo;
        public boolean isLoaned = false;//是否已贷款
        /***投资金额***/
        public double amount;

        public String totalWaitRepaymentAmountStr;
        public String remainingTimeText;

        public ProjectFinancier projectFinancier;
        public boolean canShare;
        /**
         * totalRealPayAmount and totalAlreadyRepaymentAmount are doubles here but Strings in
         * OrderDetailModel, so values moved between the two need formatting or parsing.
         */
        public double totalRealPayAmount;
        public int orderCount;
        public boolean hasRemainingRedPacket;
        public String startAndEndDate;
        public double totalAlreadyRepaymentAmount;
	}

	public static class ProjectFinancier {
        public String financierName;
        public String financierAvatarUrl;
	}

}
