/*
 * Shows one member product (prize) with its picture, name, required points and description,
 * next to the member's current points, and redeems it for points. MyPointActivity passes the
 * product id under the IntentHelper.getKeyIdName extra and the current points under
 * IntentHelper.getDataIdName. A failed detail load closes the screen. The redeem button stays off
 * until the product has loaded, and also when the product has ended or the points do not cover it.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.MemberApis;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.MemberProductsModel.MemberProduct;
import com.fendabex.android.invest.model.RedeemModel;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;

public class PrizeDetActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView picView;
    private TextView nameView;
    private TextView actualPointView;
    private TextView originPointView;
    private TextView currentPointView;
    private TextView descriptionView;
    private TextView redeemButton;

    private int productId;
    /**
     * 当前会员积分，兑换成功后减去本次消耗的积分
     */
    private int currentPoints;
    private MemberProduct product;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = getIntent().getIntExtra(IntentHelper.getKeyIdName(), 0);
        currentPoints = getIntent().getIntExtra(IntentHelper.getDataIdName(), 0);

        initView();
        loadProduct();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.prize_det_layout;
    }

    private void initView() {
        showBackNavigation();
        setCenterTitle(getString(R.string.prize_det));
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));

        picView = (SimpleDraweeView) findViewById(R.id.prize_pic);
        nameView = (TextView) findViewById(R.id.prize_name);
        actualPointView = (TextView) findViewById(R.id.prize_actual_point);
        originPointView = (TextView) findViewById(R.id.prize_origin_point);
        currentPointView = (TextView) findViewById(R.id.point);
        descriptionView = (TextView) findViewById(R.id.description);
        redeemButton = (TextView) findViewById(R.id.btn_redeem);

        // The original points read as crossed out, as in the product grid.
        originPointView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        redeemButton.setOnClickListener(this);
        redeemButton.setEnabled(false);
        currentPointView.setText(getString(R.string.wf_current_point, currentPoints));
    }

    private void loadProduct() {
        MemberApis.getMemberService().getMemberProductDetails(productId).subscribe(this, true, new SuccessCallback<BaseModel<MemberProduct>>() {
            @Override
            public void onSuccess(BaseModel<MemberProduct> result) {
                if (result.data != null) {
                    product = result.data;
                    bindProduct();
                }
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable error, int code) {
                super.onError(error, code);
                finish();
            }
        });
    }

    private void bindProduct() {
        ImageLoader.load(picView, product.pictureUrl);
        nameView.setText(StringUtils.emptyIfBlank(product.name));
        actualPointView.setText(getString(R.string.point_unknown, product.requiredPoints));
        // Same rule as the grid: the original points show only when they differ.
        if (product.originalRequiredPoints != product.requiredPoints) {
            originPointView.setVisibility(View.VISIBLE);
            originPointView.setText(getString(R.string.point_unknown, product.originalRequiredPoints));
        } else {
            originPointView.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(product.fullDescription)) {
            descriptionView.setText(HtmlUtils.fromHtml(product.fullDescription));
        }
        refreshRedeemButton();
    }

    /**
     * State 2 is an ended product (the grid shows its over flag); otherwise the button is on only
     * while the current points cover the required points.
     */
    private void refreshRedeemButton() {
        if (product.memberProductStateId == 2) {
            redeemButton.setText(getString(R.string.ended));
            redeemButton.setEnabled(false);
        } else if (currentPoints < product.requiredPoints) {
            redeemButton.setText(getString(R.string.points_not_enough));
            redeemButton.setEnabled(false);
        } else {
            redeemButton.setText(getString(R.string.redeem_now));
            redeemButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_redeem && product != null) {
            AlertDialogs.showConfirmCancelDialog(this, getString(R.string.wf_redeem_confirm, product.requiredPoints),
                    getString(R.string.confirm), (dialog, which) -> redeem());
        }
    }

    /**
     * Redeems one piece. The result is shown in a dialog, so the callback does not toast the meta
     * message as well.
     */
    private void redeem() {
        MemberApis.getMemberService().redeemProduct(productId, 1).subscribe(this, true, new SuccessCallback<RedeemModel>(false) {
            @Override
            public void onSuccess(RedeemModel result) {
                if (result.data == null) {
                    return;
                }
                currentPoints -= result.data.totalRedeemedPoints;
                currentPointView.setText(getString(R.string.wf_current_point, currentPoints));
                refreshRedeemButton();

                String message = StringUtils.emptyIfBlank(result.data.message).toString();
                if (StringUtils.isNotBlank(result.data.redemptionCode)) {
                    message += "\n" + getString(R.string.wf_redemption_code, result.data.redemptionCode);
                }
                AlertDialogs.showMessageDialog(PrizeDetActivity.this, getString(R.string.redeem_suc), message,
                        getString(R.string.i_know), null);
            }
        });
    }
}
