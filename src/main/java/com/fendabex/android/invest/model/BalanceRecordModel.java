/*
 * Transaction history response grouped by day: Data holds a list of day groups, each with its date
 * string and that day's entries, and each entry carries display-ready text for time, amount,
 * balance and the income or expense flag.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

public class BalanceRecordModel extends BaseModel<BalanceRecordModel.Data> {
  
  public static class Data {
    public List<JxbTransactionListByDay> jxbTransactionListByDay; //交易记录按天显示，list形式
  }
  
  public static class JxbTransactionListByDay {
    public int rowNum;
    public String dateStr; //日期数据 格式：yyyy-MM-dd
    public List<JxbTransactionList> jxbPayTransactionList; //某日内的交易记录列表
    
  }
  
  public static class JxbTransactionList implements Serializable {
    public int rowNum;
    public String txFlag; //资金收支标记
    public String inpDatTimeText; //交易时间
    public String amountText; //交易金额
    public String balanceText; //账户余额
    public String customizeDescribe; //用户操作的业务别名（exp：申购项目/转投）

  }
  
}
