/*
 * Maps the detail of a project offered for transfer, covering its figures, dates, images,
 * financier, buying and presale flags and agreement links. A nested
 * TransferApplyInProjectDetailModel carries the seller's transfer terms. Dates and remaining-time
 * values are kept as text while amounts and rates are doubles, so any date math needs parsing
 * first.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class TransferDetModel extends BaseModel<TransferDetModel.Data> {

    public static class Data {
        public int id;
        public String productName;
        public String imageUrl;
        public String smallImageUrl;
        /**
         * raisedAmount, targetAmount, maxTargetAmount and remainingAmount are each set on their
         * own, and the class derives none of them from the others.
         */
        public double raisedAmount;
        public double maxTargetAmount;
        public double targetAmount;
        public double annualizedRateOfReturn; // 年化率
        public int projectStatusId;

        public String projectStatus;
        public int projectTypeId;
        public String projectType; // 项目类型

        public int repaymentTypeId;
        public String repaymentType;
        public String riskLevel;

        public String name;  // 项目名
        public String address;
        public boolean isCompliance;

        public String interestStartDate;  // 起息日
        public String financierName;
        public String financierDescription;
        public String financierAvatarUrl;
        public String startDate;

        public String investmentCycle;  // 期限
        /**
         * This is a list of image URL strings, and it stays null unless assigned.
         */
        public List<String> slideImageUrls;
        public String productNews;
        public String projectMemo;
        public String dividendType; // 返息方式
        public TransferApplyInProjectDetailModel transferApplyInProjectDetailModel;
        public String projectDescription;
        public double remainingAmount;
        public String endDate;

        public boolean canBeOverRaised; // 是否可超募
        public boolean canBePresale; // 是否可预约
        public boolean isAvailableForInvestment;
        public boolean isMyTransferApply; // 是否我发的转让
        public String presaleStartDate; // 预售期开始时间
        public String presaleEndDate; // 预售期结束时间
        public String roiTitle; // 期望收益标题文案 ex: 年化率
        public String roiValue; // 期望收益 ex: 20%
        public String faq;
        public String agreementUrl;
        public String agreementPdfUrl;
        public boolean isMiniReitsProject;
        public String canNotBuyReason;
        /**
         * Both level lists use a wildcard element type, so reading an element yields Object and a
         * caller must cast it.
         */
        public List<?> customerLevels;
        public List<?> customerLevelIds; // 客户等级
        public String dividendTypeDistinct; // 分期还款还是一次性呢
    }

    public static class TransferApplyInProjectDetailModel {
        public String customerName;
        public String customerPhotoUrl;
        public int projectId;
        public String productId;
        public int transferApplyId;
        /**
         * transferFee is an int while transferFeePerShare is a double, so a fractional total such
         * as 1.5 cannot be held in transferFee.
         */
        public int transferFee;
        public double transferFeePerShare;
        public String transferAnnualizedRate;
        public String annualizedReturnStr;
        public String expectedRepaymentAmountPerShareStr;
        public double transferAmount; // 转让总金额
        public String paymentMethodSystemName;
        public double realizedRepaymentAmountPerShare;
        public double realizedRepaymentAmount;
        public int leftDividendTimes; // 剩余还款期数
        public int dividendTimes; // 总期数
        public String remainingDividendDateTimeStr; // 剩余分润时间 ex：XXXX
        public String remainingTime; // 转让剩余时间 ex：XX小时
        public int transferCount; // 份数
        public boolean canCancel;
        public String agreementUrl;
        public String agreementPdfUrl;

        /**
         * Compare this value with 1 to detect the case the comment names; other values carry no
         * meaning inside this class.
         */
        public int excess; //是否为超募份额 1：出售超募份额

        public String projectIncomTypeTips;

        public String confirmTime;  //成交时间
        public String customerGuid;
        public String transferApplyNumber;
        public String canNotCancelReason;
    }
}
