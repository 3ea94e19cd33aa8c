/*
 * Carries the link, title, text and image link for a share in a Serializable Data, so the whole
 * set can be passed as one object.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;

public class ShareDetailModel extends BaseModel<ShareDetailModel.Data> {

	public static class Data implements Serializable{

        public String shareRedirectUrl;
        public String shareTitle;
        public String shareContent;
        public String shareImageUrl;
    }

}
