/*
 * One page of purchase records with the usual paging counters; each record holds order and project
 * details, amounts, quantity, interest type and cycle.
 */
package com.fendabex.android.invest.model;

import java.util.List;

/**
 * 查询浮存金购买记录返回Model
 */
public class FloatInvestmentModel extends BaseModel<FloatInvestmentModel.Data> {


    public static class FloatInvestmentModelDetail {
        /**
         * orderId and projectId are strings here, unlike the int ids in the other models, so
         * matching them against those needs conversion.
         */
        public String orderId;
        public String orderNumber;
        public String projectId;
        public String projectName;
        /**
         * amount and unitPrice are strings, so any arithmetic on them has to parse them first.
         */
        public String amount;
        public String createdOn;
        public int quantity;
        public String unitPrice;
        public String projectIncomTypeTips; // 项目回款方式
        public int interestTypeId;  // 2=到期还本付息，1=不定期派现
        public int investmentCycle; //ID
        public String investmentCycleText; //期限
    }

    public static class Data {
        public int pageIndex;
        public int pageSize;
        public int totalCount;
        public int totalPages;
        public boolean hasPreviousPage;
        public boolean hasNextPage;
        public int count;
        public List<FloatInvestmentModelDetail> results;
    }


}
