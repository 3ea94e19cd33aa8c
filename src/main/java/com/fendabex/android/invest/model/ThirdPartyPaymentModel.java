package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

/**
 * Carries the deposit setup for one payment method, from member and identity status, balance and
 * bank card details to fee rate, free deposit counts and public-transfer payee details. It also
 * lists the banks on offer, each with its per-day and per-transaction limits. The model and every
 * nested type implement Serializable, so a whole Data graph can go through Java serialization as
 * long as its lists are serializable implementations.
 */
public class ThirdPartyPaymentModel extends    BaseModel<ThirdPartyPaymentModel.Data> implements Serializable {
    public static class Data implements Serializable{
        public boolean isMemberCreated;
        public String paymentMethodSystemName;
        public int paymentMethodId;
        public boolean requiresDepositFee;
        public double availableBalance;
        public String bankCardNumber;
        public int bankCardCount;
        public String bankTransferUrl;
        public boolean isIdentityVerified;
        public String mobilePhone;
        public String payeeName;
        public String bankName;
        public String payeeAccount;
        public String branchBank;
        public String placeOfBank;
        public String bankLogoUrl;

        public double depositFeeRate;
        public String depositTips;
        public List<String> rechargeInstructions;
        public String payeeBankName;

        public int depositCountThisMonth;
        public int freeDepositCountPerMonth;
        public int availableFreeDepositCount;

        /**
         * The explicit 0 matches Java's default for a double, so the field reads 0 until a value
         * is assigned.
         */
        public double availableDepositAmount = 0;

        public String setPayPasswordRedirect;

        public String publicTransferDepositTips;
        public String publicDespositTips;
        public String publicTransferDepositDescription;

        public String publicPayeeName;
        public String publicPayeeAccount;

        public String otherPublicBranchBank;
        public String publicPlaceOfBank;
        public String publicBranchBank;

        public String publicPayeeBankName;

        public int sinaPayBankCardCount;

        public List<AvailableBank> availableBanks;
    }

    public static class AvailableBank implements Serializable {
        public String bankName;
        public String bankCode;
        public String bankTransferUrl;
        public String bankAppAwakeUrl;
        public String bankAppDownloadUrl;
        public String bankLogoUrl;
        /**
         * The per-day and per-transaction limits are separate doubles, and nothing in this class
         * checks that a transaction limit stays within the daily one.
         */
        public double  upperLimitPerDay;
        public double  upperLimitPerTransaction;
    }
}
