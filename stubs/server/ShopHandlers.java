package server;

import com.fendabex.android.invest.model.AdvertisementsModel;
import com.fendabex.android.invest.model.CheckOrderModel;
import com.fendabex.android.invest.model.ChooseProductModel;
import com.fendabex.android.invest.model.CouponsModel;
import com.fendabex.android.invest.model.CreateOrderModel;
import com.fendabex.android.invest.model.DiscountsModel;
import com.fendabex.android.invest.model.HomepageModel;
import com.fendabex.android.invest.model.HomepagePrjModel;
import com.fendabex.android.invest.model.OrderAccessModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.model.OrderModel;
import com.fendabex.android.invest.model.OrdersModel;
import com.fendabex.android.invest.model.SimpleModel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.State.Cart;
import server.State.Customer;
import server.State.Order;
import server.State.Product;
import server.State.Project;
import server.State.Transfer;
import server.State.Voucher;
import server.StubServer.Ctx;
import server.StubServer.Fail;

/**
 * Endpoints of the API server stand-in for the catalogue and buying: homepage, advertisements,
 * projects and products, the cart with vouchers and coupons, order confirmation (which lowers the
 * stock) and payment, and the customer's orders.
 */
final class ShopHandlers {
    private final StubServer server;
    private final State s;

    ShopHandlers(StubServer server) {
        this.server = server;
        s = server.state;
        server.open("/api/homepage", this::homepage);
        server.open("/api/homepage/advertisements", this::advertisements);
        server.open("/api/project/recommended", c -> projects(c, true));
        server.open("/api/project/past", c -> projects(c, false));
        server.open("/api/project/details", c -> project(s, s.project(c.integer("projectId", 0))));
        server.open("/api/project/products", this::products);
        server.open("/api/project/orders", this::projectOrders);
        server.auth("/api/checkout/addproducttocart", this::addToCart);
        server.auth("/api/checkout", c -> {
            if (c.str("productGuid") != null) {
                addToCart(c);
            }
            return checkout(c);
        });
        server.auth("/api/checkout/discounts", this::discounts);
        server.auth("/api/checkout/applydiscountvoucher", this::applyVoucher);
        server.auth("/api/checkout/removeDiscountVoucher", c -> {
            cart(c.me()).vouchers.clear();
            return CustomerHandlers.success();
        });
        server.auth("/api/checkout/applydiscountcoupon", this::applyCoupon);
        server.auth("/api/checkout/removediscountcoupon", c -> {
            cart(c.me()).coupon = null;
            return null;
        });
        server.auth("/api/checkout/checkCustomerOrderAccess", this::orderAccess);
        server.auth("/api/checkout/confirmOrderV2", this::confirmOrder);
        server.auth("/api/order/orderList", this::orders);
        server.auth("/api/order/details", c -> orderDetail(s, s.order(c.me(), c.integer("orderId", 0))));
        server.auth("/api/order/delete", this::deleteOrder);
        server.auth("/api/jxbpay/completedorderactivesync", c -> {
            s.pay(s.order(c.me(), c.need("orderNumber")));
            return null;
        });
    }

