/*
 * Discounts for an order: the available vouchers, the vouchers and amount the user applied, and
 * the applied coupon. Vouchers reuse CouponsModel.Voucher, while the coupon uses this file's own
 * DiscountCoupon.
 */
package com.fendabex.android.invest.model;

import java.util.List;

/**
 * 选择商品折扣返回Model
 */
public class DiscountsModel extends BaseModel<DiscountsModel.Data> {
	
	public static class DiscountCoupon {
		public int id; //标识
		public String name; //自定义名称
		public int discountTypeId; //1.普通折扣券 5. 注册赠送抵用券
		public double discountAmount; //折扣券金额(根据usePercentage判断该字段使用情况，如果为true，此属性为0)
		public boolean usePercentage; //是否使用百分比
		public double discountPercentage; //折扣券百分比
		public boolean requiresCouponCode; //是否需要附加码校验
	}
	
	public static class Data {
		public List<CouponsModel.Voucher> availableVouchers; //可用的抵用券数组
		public double userAppliedDiscountAmount; //用户使用的抵用券对应金额
		public List<CouponsModel.Voucher> userAppliedDiscountVouchers; //用户应用的折扣券数组
		public DiscountCoupon userAppliedDiscountCoupon; //应用的折扣券对象
	}
}
