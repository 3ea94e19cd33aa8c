/*
 * Holds one mutual-authentication flag in data; the class does not extend BaseModel, and data is
 * null until set.
 */
package com.fendabex.android.invest.model;

public class SslModel {
	public static class Data {
		public boolean enabledMutualAuthentication;
	}

    public Data data;
}
