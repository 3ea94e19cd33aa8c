/*
 * Carries earnings and cash-flow totals as Strings, so any arithmetic on them needs parsing first;
 * a missing value is null rather than zero.
 */
package com.fendabex.android.invest.model;

public class InvestEarnModel extends BaseModel<InvestEarnModel.Data> {

	public static class Data {
		public String totalInvestAmount;
		public String totalProfit;
		public String totalDepositAmount;
		public String totalWithdrawAmount;
		public String dividendProfit;
		public String unDividendProfit;
		public String totalDividendAmount;
		public String totalUnDividendAmount;
	}

}
