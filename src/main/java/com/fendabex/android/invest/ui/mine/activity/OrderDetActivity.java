/*
 * Shows one investment order: its status, prices, discounts, return rate and repayment schedule.
 * It also offers project detail, a red-packet share, a transfer and a contract download. onCreate
 * first finds the views and adds an OrderDetFragment, then loadOrderDetail requests the order
 * detail followed by its repayments. Only after the repayments arrive is the stored orderDetail
 * bound to the views, and bindOrderDetail hands the repayments to the fragment. The click handler
 * reads orderDetail and does nothing until the load has stored it.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.api.OrderApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.DrawableTintUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.model.OrderRepaymentsModel;
import com.fendabex.android.invest.ui.common.activity.PdfProtocolActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.dialog.LoadingDialog;
import com.fendabex.android.invest.ui.common.dialog.ShareDialog;
import com.fendabex.android.invest.ui.manager.submit.SubmitTransferActivity;
import com.fendabex.android.invest.ui.mi.det.MiPrjDetActivity;
import com.fendabex.android.invest.ui.mine.fragment.OrderDetFragment;

import java.util.Map;

public class OrderDetActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatTextView statusText;
    private AppCompatTextView timeText;
    private AppCompatTextView orderNumText;

    private AppCompatTextView prjNameText;
    private AppCompatTextView productNameText;
    private SimpleDraweeView prjPicView;
    private AppCompatTextView payDetailText;

    private AppCompatTextView orderPriceText;
    private AppCompatTextView couponText;
    private AppCompatTextView discountCodeText;
    private AppCompatTextView automaticCodeText;

    private AppCompatTextView priceHintText;
    private AppCompatTextView priceText;

    private AppCompatTextView copiesText;
    private AppCompatTextView rateText;
    private View prjDetailButton;

    private AppCompatTextView sendLuckyMoneyHintText;
    private View luckyMoneyButton;

    private AppCompatTextView transferHintText;
    private View transferButton;

    private View bottomOptions;

    /**
     * Set inside the chained request and read by the click handler and openContract. It stays null
     * if the server returns no data.
     */
    private OrderDetailModel orderDetail;

    /**
     * Resolved from the application object because field initializers run during construction,
     * before the activity has a context.
     */
    private final int hintRedColor = ContextCompat.getColor(MiApplication.getInstance(), R.color.hint_red);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finds every view and commits the fragment. This must run before loadOrderDetail, whose
        // success path writes into these views and calls detailFragment.
        onLoadError();

        loadOrderDetail();
    }

    private void onLoadError() {
        showBackNavigation();

        setCenterTitle(getString(R.string.order_detail));
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));

        statusText = (AppCompatTextView) findViewById(R.id.status);
        timeText = (AppCompatTextView) findViewById(R.id.time);
        orderNumText = (AppCompatTextView) findViewById(R.id.order_num);

        prjNameText = (AppCompatTextView) findViewById(R.id.prj_name);
        productNameText = (AppCompatTextView) findViewById(R.id.product_name);
        payDetailText = (AppCompatTextView) findViewById(R.id.pay_detail);

        orderPriceText = (AppCompatTextView) findViewById(R.id.order_price);
        priceHintText = (AppCompatTextView) findViewById(R.id.price_hint);
        priceText = (AppCompatTextView) findViewById(R.id.price);
        couponText = (AppCompatTextView) findViewById(R.id.coupon);
        discountCodeText = (AppCompatTextView) findViewById(R.id.discount_code);
        automaticCodeText = (AppCompatTextView) findViewById(R.id.automatic_code);

        rateText = (AppCompatTextView) findViewById(R.id.rate);
        prjPicView = (SimpleDraweeView) findViewById(R.id.prj_pic);
        copiesText = (AppCompatTextView) findViewById(R.id.copies);
        prjDetailButton = findViewById(R.id.btn_prj);

        sendLuckyMoneyHintText = (AppCompatTextView) findViewById(R.id.send_lucky_money_hint);
        luckyMoneyButton = findViewById(R.id.btn_send_lucky_money);

        transferHintText = (AppCompatTextView) findViewById(R.id.transfer_hint);
        transferButton = findViewById(R.id.btn_transfer);

        bottomOptions = findViewById(R.id.layout_bottom_options);

        prjDetailButton.setOnClickListener(this);
        luckyMoneyButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);

        // The fragment instance is kept in detailFragment so bindOrderDetail can pass it the
        // repayments. commitAllowingStateLoss lets the add go through even if the state was
        // already saved.
        detailFragment = (OrderDetFragment) getSupportFragmentManager().findFragmentByTag("mOrderDetFragment");
        if (detailFragment == null) getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, detailFragment = new OrderDetFragment(), "mOrderDetFragment")
                .commitAllowingStateLoss();
    }

    private void loadOrderDetail() {
        // The id and the order number are each read under the IntentHelper key first, then under a
        // plain key. Callers can use either naming. A missing id stays 0.
        int orderId = getIntent().getIntExtra(IntentHelper.getKeyIdName(), 0);
        String orderNumber = getIntent().getStringExtra(IntentHelper.getStringIdName());

        if (orderId == 0) {
            orderId = getIntent().getIntExtra("orderId", 0);
        }

        if (StringUtils.isEmpty(orderNumber)) {
            orderNumber = getIntent().getStringExtra("orderNumber");
        }

        LoadingDialog loadingDialog = new LoadingDialog();

        // Copied into a variable that is never reassigned, because the lambda below may only
        // capture effectively final locals, and orderNumber may be reassigned above.
        String finalOrderNumber = orderNumber;
        OrderApi.getService()
                .getOrderDetail(orderId)
                .flatMap(orderDetailModelBaseModel -> {
                    if (orderDetailModelBaseModel.data != null) {
                        orderDetail = orderDetailModelBaseModel.data;
                    }

                    return OrderApi.getService().
                            getOrderRepayments(StringUtils.emptyIfBlank(finalOrderNumber).toString());
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe((Consumer<Disposable>) disposable -> {
                    // The loading dialog is shown from this step, which receives the disposable,
                    // so it appears when the chain starts. Both result callbacks dismiss it.
                    loadingDialog.showLoading(getSupportFragmentManager());
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposable(this)).subscribe(new SuccessCallback<OrderRepaymentsModel>() {
            @Override
            public void onSuccess(OrderRepaymentsModel response) {
                repayments = response.data;

                // Binding waits for the repayments so that bindOrderDetail can pass them to the
                // fragment in the same pass. Without an order detail, only the repayments are
                // kept.
                if (orderDetail != null) bindOrderDetail(orderDetail);

                loadingDialog.dismiss();
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(@NonNull Throwable throwable, int errorCode) {
                super.onError(throwable, errorCode);

                loadingDialog.dismiss();
                // Any failure in either request closes the screen after the base callback's own
                // error handling.
                finish();
            }
        });
    }

    private void openContract() {
        Intent protocolIntent = new Intent(OrderDetActivity.this, PdfProtocolActivity.class);
        // The PDF screen receives the order number, not the numeric id, under the key-id extra.
        protocolIntent.putExtra(IntentHelper.getKeyIdName(), (orderDetail.orderNumber));
        startActivityWithTransition(TransitionType.SLIDE_SIDE, protocolIntent);
    }

    @Override
    public void onClick(View v) {
        // Every button depends on the loaded order, so clicks before the load finishes, or after
        // it fails, are ignored.
        if (orderDetail == null) return;

        switch (v.getId()) {
            case R.id.btn_prj:
                if (orderDetail.projectProductInfo == null) return;
                // If detail display is not allowed, the server's unableDisplayHint is shown in a
                // dialog instead of opening the project page.
                if (orderDetail.isShowDetail) {
                    Intent intent = new Intent(OrderDetActivity.this, MiPrjDetActivity.class);
                    intent.putExtra(IntentHelper.getKeyIdName(), orderDetail.projectProductInfo.projectId);
                    startActivityWithTransition(TransitionType.FADE, intent);
                } else {
                    AlertDialogs.showMessageDialog(this, "提示", orderDetail.unableDisplayHint, "我知道了", null);
                }
                break;
            case R.id.btn_send_lucky_money:
                // This is the same condition that bindOrderDetail uses to draw the red-packet hint
                // as active. When it is false, the toast says the red packets are used up.
                if (orderDetail.canShare && orderDetail.hasRemainingRedPacket) {
                    Map<String, Object> params = new ArrayMap<>();
                    params.put("orderId", orderDetail.id);
                    ShareDialog.newInstance(params)
                            .show(getSupportFragmentManager());
                } else {
                    ToastUtils.showShort("红包已经领完啦");
                }
                break;
            case R.id.btn_transfer:
                // The transfer screen needs the project id and product guid, so the tap is ignored
                // when projectProductInfo is null. A refusal shows canNotTransferReason, or an
                // empty string if it is blank.
                if (orderDetail.canTransfer) {
                    if (orderDetail.projectProductInfo == null) return;
                    Intent intent = new Intent(this, SubmitTransferActivity.class);
                    intent.putExtra("TAG_PRJ_ID", orderDetail.projectProductInfo.projectId);
                    intent.putExtra("TAG_PROD_G_UID", orderDetail.projectProductInfo.productGuid);
                    intent.putExtra("TAG_ORDER_ID", orderDetail.id);
                    intent.putExtra("TAG_PAY_METHOD_ID", 32);
                    startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                } else {
                    ToastUtils.showShort(StringUtils.emptyIfBlank(orderDetail.canNotTransferReason).toString());
                }
                break;
            case R.id.tool_bar_right_image_btn:
                if (orderDetail.canDownloadContract) {
                    // The contract opens at once if write-storage permission is already held.
                    // Otherwise the permission is requested and the boolean result decides:
                    // granted opens the contract, refused shows an explanation dialog.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openContract();
                    } else {
                        new RxPermissions(this).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                                .as(AutoDisposeUtils.autoDisposable(this))
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            openContract();
                                        } else {
                                            AlertDialogs.showMessageDialog(OrderDetActivity.this, "提示", "必须授予APP读写SD卡权限才能使用此功能", "确定", null);
                                        }
                                    }
                                });
                    }
                }
                break;
            default:
                break;
        }
    }

    private void bindOrderDetail(@NonNull OrderDetailModel orderDetail) {
        // Without projectProductInfo nothing is bound, so every view keeps its layout default.
        if (orderDetail.projectProductInfo == null) return;

        rateText.setText(AmountFormatter.formatWithTips(orderDetail.orderAnnualizedReturnStr, orderDetail.projectIncomTypeTips));
        copiesText.setText(StringUtils.emptyIfBlank(orderDetail.sharesText));
        ImageLoader.load(prjPicView, orderDetail.projectProductInfo.smallImageUrl);

        // Status 1 colors the status text red and hides the repayment area and bottom bar. Every
        // other status shows the repayments and sets up the bottom-bar hints.
        if (orderDetail.orderStatusId == 1) {
            statusText.setTextColor(hintRedColor);
            findViewById(R.id.fragment_container).setVisibility(View.GONE);
            bottomOptions.setVisibility(View.GONE);
        } else {
            if (repayments != null) {
                detailFragment.showRepayments(repayments, findViewById(R.id.fragment_container));
            }

            bottomOptions.setVisibility(View.VISIBLE);

            if (orderDetail.canShare && orderDetail.hasRemainingRedPacket) {
                sendLuckyMoneyHintText.setTextColor(getResColor(R.color.primary_text_color_gray_4a));
                sendLuckyMoneyHintText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_lucky_money), null, null, null);
            } else {
                sendLuckyMoneyHintText.setTextColor(getResColor(R.color.dark_hint_color_gray_9b));
                sendLuckyMoneyHintText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_lucky_money_unable), null, null, null);
            }

            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_recycle);
            // The recycle icon is tinted and the transfer hint always uses the active color.
            // Whether a transfer is allowed is checked only at click time.
            DrawableTintUtils.tintDrawable(drawable, R.color.primary_text_color_gray_4a);
            transferHintText.setTextColor(getResColor(R.color.primary_text_color_gray_4a));
            transferHintText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        if (orderDetail.canDownloadContract) {
            // The contract button is added only when a download is allowed. Its clicks arrive as
            // tool_bar_right_image_btn in onClick.
            setRightImageButton(R.drawable.licenses_icon, this);
        }

        if (StringUtils.isNotBlank(orderDetail.frontOrderStatus)) {
            statusText.setText(orderDetail.frontOrderStatus);
        }

        if (StringUtils.isNotBlank(orderDetail.createdOn)) {
            timeText.setText(DateUtils.formatDate(orderDetail.createdOn));
        }

        orderNumText.setText(StringUtils.emptyIfBlank(orderDetail.orderNumber));

        if (StringUtils.isNotBlank(orderDetail.projectProductInfo.projectName)) {
            prjNameText.setText(orderDetail.projectProductInfo.projectName);
        }
        if (StringUtils.isNotBlank(orderDetail.projectProductInfo.productName)) {
            productNameText.setText(orderDetail.projectProductInfo.productName);
        }
        // Joins three formatted parts: the unit price with two decimals, the multiplication sign,
        // and the item count. For example, a unit price of 100 and 3 items build the yuan text,
        // the sign, then the parts text.
        payDetailText.setText(getString(R.string.wf_yuan, AmountFormatter.formatDecimal(2, orderDetail.orderItemOriginalUnitPrice))
                + getString(R.string.multiplication_sign)
                + getString(R.string.wf_part, orderDetail.orderItemCount));
        orderPriceText.setText(getString(R.string.wf_yuan, AmountFormatter.formatDecimal(2, orderDetail.originalOrderTotal)));
        // The three discounts are passed negated so they read as deductions. For example, a
        // voucher discount of 5 is formatted from -5.
        couponText.setText(getString(R.string.wf_yuan, AmountFormatter.formatDecimal(2, -orderDetail.orderVoucherDiscount)));
        discountCodeText.setText(getString(R.string.wf_yuan, AmountFormatter.formatDecimal(2, -orderDetail.orderDiscountCode)));
        automaticCodeText.setText(getString(R.string.wf_yuan, AmountFormatter.formatDecimal(2, -orderDetail.orderSubtotalDiscount)));
        priceHintText.setText(orderDetail.orderTotalTitle);
        priceText.setText(getString(R.string.wf_yuan, AmountFormatter.formatDecimal(2, orderDetail.orderTotal)));

        // This runs after the status branch above, so this flag sets the bottom bar's final
        // visibility, even for status 1.
        if (orderDetail.canShowOrderDetailsBottomBar) {
            bottomOptions.setVisibility(View.VISIBLE);
        } else {
            bottomOptions.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.order_det_layout;
    }

    /**
     * Assigned when the fragment is committed in onCreate and used only by bindOrderDetail.
     */
    private OrderDetFragment detailFragment;
    /**
     * Set by the load's success callback just before binding. When it is null, the fragment
     * receives no repayments.
     */
    private OrderRepaymentsModel.Data repayments;
}
