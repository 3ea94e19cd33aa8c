/*
 * Holds the fee, tax, cost and return figures for a transfer quote, where every total is text and
 * only realizedRateOfReturn is a number.
 */
package com.fendabex.android.invest.model;

public class TransferRateModel extends BaseModel<TransferRateModel.Data> {
    public static class Data {
        public String totalFee;
        public String totalIndividualIncomeTax;
        public String totalManagementCost;
        public double realizedRateOfReturn;  // 收益率
        public String expectedRateOfReturnStr;
        public String realizedRepaymentAmount;
        public String productGuid;
        public String projectIncomTypeTips;
    }
}
