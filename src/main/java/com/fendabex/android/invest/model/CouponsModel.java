/*
 * One page of vouchers with the usual paging counters; DiscountsModel reuses Voucher for its own
 * voucher lists.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class CouponsModel extends BaseModel<CouponsModel.Data> {
	
	public static class Voucher {
		public String id;
		/**
		 * amount is a double, while expireDate and the other dates stay raw strings with no format
		 * fixed here.
		 */
		public double amount;
		public String type;         //废弃
		public String source;       //废弃
		public String condition;    //废弃
		public String expireDate;
		public String grantDate;    //废弃
		public String description;
		public boolean isApplied;   //废弃
		public boolean selected; //废弃
		public String appliedToAppVersionText; // 给版本使用的
		public String appliedToProductInvestmentCyclesText; //该抵用券适用的产品投资期限
	}
	
	public static class Data {
		public int pageIndex;
		public int pageSize;
		public int totalCount;
		public int totalPages;
		public boolean hasPreviousPage;
		public boolean hasNextPage;
		public int count;
	
		public List<Voucher> vouchers;
	}
}
