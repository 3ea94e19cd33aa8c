/*
 * Pairs one points transaction with a reward order typed as RedeemModel.Data; either reference is
 * null when absent.
 */
package com.fendabex.android.invest.model;

public class RedemptionDetModel extends BaseModel<RedemptionDetModel.Data> {

	public static class Data {
		public PointsTransaction pointsTransaction;
        public RedeemModel.Data rewardOrder;
	}

	public static class PointsTransaction {
		public int id;
        public String source;
        public int points;
        public String memo;
        public int transactionTypeId;
        public String createTime;
	}

}