    // ---- homepage ----
    private Object homepage(Ctx c) {
        HomepageModel.Data d = new HomepageModel.Data();
        d.banners = new ArrayList<>();
        for (State.Banner b : s.seed.banners) {
            HomepageModel.Banner m = StubServer.copy(b, HomepageModel.Banner.class);
            m.pictureId = b.id;
            d.banners.add(m);
        }
        d.banners.sort((a, b) -> b.displayOrder - a.displayOrder);
        d.homeBulletin = new ArrayList<>();
        for (State.Bulletin b : s.seed.bulletins) {
            HomepageModel.HomeBulletin m = new HomepageModel.HomeBulletin();
            m.bulletinId = b.id;
            m.bulletinTitle = b.subject;
            m.bulletinUrl = c.base + "/h5/bulletin?id=" + b.id;
            d.homeBulletin.add(m);
        }
        d.dataReveal = new HomepageModel.DataReveal();
        for (Project p : s.seed.projects) {
            d.dataReveal.totalAmountOfAllProjects += State.target(p);
            d.dataReveal.totalAmountOfAllSuccessfulProjects += State.status(p) >= 50 ? State.target(p) : 0;
        }
        d.campaignActivities = new ArrayList<>();
        d.operationEntries = new ArrayList<>();
        Customer cu = c.customer;
        if (cu != null) {
            State.Summary sum = s.summary(cu);
            List<Voucher> vouchers = usableVouchers(cu, 0);
            d.balance = cu.balance;
            d.totalProfit = State.r2(sum.interestReceived);
            d.hasNextRepayment = sum.toCome > 0;
            d.userStatus = sum.paidOrders == 0 ? 1 : sum.toCome > 0 ? 3 : 4;
            d.hasAvailableVoucher = !vouchers.isEmpty();
            d.availableVoucherCount = vouchers.size();
            for (Voucher v : vouchers) {
                d.availableVoucherAmount += (int) v.kind.amount;
            }
        }
        return d;
    }

    private Object advertisements(Ctx c) {
        AdvertisementsModel.Data d = new AdvertisementsModel.Data();
        d.advertisements = StubServer.page(c, d, s.seed.advertisements, ad -> {
            AdvertisementsModel.Data.Advertisement m = StubServer.copy(ad, AdvertisementsModel.Data.Advertisement.class);
            m.pictureId = ad.id;
            m.expiredOn = State.time(LocalDate.now().plusDays(ad.validDays).atTime(23, 59, 59));
            return m;
        });
        return d;
    }

    // ---- projects ----

    /** Open and coming projects (recommended) or those past raising (past). */
    private Object projects(Ctx c, boolean open) {
        List<Project> list = new ArrayList<>();
        for (Project p : s.seed.projects) {
            if (State.status(p) < 50 == open) {
                list.add(p);
            }
        }
        HomepagePrjModel.Data d = new HomepagePrjModel.Data();
        d.projects = StubServer.page(c, d, list, p -> project(s, p));
        return d;
    }

