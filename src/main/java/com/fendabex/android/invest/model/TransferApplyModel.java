/*
 * Holds one transfer application with its status, project and product, seller, counts, amounts and
 * time texts, and it is Serializable with no methods, so it can be passed around as one object and
 * read field by field.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;

public class TransferApplyModel implements Serializable{
    public String transferApplyStatusName;
    public String customerName;
    public int excess;
    public int remainingDividendTerms;
    public boolean isShowDetail;
    public String expectedRepaymentAmountPerShareStr;
    public String projectImageUrl;

    public String projectIncomTypeTips;
    public String annualizedRate;  // 年化率
    public String remainingTime;  // 剩余时间
    public String unableDisplayHint;
    public boolean canCancel;
    public String canNotCancelReason;

    /**
     * transferApplyStatus and transferApplyStatusId are both ints beside the status name text, and
     * each is filled on its own, so nothing here keeps them in step.
     */
    public int transferApplyStatus; // 转让状态id枚举值
    public String customerImageUrl;
    public String investmentCycle;
    public String remainingDividendDateTimeStr;
    public String projectType; // 项目类型
    public String repaymentType;
    public String projectName;
    public int projectId;
    /**
     * Money is held as a double, so an amount built from parts can carry binary rounding, such as
     * 0.1 + 0.2 giving 0.30000000000000004, and it should be rounded before it is shown.
     */
    public double totalAmount;
    public double realizedRepaymentAmountPerShare;
    public String productName;
    public int transferApplyStatusId;
    public String confirmTime;
    public String productGuid;
    public double transferFeePerShare;  // 每份转让费用
    public String customerGuid;
    public String dividendType;
    public double transferAmount;
    public int remainingDividendDays;
    public int id;
    public double originalUnitPrice;
    public double realizedRepaymentAmount;
    public int transferCount;
    public double dividendTotal;
}
