/*
 * Response payload for adding a bank card: a real-name flag plus masked identity and phone
 * strings.
 */
package com.fendabex.android.invest.model;

public class AddBankCardModel extends BaseModel<AddBankCardModel.Data> {
	
	public static class Data {
		public boolean isRealNameSet;
		public String maskedRealName;
		public String maskedIdCardNumber;
		public String maskedMobilephone;
	}
}
