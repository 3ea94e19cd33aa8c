/*
 * Shows one points transaction and, when it paid for a redemption, the reward order: product,
 * order number and redemption code. PointRecordActivity passes the transaction id under the
 * IntentHelper.getKeyIdName extra. A failed load closes the screen; a transaction without a reward
 * order hides the order part.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.MemberApis;
import com.fendabex.android.invest.model.RedeemModel;
import com.fendabex.android.invest.model.RedemptionDetModel;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.StringUtils;

/**
 * Keeps only view references; the loaded detail is bound once in bindDetail and not stored.
 */
public class RedemptionDetActivity extends BaseActivity {

    private TextView memoView;
    private TextView dateView;
    private TextView pointView;
    private View orderLayout;
    private SimpleDraweeView picView;
    private TextView nameView;
    private TextView orderNumView;
    private TextView codeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before loading so the callback can bind them; a missing id extra
        // becomes 0 and is still sent to the service.
        initView();
        loadDetail(getIntent().getIntExtra(IntentHelper.getKeyIdName(), 0));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.redemption_det_layout;
    }

    /**
     * All views come from redemption_det_layout, where order_layout groups the picture, name,
     * order number and code rows.
     */
    private void initView() {
        showBackNavigation();
        setCenterTitle(getString(R.string.redemption_det));
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));

        memoView = (TextView) findViewById(R.id.record_name);
        dateView = (TextView) findViewById(R.id.record_date);
        pointView = (TextView) findViewById(R.id.point);
        orderLayout = findViewById(R.id.order_layout);
        picView = (SimpleDraweeView) findViewById(R.id.prize_pic);
        nameView = (TextView) findViewById(R.id.prize_name);
        orderNumView = (TextView) findViewById(R.id.order_num);
        codeView = (TextView) findViewById(R.id.redemption_code);
    }

    private void loadDetail(int transactionId) {
        // The success path binds only when data is present, so an empty response leaves the screen
        // in its initial state.
        MemberApis.getMemberService().getPointsTransactionDetails(transactionId).subscribe(this, true, new SuccessCallback<RedemptionDetModel>() {
            @Override
            public void onSuccess(RedemptionDetModel result) {
                if (result.data != null) {
                    bindDetail(result.data);
                }
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable error, int code) {
                // After the shared error handling the screen closes, because it has nothing to
                // show.
                super.onError(error, code);
                finish();
            }
        });
    }

    private void bindDetail(RedemptionDetModel.Data data) {
        // The transaction part and the order part are handled apart: a null transaction leaves the
        // header fields untouched but still lets the order show.
        RedemptionDetModel.PointsTransaction transaction = data.pointsTransaction;
        if (transaction != null) {
            memoView.setText(StringUtils.emptyIfBlank(transaction.memo));
            dateView.setText(StringUtils.emptyIfBlank(transaction.createTime));
            // Only spent points open this screen, so they read as a deduction, e.g. "-50".
            pointView.setText("-" + transaction.points);
        }

        RedeemModel.Data order = data.rewardOrder;
        // A points transaction without a reward order hides the whole order block and stops here.
        if (order == null) {
            orderLayout.setVisibility(View.GONE);
            return;
        }
        // Set visible explicitly, so the block appears whenever an order exists, whatever the
        // layout's initial visibility.
        orderLayout.setVisibility(View.VISIBLE);
        // The product picture and name stay blank when the order carries no product.
        if (order.memberProduct != null) {
            ImageLoader.load(picView, order.memberProduct.pictureUrl);
            nameView.setText(StringUtils.emptyIfBlank(order.memberProduct.name));
        }
        orderNumView.setText(StringUtils.emptyIfBlank(order.orderNumber));
        // The code row shows only for a non-blank code, formatted through wf_redemption_code;
        // otherwise GONE removes it so it takes no space.
        if (StringUtils.isNotBlank(order.redemptionCode)) {
            codeView.setVisibility(View.VISIBLE);
            codeView.setText(getString(R.string.wf_redemption_code, order.redemptionCode));
        } else {
            codeView.setVisibility(View.GONE);
        }
    }
}
