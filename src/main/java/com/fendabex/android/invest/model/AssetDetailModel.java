package com.fendabex.android.invest.model;

import java.util.List;

/**
 * Asset overview response; amounts are strings formatted for display, not values for arithmetic.
 */
public class AssetDetailModel extends BaseModel<AssetDetailModel.Data> {

  public static class Data {
    public String totalAssets; //总资产
    public String freezingAmount; //冻结资金
    public List<PaymentAccount> paymentAccounts; //支付账号列表
    public String totalFloatAmount; //浮存金总额
    public String floatWarnContent; //浮存金安全保障
    /**
     * Check this flag before reading totalUnDividendAmount, which has no value when it is false.
     */
    public boolean totalUnDividendAmountVailid; //是否显示在途本金模块，为false的时候，totalUnDividendAmount也没有值，必须验证通过这个字段来判断是否显示在途本金模块
    public String totalUnDividendAmount; //在途本金总额
  }

  /**
   * One entry per funding channel; the id tells the channels apart, not the list position.
   */
  public static class PaymentAccount {
    public int id; //资金渠道标识 如 1：江西银行存管资金渠道 2:无忧钱包
    public String systemName; //资金渠道标记
    public boolean isMemberCreated; //是否开户
    public boolean isIdentityVerified; //是否实名认证
    /**
     * Numeric balance for logic; availableBalanceText holds the same amount formatted for display.
     */
    public double availableBalance; //可用金额
    public String availableBalanceName; //可用金额名称
    public String availableBalanceText; //可用金额
  }
}
