/*
 * Carries the outcome of a login: a numeric result code, account identifiers, a token, and flags
 * for verification, assessment and payment-member setup.
 */
package com.fendabex.android.invest.model;

public class LoginModel extends BaseModel<LoginModel.Data> {

	public static class Data {
		public int loginResult;
		public String customerGuid;
		public String mobilephone;
		public boolean isIdentityVerified;
        public boolean isSinaPayMemberCreated;
        public boolean isAssessmented;
        public String token;
		public boolean isJxbPayMemberCreated;
	}

}
