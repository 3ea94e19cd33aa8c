/*
 * Carries a token, a name, an avatar and a Serializable group of custom fields.
 */
package com.fendabex.android.invest.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SevenMoorModel extends BaseModel<SevenMoorModel.Data> {

	public static class Data implements Serializable {

        public String tokenId;
        public String name;
        public String avatarUrl;

        /**
         * Gson reads the JSON key customFields into this singular field. The capitalized names in
         * CustomField have no annotation and match only keys spelled the same way.
         */
        @SerializedName("customFields")
        public CustomField customField;
    }

	public static class CustomField implements Serializable {

        public String AvailableBalance;
        public String MobilePhone;
        public String Level;
        public String AvailableVoucherCount;
    }

}
