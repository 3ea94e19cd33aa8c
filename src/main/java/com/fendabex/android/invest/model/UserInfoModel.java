/*
 * Holds a user's profile, with avatar, name, phone and verification and binding flags plus a list
 * of PaymentAccount entries carrying bank card and balance details, and all three types implement
 * Serializable so the profile can go through Java serialization as one graph.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

public class UserInfoModel extends BaseModel<UserInfoModel.Data> implements Serializable {

    public static class Data implements Serializable {
        public String avatarUrl;
        public String userName;
        /**
         * mobilephone and mobilephoneNumber are two separate String fields that are filled
         * independently.
         */
        public String mobilephone;
        public String mobilephoneNumber;
        public boolean isSinaPayMemberCreated;
        public boolean isJxbPayMemberCreated;
        public boolean isIdentityVerified;
        public boolean isAllowModifyJxbPayMobile;
        public boolean isAllowUpdatePayPassword;
        public boolean isAssessmented;
        public String idCardNumber;
        public boolean isBindWeChat;
        public List<PaymentAccount> paymentAccounts;
        public String showMemberInfosRedirectUrl;
    }

    public static class PaymentAccount implements Serializable {
        public int paymentMethodId;
        public String paymentMethodSystemName;
        public boolean isMemberCreated;
        /**
         * bankMobile and bankRealMobile are separate fields, and the class does not fill one from
         * the other.
         */
        public String bankMobile;
        public String bankName;
        public String payeeAccount;
        public double currentBalance;
        public String bankCardNumber;
        public String bankLogoUrl;
        public String bankCardId;
        public String bankRealMobile;
        public String bankCode;
        public boolean isBindCard;
        public String depositTips;
        public String paymentMethodName;
    }
}
