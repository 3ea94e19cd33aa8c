/*
 * Response for opening the depository account: identity details, flags for verification, account
 * creation and risk assessment, and the HTML and links the flow shows. availableBanks lists each
 * bank with its per-transaction and per-day limits and an HTML string to submit.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

public class CreateJXAccountModel extends BaseModel<CreateJXAccountModel.Data> {
	
	/**
	 * Data and AvailableBank both implement Serializable, so the whole payload can be handed on
	 * through Java serialization.
	 */
	public static class Data implements Serializable{
		public String idCardNumber;
		public String realName;
		public boolean isIdentityVerified;
		public boolean isMemberCreated;
		public String setPayPasswordPostHtml;
		public String mobilephone;
		public String agreementUrl;
		public int paymentMethodId; // 用于区别是用银行存管还是无忧钱包
		public String paymentMethodSystemName;
		public String quickDepositBankListUrl; // 可用银行列表链接
		public List<AvailableBank> availableBanks;
		public String openAccountTips; // 开通银行存管补充资料提示语
		public boolean isJxbPayMemberCreated; //银行存管已开户
		public boolean isAssessmented; //是否完成风险评估

		public static class AvailableBank implements Serializable {
			public String bankCode;  //银行代号
			public String bankName;  //银行名字
			public String bankLogoUrl;   //银行logo
			public double upperLimitPerTransaction; //每笔限额
			public double upperLimitPerDay;  //每日限额
			public String bankTransferHtml;  //提交到HTML
			public int bankCodeEnum;    //1:恒丰 2:江西
			public String bankAppUrl;
		}
	}
}
