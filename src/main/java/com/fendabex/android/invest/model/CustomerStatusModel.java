/*
 * Three customer status flags: identity verified, risk assessment done, and depository account
 * opened.
 */
package com.fendabex.android.invest.model;

public class CustomerStatusModel extends BaseModel<CustomerStatusModel.Data> {
	
	public static class Data {
		public boolean isIdentityVerified; //是否实名
		public boolean isAssessmented; //是否风险承受能力评测
		public boolean isJxbPayMemberCreated; //是否开启江西银行开户
	}
}
