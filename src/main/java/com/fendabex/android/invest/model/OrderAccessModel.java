/*
 * Carries a success flag that defaults to false, a title, a numeric type and an array of messages.
 */
package com.fendabex.android.invest.model;

public class OrderAccessModel extends BaseModel<OrderAccessModel.Data> {

	public static class Data {

        public boolean isSuccess = false;
        public String title;
        public int type;
        public String messages[];
    }

}
