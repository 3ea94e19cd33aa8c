/*
 * Bundles deposit order fields, account-state flags and two separate success flags, isSuccess and
 * success, in one Data.
 */
package com.fendabex.android.invest.model;

public class SimpleModel extends BaseModel<SimpleModel.Data> {

	public static class Data {
		public int depositOrderId;
		public String postHtml;
		public String depositOrderNumber;
		public String depositRedirectHtml;
		public boolean isSuccess;
		/**
		 * messages is a single String here, unlike the String array in OrderAccessModel.Data.
		 */
		public String messages;
		public String photourl;
		public boolean isRegistered;
		public boolean isSinaPayMemberCreated;
		public boolean isAssessmented;
		public boolean isIdentityVerified;
		public int accountStateId;
		public boolean isJxbPayMemberCreated;
		public boolean isApplied = false;
    	public boolean success = false;
	}

}