    static HomepagePrjModel.Project project(State s, Project p) {
        int status = State.status(p);
        HomepagePrjModel.Project m = new HomepagePrjModel.Project();
        m.id = p.id;
        m.projectType = p.type;
        m.projectTypeId = p.typeId;
        m.projectStatus = State.statusText(status);
        m.projectStatusId = status;
        m.name = p.name;
        m.targetAmount = State.target(p);
        m.maxTargetAmount = m.targetAmount;
        m.raisedAmount = State.raised(p);
        m.remainingAmount = m.targetAmount - m.raisedAmount;
        m.imageUrl = p.imageUrl;
        m.smallImageUrl = p.imageUrl;
        m.slideImageUrls = p.imageUrl == null || p.imageUrl.isEmpty() ? new ArrayList<>() : Collections.singletonList(p.imageUrl);
        m.startDate = State.time(p.start);
        m.endDate = State.time(p.end);
        m.interestStartDate = m.startDate;
        m.canBePresale = status < 40;
        if (m.canBePresale) {
            m.presaleStartDate = State.time(LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0));
            m.presaleEndDate = m.startDate;
        }
        m.address = p.address;
        m.annualizedRateOfReturn = State.r2(State.maxRate(p) * 100);
        m.roiTitle = "预期年化";
        m.roiValue = State.percent(State.maxRate(p));
        m.isAvailableForInvestment = status == 40;
        m.canNotBuyReason = status == 40 ? null : status < 40 ? "项目尚未开售" : "项目已结束募集";
        m.products = products(p);
        m.minInvestAmount = Double.MAX_VALUE;
        for (Product product : p.products) {
            m.minInvestAmount = Math.min(m.minInvestAmount, product.unitPrice * product.minOrderQuantity);
        }
        Product first = p.products.get(0);
        m.repaymentType = p.repaymentType;
        m.repaymentTypeId = 1;
        m.dividendType = State.interestText(first);
        m.dividendTypeDistinct = first.interestTypeId == 1 ? "分期" : "一次性";
        m.projectIncomTypeTips = m.roiTitle;
        m.riskLevel = p.riskLevel;
        m.investmentCycle = State.cycleText(first);
        m.projectTags = new ArrayList<>();
        HomepagePrjModel.PrjTag tag = new HomepagePrjModel.PrjTag();
        tag.id = p.typeId;
        tag.name = p.type;
        m.projectTags.add(tag);
        m.projectMemo = p.description;
        m.projectDescription = p.description;
        m.financierName = p.financierName;
        m.financierDescription = p.financierDescription;
        m.customerLevelIds = new ArrayList<>();
        m.customerLevels = new ArrayList<>();
        m.isCompliance = true;
        m.isShowDetail = true;
        m.orders = new ArrayList<>();
        for (Order o : s.orders.values()) {
            if (o.product.project == p && o.statusId == 3) {
                m.paidOrderCount++;
                m.orders.add(0, StubServer.copy(orderDetail(s, o), HomepagePrjModel.Order.class));
            }
        }
        m.productNews = "<p>" + m.projectStatus + "：募集期 " + p.start.format(State.DAY) + " 至 " + p.end.format(State.DAY) + "</p><p>已募集 "
                + State.money(m.raisedAmount) + " 元，目标 " + State.money(m.targetAmount) + " 元，共 " + m.paidOrderCount + " 笔出借</p>";
        return m;
    }

    static List<ChooseProductModel.Product> products(Project p) {
        int status = State.status(p);
        List<ChooseProductModel.Product> list = new ArrayList<>();
        for (Product product : p.products) {
            ChooseProductModel.Product m = new ChooseProductModel.Product();
            m.id = product.id;
            m.name = product.name;
            m.reward = product.reward;
            m.isInPresale = status < 40;
            m.isAllowRepeat = true;
            m.targetQuantity = product.targetQuantity;
            m.minOrderQuantity = product.minOrderQuantity;
            m.maxOrderQuantity = Math.min(product.maxOrderQuantity, product.stock);
            m.unitPrice = product.unitPrice;
            m.stockQuantity = product.stock;
            m.displayOrder = list.size();
            m.canOrder = status == 40 && product.stock > 0;
            m.cannotOrderReason = m.canOrder ? null : product.stock == 0 ? "已售罄" : "暂不可购买";
            m.customerLevels = new ArrayList<>();
            m.projectStatusId = status;
            m.orderTips = State.cycleText(product) + "，预期年化" + State.percent(product.rate) + "，" + State.interestText(product);
            m.customerLevelText = "所有会员";
            list.add(m);
        }
        return list;
    }

    private Object products(Ctx c) {
        Project p = s.project(c.integer("projectId", 0));
        ChooseProductModel.Data d = new ChooseProductModel.Data();
        d.products = products(p);
        d.projectTargetAmount = State.target(p);
        d.projectRaisedAmount = State.raised(p);
        return d;
    }

    /** Paid orders of a project, newest first. */
    private Object projectOrders(Ctx c) {
        Project p = s.project(c.integer("projectId", 0));
        List<Order> list = new ArrayList<>();
        for (Order o : s.orders.values()) {
            if (o.product.project == p && o.statusId == 3) {
                list.add(0, o);
            }
        }
        OrderModel.Data d = new OrderModel.Data();
        d.orders = StubServer.page(c, d, list, o -> StubServer.copy(orderDetail(s, o), OrderModel.Order.class));
        return d;
    }

    // ---- cart ----
    static Cart cart(Customer cu) {
        if (cu.cart == null) {
            throw new Fail(400, "购物车是空的");
        }
        return cu.cart;
    }

    /** A new product, or shares of a transfer (transferApplyId), replace what the cart held. */
    private Object addToCart(Ctx c) {
        Customer cu = c.me();
        Product product = s.product(c.need("productGuid"));
        int quantity = c.integer("quantity", 0);
        Transfer t = s.transfers.get(c.integer("transferApplyId", 0));
        String problem = t != null ? transferProblem(cu, t, quantity) : productProblem(product, quantity);
        if (problem != null) {
            throw new Fail(400, problem);
        }
        Cart cart = new Cart();
        cart.product = t != null ? t.order.product : product;
        cart.quantity = quantity;
        cart.transfer = t;
        cu.cart = cart;
        return CustomerHandlers.success();
    }

    private static String productProblem(Product p, int quantity) {
        if (State.status(p.project) != 40) {
            return "项目不在募集中";
        }
        if (quantity < p.minOrderQuantity || quantity > p.maxOrderQuantity) {
            return "购买份数须在" + p.minOrderQuantity + "到" + p.maxOrderQuantity + "份之间";
        }
        return quantity > p.stock ? "剩余份数不足" : null;
    }

    private static String transferProblem(Customer cu, Transfer t, int quantity) {
        if (t.statusId != 1) {
            return "该转让已结束";
        }
        if (t.order.owner == cu) {
            return "不能承接自己的转让";
        }
        return quantity < 1 || quantity > t.count - t.sold - t.reserved ? "可承接份数不足" : null;
    }

    static double unitPrice(Cart cart) {
        return cart.transfer != null ? cart.transfer.unitPrice : cart.product.unitPrice;
    }

    static double subtotal(Cart cart) {
        return State.r2(cart.quantity * unitPrice(cart));
    }

    static double voucherDiscount(Cart cart) {
        double sum = 0;
        for (Voucher v : cart.vouchers) {
            sum += v.kind.amount;
        }
        return sum;
    }

    static double couponDiscount(Cart cart) {
        State.Coupon k = cart.coupon;
        return k == null ? 0 : State.r2(k.percentage > 0 ? subtotal(cart) * k.percentage : k.amount);
    }

    /** A coupon without a code (an automatic discount) gives its amount once the subtotal reaches its minimum. */
    static double automaticDiscount(Cart cart, State.Coupon k) {
        return subtotal(cart) >= k.minOrderAmount ? k.amount : 0;
    }

    private double automaticDiscount(Cart cart) {
        double sum = 0;
        for (State.Coupon k : s.seed.coupons) {
            sum += k.code == null ? automaticDiscount(cart, k) : 0;
        }
        return sum;
    }

    private double total(Cart cart) {
        return Math.max(0, State.r2(subtotal(cart) - voucherDiscount(cart) - couponDiscount(cart) - automaticDiscount(cart)));
    }

    /** Unused vouchers not yet expired whose threshold the subtotal meets (subtotal 0: any threshold). */
    static List<Voucher> usableVouchers(Customer cu, double subtotal) {
        List<Voucher> list = new ArrayList<>();
        for (Voucher v : cu.vouchers) {
            if (v.order == null && v.expires.isAfter(LocalDateTime.now()) && (subtotal <= 0 || v.kind.minOrderAmount <= subtotal)) {
                list.add(v);
            }
        }
        return list;
    }

    static CouponsModel.Voucher voucher(Voucher v) {
        CouponsModel.Voucher m = new CouponsModel.Voucher();
        m.id = v.id;
        m.amount = v.kind.amount;
        m.type = "抵用券";
        m.condition = v.kind.description;
        m.description = v.kind.description;
        m.grantDate = State.time(v.granted);
        m.expireDate = State.time(v.expires);
        m.isApplied = v.order != null;
        m.appliedToProductInvestmentCyclesText = "全部期限";
        return m;
    }

    private Object checkout(Ctx c) {
        Customer cu = c.me();
        Cart cart = cart(cu);
        Product p = cart.product;
        Transfer t = cart.transfer;
        CheckOrderModel.Data d = new CheckOrderModel.Data();
        d.discountCouponEnabled = true;
        d.discountVoucherEnabled = t == null;
        d.orderSubTotal = subtotal(cart);
        d.originalOrderSubTotal = d.orderSubTotal;
        d.userDiscountAmount = State.r2(voucherDiscount(cart) + couponDiscount(cart));
        d.automaticDiscountAmount = automaticDiscount(cart);
        d.orderTotal = total(cart);
        d.orderTotalDiscount = State.r2(d.orderSubTotal - d.orderTotal);
        d.projectType = p.project.type;
        d.projectId = p.project.id;
        d.projectName = p.project.name;
        d.isIdentityVerified = cu.verified;
        d.projectAgreementUrl = c.base + "/agreement/project?projectId=" + p.project.id;
        d.useTransferAgreement = t != null;
        if (t != null) {
            d.transferAgreementUrl = c.base + "/agreement/transfer?transferApplyId=" + t.id;
        }
        d.projectFinancierName = p.project.financierName;
        d.projectInvestmentCycle = State.cycleText(p);
        d.projectRepaymentType = p.project.repaymentType;
        d.projectDividendType = State.interestText(p);
        CheckOrderModel.PaymentMethod pm = StubServer.copy(MoneyHandlers.account(s, cu), CheckOrderModel.PaymentMethod.class);
        pm.fee = "0.00";
        d.paymentMethods = Collections.singletonList(pm);
        CheckOrderModel.ShoppingCartItem item = new CheckOrderModel.ShoppingCartItem();
        item.id = 1;
        item.projectId = p.project.id;
        item.productGuid = p.id;
        item.productName = p.name;
        item.productType = "IncomeType";
        item.minOrderQuantity = t == null ? p.minOrderQuantity : 1;
        item.maxOrderQuantity = t == null ? Math.min(p.maxOrderQuantity, p.stock) : t.count - t.sold - t.reserved;
        item.unitPrice = unitPrice(cart);
        item.quantity = cart.quantity;
        item.subTotal = d.orderSubTotal;
        item.originalSubTotal = d.orderSubTotal;
        item.subTotalDiscountAmount = d.orderTotal;
        item.expectedRateOfReturnStr = State.percent(p.rate);
        item.productInvestmentCycle = State.cycleText(p);
        item.productRepaymentType = p.project.repaymentType;
        item.productDividendType = State.interestText(p);
        item.projectIncomTypeTips = "预期年化";
        item.reward = p.reward;
        if (t == null) {
            item.expectedRepaymentAmountPerShareStr = State.money(p.unitPrice * (1 + p.rate * p.termMonths / 12));
            item.remainingDividendTerms = p.interestTypeId == 1 ? p.termMonths : 1;
            item.remainingDividendDateTimeStr = p.termMonths * 30 + "天";
        } else {
            AccountHandlers.Remaining r = AccountHandlers.remaining(t.order);
            item.transferApplyId = t.id;
            item.expectedRepaymentAmountPerShareStr = State.money(r.perShare);
            item.remainingDividendTerms = r.terms;
            item.remainingDividendDateTimeStr = r.days + "天";
        }
        d.shoppingCartItems = Collections.singletonList(item);
        d.discountVouchers = new ArrayList<>();
        for (Voucher v : cart.vouchers) {
            CheckOrderModel.DiscountVoucher m = new CheckOrderModel.DiscountVoucher();
            m.id = v.id;
            m.description = v.kind.description;
            m.discountAmount = v.kind.amount;
            d.discountVouchers.add(m);
        }
        d.availableVoucherCount = t == null ? usableVouchers(cu, d.orderSubTotal).size() : 0;
        d.discountCoupons = new ArrayList<>();
        if (cart.coupon != null) {
            CheckOrderModel.DiscountCoupon m = new CheckOrderModel.DiscountCoupon();
            m.id = cart.coupon.id;
            m.name = cart.coupon.name;
            m.discountTypeId = 1;
            m.discountAmount = couponDiscount(cart);
            m.usePercentage = cart.coupon.percentage > 0;
            m.discountPercentage = cart.coupon.percentage;
            m.requiresCouponCode = true;
            d.discountCoupons.add(m);
        }
        for (State.Coupon k : s.seed.coupons) {
            if (k.code == null) {
                CheckOrderModel.DiscountCoupon m = new CheckOrderModel.DiscountCoupon();
                m.id = k.id;
                m.name = k.name;
                m.discountTypeId = 1;
                m.discountAmount = automaticDiscount(cart, k);
                d.discountCoupons.add(m);
            }
        }
        return d;
    }

    private Object discounts(Ctx c) {
        Customer cu = c.me();
        Cart cart = cart(cu);
        DiscountsModel.Data d = new DiscountsModel.Data();
        d.availableVouchers = new ArrayList<>();
        if (cart.transfer == null) {
            for (Voucher v : usableVouchers(cu, subtotal(cart))) {
                d.availableVouchers.add(voucher(v));
            }
        }
        d.userAppliedDiscountVouchers = new ArrayList<>();
        for (Voucher v : cart.vouchers) {
            d.userAppliedDiscountVouchers.add(voucher(v));
        }
        d.userAppliedDiscountAmount = voucherDiscount(cart);
        if (cart.coupon != null) {
            d.userAppliedDiscountCoupon = new DiscountsModel.DiscountCoupon();
            d.userAppliedDiscountCoupon.id = cart.coupon.id;
            d.userAppliedDiscountCoupon.name = cart.coupon.name;
            d.userAppliedDiscountCoupon.discountTypeId = 1;
            d.userAppliedDiscountCoupon.usePercentage = cart.coupon.percentage > 0;
            d.userAppliedDiscountCoupon.discountAmount = d.userAppliedDiscountCoupon.usePercentage ? 0 : cart.coupon.amount;
            d.userAppliedDiscountCoupon.discountPercentage = cart.coupon.percentage;
            d.userAppliedDiscountCoupon.requiresCouponCode = true;
        }
        return d;
    }

    /** One voucher per order: the one applied replaces the one before. */
    private Object applyVoucher(Ctx c) {
        Customer cu = c.me();
        Cart cart = cart(cu);
        String id = c.need("discountVoucherGuid");
        for (Voucher v : cart.transfer == null ? usableVouchers(cu, subtotal(cart)) : new ArrayList<Voucher>()) {
            if (v.id.equals(id)) {
                cart.vouchers.clear();
                cart.vouchers.add(v);
                SimpleModel.Data d = CustomerHandlers.success();
                d.isApplied = true;
                return d;
            }
        }
        throw new Fail(400, "该抵用券不可用于本订单");
    }

    private Object applyCoupon(Ctx c) {
        Cart cart = cart(c.me());
        String code = c.need("discountCouponCode");
        for (State.Coupon k : s.seed.coupons) {
            if (code.equalsIgnoreCase(k.code)) {
                cart.coupon = k;
                return null;
            }
        }
        throw new Fail(400, "优惠码无效");
    }

    /** What stands in the way of paying the cart: identity, depository account, stock, balance. */
    private String[] accessProblems(Customer cu) {
        Cart cart = cart(cu);
        List<String> list = new ArrayList<>();
        if (!cu.verified) {
            list.add("请先完成实名认证");
        }
        if (!cu.member) {
            list.add("请先开通银行存管账户");
        }
        String stock = cart.transfer != null ? transferProblem(cu, cart.transfer, cart.quantity) : productProblem(cart.product, cart.quantity);
        if (stock != null) {
            list.add(stock);
        }
        if (cu.balance < total(cart)) {
            list.add("存管余额不足，需支付" + State.money(total(cart)) + "元，可用余额" + State.money(cu.balance) + "元");
        }
        return list.toArray(new String[0]);
    }

    /** type 2 may pay, 0 may not (with the reasons in messages). */
    private Object orderAccess(Ctx c) {
        String[] problems = accessProblems(c.me());
        OrderAccessModel.Data d = new OrderAccessModel.Data();
        d.isSuccess = true;
        d.type = problems.length == 0 ? 2 : 0;
        d.title = problems.length == 0 ? "可以支付" : "暂不能支付";
        d.messages = problems;
        return d;
    }

    /**
     * Creates the order from the cart: quantity × unit price less the voucher and coupon, the
     * stock (or the transfer's free shares) lowered; the answer's payment page pays it from the
     * depository balance.
     */
    private Object confirmOrder(Ctx c) {
        Customer cu = c.me();
        Cart cart = cart(cu);
        CreateOrderModel.Data d = new CreateOrderModel.Data();
        String[] problems = accessProblems(cu);
        if (problems.length > 0) {
            d.message = String.join("\n", problems);
            return d;
        }
        Order o = new Order();
        o.id = s.id();
        o.number = s.number("O");
        o.owner = cu;
        o.product = cart.product;
        o.quantity = cart.quantity;
        o.unitPrice = unitPrice(cart);
        o.voucherDiscount = voucherDiscount(cart);
        o.couponDiscount = couponDiscount(cart);
        o.automaticDiscount = automaticDiscount(cart);
        o.transfer = cart.transfer;
        o.paymentMethod = c.str("paymentMethodSystemName");
        o.vouchers.addAll(cart.vouchers);
        for (Voucher v : o.vouchers) {
            v.order = o;
        }
        if (o.transfer != null) {
            o.transfer.reserved += o.quantity;
        } else {
            o.product.stock -= o.quantity;
        }
        s.orders.put(o.id, o);
        cu.cart = null;
        d.isSuccess = true;
        d.orderId = o.id;
        d.orderNumber = o.number;
        d.message = "下单成功";
        d.paymentRedirectHtml = server.bankPage(c, "支付订单 " + o.number + "：" + State.money(State.total(o)) + "元",
                c.str("returnUrl"), StubServer.input("交易密码", "password", "password"), form -> {
                    MoneyHandlers.checkPayPassword(cu, form);
                    s.pay(o);
                });
        return d;
    }

    // ---- orders ----

    /**
     * orderTypeId 0 new / 1 transfer orders, orderStateSearchTypeId 1 unpaid / 2 paid,
     * investmentProjectSearchTypeId the phase, projectId, isShowTransferProject; newest first.
     */
    private Object orders(Ctx c) {
        int type = c.integer("orderTypeId", -1);
        int state = c.integer("orderStateSearchTypeId", 0);
        int phase = c.integer("investmentProjectSearchTypeId", 0);
        int projectId = c.integer("projectId", 0);
        boolean withTransfers = c.str("isShowTransferProject") == null || c.bool("isShowTransferProject");
        List<Order> list = new ArrayList<>();
        for (Order o : s.ordersOf(c.me())) {
            if ((type == -1 ? withTransfers || o.transfer == null : type == (o.transfer == null ? 0 : 1))
                    && (state == 0 || (state == 1 ? o.statusId == 1 : o.statusId == 3))
                    && (phase == 0 || (o.statusId == 3 && State.phase(o) == phase))
                    && (projectId == 0 || o.product.project.id == projectId)) {
                list.add(o);
            }
        }
        OrdersModel.Data d = new OrdersModel.Data();
        d.orders = StubServer.page(c, d, list, o -> orderDetail(s, o));
        return d;
    }

    /** Only an unpaid order: its stock (or transfer shares) and vouchers come back. */
    private Object deleteOrder(Ctx c) {
        Order o = s.order(c.me(), c.integer("orderId", 0));
        if (o.statusId != 1) {
            throw new Fail(400, "只能删除未支付的订单");
        }
        if (o.transfer != null) {
            o.transfer.reserved -= o.quantity;
        } else {
            o.product.stock += o.quantity;
        }
        for (Voucher v : o.vouchers) {
            v.order = null;
        }
        s.orders.remove(o.id);
        return null;
    }

    static String statusText(Order o) {
        return o.statusId == 1 ? "待支付" : o.statusId == 3 ? "已支付" : "已取消";
    }

    static OrderDetailModel orderDetail(State s, Order o) {
        Product p = o.product;
        State.Summary sum = State.summary(Collections.singletonList(o));
        int transferable = State.held(o) - s.inTransfer(o);
        OrderDetailModel m = new OrderDetailModel();
        m.id = o.id;
        m.orderNumber = o.number;
        m.orderAnnualizedReturnStr = State.percent(p.rate);
        m.orderTotalTitle = "实付金额";
        m.isShowDetail = true;
        m.orderTotal = State.total(o);
        m.orderVoucherDiscount = o.voucherDiscount;
        m.orderDiscountCode = o.couponDiscount;
        m.orderSubtotalDiscount = o.automaticDiscount;
        m.originalOrderTotal = State.subtotal(o);
        m.orderStartDate = State.text(o.interestStart);
        m.orderEndDate = State.text(State.maturity(o));
        m.orderStatusId = o.statusId;
        m.orderStatus = statusText(o);
        m.frontOrderStatus = o.statusId == 3 ? State.phaseText(o) : m.orderStatus;
        m.investStatusId = o.statusId == 3 ? 4 : 1;
        m.investStatusText = o.statusId == 3 ? "投资成功" : "等待支付";
        m.orderTypeId = o.transfer == null ? 0 : 1;
        m.orderTypeText = o.transfer == null ? "投资订单" : "承接订单";
        m.investorAvatarUrl = o.owner.avatarUrl;
        m.investorName = State.mask(o.owner.phone, 3, 4);
        m.customerGuid = o.owner.guid;
        m.isCustomerSelfOrder = true;
        m.createdOn = State.time(o.created);
        m.orderItemUnitPrice = o.unitPrice;
        m.orderItemOriginalUnitPrice = p.unitPrice;
        m.paymentMethodId = State.JXB;
        m.paymentMethodSystemName = State.JXB_NAME;
        m.orderItemCount = o.quantity;
        m.sharesText = State.held(o) + "份";
        m.canDeleteOrder = o.statusId == 1;
        m.canRePostProcessPayment = o.statusId == 1;
        m.canDownloadContract = o.statusId == 3;
        m.canShare = o.statusId == 3;
        m.canShowOrderDetailsBottomBar = true;
        m.canTransfer = o.statusId == 3 && transferable > 0 && sum.toCome > 0;
        m.canNotTransferReason = m.canTransfer ? null : o.statusId != 3 ? "订单未支付" : "没有可转让的份数";
        m.projectIncomTypeTips = "预期年化";
        m.totalRealPayAmount = State.money(m.orderTotal);
        m.totalWaitRepaymentAmountStr = State.money(sum.toCome);
        m.totalAlreadyRepaymentAmount = State.money(sum.received);
        m.projectProductInfo = new OrderDetailModel.ProjectProductInfo();
        m.projectProductInfo.projectName = p.project.name;
        m.projectProductInfo.productName = p.name;
        m.projectProductInfo.investmentCycle = State.cycleText(p);
        m.projectProductInfo.productGuid = p.id;
        m.projectProductInfo.projectId = p.project.id;
        m.projectProductInfo.projectStatusId = State.status(p.project);
        m.projectProductInfo.projectStatus = State.statusText(m.projectProductInfo.projectStatusId);
        m.projectProductInfo.annualizedRate = State.percent(p.rate);
        m.projectProductInfo.projectType = p.project.type;
        m.projectProductInfo.repaymentType = p.project.repaymentType;
        m.projectProductInfo.smallImageUrl = p.project.imageUrl;
        m.projectProductInfo.dividendType = State.interestText(p);
        if (o.transfer != null) {
            AccountHandlers.Remaining r = AccountHandlers.remaining(o.transfer.order);
            m.transferOrderInfo = new OrderDetailModel.TransferOrderInfo();
            m.transferOrderInfo.transferUnitPrice = o.transfer.unitPrice;
            m.transferOrderInfo.transferAnnualizedRate = State.percent(AccountHandlers.yield(o.transfer));
            m.transferOrderInfo.expectedRepaymentAmountPerShare = r.perShare;
            m.transferOrderInfo.remainingDividendTimes = r.terms;
            m.transferOrderInfo.remainingDividendDateTimeStr = r.days + "天";
            m.transferOrderInfo.transferApplyId = o.transfer.id;
        }
        return m;
    }

    static long daysUntil(LocalDateTime t) {
        return t == null ? 0 : Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), t.toLocalDate()));
    }
}
