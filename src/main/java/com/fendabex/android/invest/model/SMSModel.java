/*
 * Carries a sequence value, the target phone number and a validity time, all as Strings.
 */
package com.fendabex.android.invest.model;

public class SMSModel extends BaseModel<SMSModel.Data> {

	public static class Data {
		public String smsSeq;
        public String mobilePhone;
        public String validTime;
	}

}
