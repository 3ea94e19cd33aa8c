/*
 * Carries an authorization flag plus its policy link, tip text, amount and deadline, with the
 * amount and deadline kept as Strings.
 */
package com.fendabex.android.invest.model;

public class PayAuthInfoModel extends BaseModel<PayAuthInfoModel.Data> {

	public static class Data {
		public String authPolicyUrl;
        public String authTip;
        public String authAmount;
        public String authDeadline;
        public boolean isAuthed;
	}

}
