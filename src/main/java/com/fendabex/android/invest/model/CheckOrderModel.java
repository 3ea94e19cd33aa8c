package com.fendabex.android.invest.model;

import java.util.List;

/**
 * Order preview before payment, with discounts, payment methods and cart items.
 */
public class CheckOrderModel extends BaseModel<CheckOrderModel.Data> {

    public static class Data {
        public boolean discountCouponEnabled; //是否使用折扣券
        public boolean discountVoucherEnabled; //是否使用抵用券
        /**
         * After tiered discount; originalOrderSubTotal is the same total without it.
         */
        public double orderSubTotal; //原始订单小计
        public double originalOrderSubTotal; //阶梯折扣不生效时订单小计
        public double orderSubTotalDiscount; //订单小计折扣
        public double userDiscountAmount; //用户折扣金额
        public double orderTotal; //订单总价
        public double orderTotalDiscount; //订单总折扣价
        public String projectType; //项目类型
        public int projectId; //项目Id
        public String projectName; //项目名称
        public boolean isIdentityVerified; //用户是否实名
        /**
         * Only sent for equity projects; absent means the default false.
         */
        public boolean isEquityIncomeProject; //是否是股权项目 仅股权项目有这个值
        public String projectAgreementUrl; //项目协议链接
        public String projectAgreementPdfUrl; //项目协议链接(PDF)
        public String transferAgreementUrl; //商品承接预览链接
        public String transferAgreementPdfUrl; //商品承接预览链接(PDF)
        /**
         * Selects which agreement links apply: the transfer pair when true, the project pair
         * otherwise.
         */
        public boolean useTransferAgreement; //是否使用承接协议
        public String projectFinancierName; //项目融资者名称
        public List<PaymentMethod> paymentMethods; //支付方式
        public List<ShoppingCartItem> shoppingCartItems; //购物车Items列表
        public List<DiscountVoucher> discountVouchers; //折扣券对象列表
        public int availableVoucherCount; //可用抵用券数量
        public List<DiscountCoupon> discountCoupons; //折扣券对象
        /**
         * Tiered discount amount, the gap between originalOrderSubTotal and orderSubTotal when it
         * applies.
         */
        public double automaticDiscountAmount; //阶梯折扣金额
		public String projectInvestmentCycle; //项目投资周期
        public String projectRepaymentType; //收益兑现方式
        public String projectDividendType; //项目回款方式

    }

    public static class ShoppingCartItem {
        public int id; //标识
        public int projectId; //项目Id
        public String productGuid; //产品Guid
        public String productName; //产品名称
        /**
         * Known values are "IncomeType" for income products and "EquityType" for equity products.
         */
        public String productType; //产品类型 "IncomeType":收益权产品; "EquityType":股权产品
		/**
		 * Quantity chosen must stay between minOrderQuantity and this maximum.
		 */
		public int maxOrderQuantity; //产品最大购买数
        public int minOrderQuantity; //产品最小购买数
        public double unitPrice; //产品单价
        public int quantity; //所购数量
        public double subTotal; //小计
        public double originalSubTotal; //阶梯折扣不生效时小计
        public double subTotalDiscountAmount; //优惠后小计
        public String expectedRateOfReturnStr; //预期收益率
        public String expectedRepaymentAmountPerShareStr; //预期收益金额
        public int remainingDividendTerms; //剩余付息期数
        public String remainingDividendDateTimeStr; //剩余付息天数
        /**
         * Identifies the transfer order when the item is a taken-over share.
         */
        public int transferApplyId; //承接订单Id
		public String productInvestmentCycle; //产品投资周期
        public String productRepaymentType; //收益兑现方式
        public String productDividendType; //产品回款方式
        public String projectIncomTypeTips; // 项目回款方式
        /**
         * Optional; an empty value means no gift text is shown.
         */
        public String reward; //可选，产品赠品描述语。为空时，表示不显示赠品文本
    }

    public static class DiscountVoucher {
        /**
         * A string id, unlike DiscountCoupon whose id is an int.
         */
        public String id; //标识
        public String description; //描述
        public double discountAmount; //折扣金额
    }

    public static class DiscountCoupon {
        public int id; //标识
        public String name; //折扣券自定义名称
        /**
         * 1 is an ordinary coupon, 5 a registration voucher.
         */
        public int discountTypeId; //折扣券类型 1.普通折扣券 5.注册赠送抵用券
        public double discountAmount; //折扣券金额
        /**
         * When true, discountPercentage applies instead of discountAmount.
         */
        public boolean usePercentage; //是否使用百分比
        public double discountPercentage; //折扣券百分比
        public boolean requiresCouponCode; //是否需要附加码校验
    }

    /**
     * One selectable payment channel with its balance and account state.
     */
    public static class PaymentMethod {
        public int paymentMethodId; //支付方式标识
        public String paymentMethodSystemName; //支付方式
        public String logoUrl; //支付LOGO的URL
        public String name; //支付方式名称
        public String memo; //支付方式描述
        public String openingBank; //开户行
        public double availableBalance; //可用余额
        public boolean isMemberCreated; //是否已开户
        public String subAccountCode; //银行编码
        public String fee; //手续费
        public String accountName; //账户名称
        public boolean isSinaPayMemberCreated; //是否新浪开户
        /**
         * Whether a quick-pay bank card is bound; depositUrl is the place to top up.
         */
        public boolean isCardBound; // 是否绑定快捷银行卡
        public String depositUrl; // 充值url
    }
}
