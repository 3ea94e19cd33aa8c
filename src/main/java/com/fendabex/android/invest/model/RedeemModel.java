/*
 * Records a points redemption: the points spent, the member product, a redemption code and
 * timestamps kept as Strings. RedemptionDetModel reuses this Data.
 */
package com.fendabex.android.invest.model;

public class RedeemModel extends BaseModel<RedeemModel.Data> {

	public static class Data {
		public int id;
        public int totalRedeemedPoints;
        public String orderNumber;
        public MemberProductsModel.MemberProduct memberProduct;
        public String message;
        public String redemptionCode;
        public String customerGuid;
        public String createdOn;
        public String updatedOn;
        public boolean deleted;
	}

}
