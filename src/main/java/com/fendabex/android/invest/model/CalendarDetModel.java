/*
 * Payment calendar response: year-month entries flagging repayment, plus in-transit principal and
 * repayment-method text.
 */
package com.fendabex.android.invest.model;

import java.util.List;

/**
 * 付息日历对象
 */
public class CalendarDetModel extends BaseModel<CalendarDetModel.Data> {

	/**
	 * year:哪一年
	 * month:哪一月
	 * hasRepayment：是否回款
	 */
	public static class CalendarDet {
		public int year;
		public int month;
		public boolean hasRepayment;

	}

	public static class Data {
		public List<CalendarDet> calendarDetails; //付息日历详情对象
		public String totalUnDividendAmount; //在途本金
		public String projectIncomTypeTips; // 项目回款方式

	}
}
