/*
 * Shows the user's asset breakdown and routes taps to the matching detail pages. lazyLoad requests
 * the total asset details. bindAssetData fills the text fields and builds matching value and
 * colour lists for the ring chart, and it records the flags and text that onClick later relies on.
 * Tapping the custody-account row sends the user along a chain of checks: identity, then risk
 * assessment, then the compliance flag and verification, ending at either account creation or an
 * HTML account-opening page fetched by openHtmlContent. A failed asset load closes the hosting
 * activity.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.AssetApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.NumberUtils;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.AssetDetailModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseSingleLoadFragment;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.CirclePercentView;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.mine.activity.CreateJXAccActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AssetFragment
 * @Description: 资产界面
 */

public class AssetFragment extends BaseSingleLoadFragment implements View.OnClickListener
{
    private View                      rootView;
    private CirclePercentView         circlePercentView;
    private AppCompatTextView         waitMoneyView, investMoneyView, bankMoneyView, floatTotalMoneyView;
    private AppCompatTextView         floatMoneyView;
    private LinearLayout              bankNoneLayout;
    private RelativeLayout            goBankLayout, waitLayout, investLayout;

    private String floatWarnContent;
    /**
     * Set from the server in bindAssetData. It decides whether tapping the pending-income row
     * opens a detail page or broadcasts a tab switch.
     */
    private boolean totalUnDividendAmountValid;//预计待收是否可点击

    /**
     * Copied from the custody account during binding and checked only when the compliance flag is
     * on.
     */
    private boolean identityVerified = false;

    public static AssetFragment newInstance() {
        AssetFragment assetFragment = new AssetFragment();
        return assetFragment;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        requestAssetDetail();//获取资产详情
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //防止重复创建
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_asset,
                    container,
                    false);
        }
        // The same inflated view is returned on every call, so the fields bound in onViewCreated
        // keep pointing at live views.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView tvWaitTips = (TextView) view.findViewById(R.id.tvWaitTips);
        tvWaitTips.setText(Html.fromHtml(getString(R.string.asset_wait_tips)));

        circlePercentView = (CirclePercentView) view.findViewById(R.id.circleView);
        waitMoneyView = (AppCompatTextView) view.findViewById(R.id.tvWaitMoney);
        investMoneyView = (AppCompatTextView) view.findViewById(R.id.tvInvestMoney);
        bankMoneyView = (AppCompatTextView) view.findViewById(R.id.tvBankMoney);
        goBankLayout = (RelativeLayout) view.findViewById(R.id.llGoBank);
        bankNoneLayout = (LinearLayout) view.findViewById(R.id.llBankNone);

        waitLayout = (RelativeLayout) view.findViewById(R.id.rlWait);
        investLayout = (RelativeLayout) view.findViewById(R.id.rlInvest);

        floatTotalMoneyView = (AppCompatTextView) view.findViewById(R.id.floatTotalMoney);
        floatMoneyView = (AppCompatTextView) view.findViewById(R.id.ffMoney);

        // All click targets share this fragment as listener; onClick tells them apart by view id.
        waitLayout.setOnClickListener(this);
        investLayout.setOnClickListener(this);
        goBankLayout.setOnClickListener(this);
        floatMoneyView.setOnClickListener(this);
        view.findViewById(R.id.ffArrow)
            .setOnClickListener(this);
        view.findViewById(R.id.floatTotalMoney)
            .setOnClickListener(this);

        super.onViewCreated(view,
                savedInstanceState);
    }

    // 获取资产详情信息
    private void requestAssetDetail() {
        SuccessCallback<AssetDetailModel> successCallback = new SuccessCallback<AssetDetailModel>() {
            @Override
            public void onSuccess(AssetDetailModel response) {
                // A null response or null data leaves the screen showing whatever it showed
                // before.
                if (response != null && response.data != null) {
                    bindAssetData(response);
                }
            }
        };

        ErrorCallback errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int httpStatusCode) {
                super.onError(throwable,
                        httpStatusCode);
                // After the base error handling runs, any failure ends the hosting activity
                // instead of showing a partial screen.
                getActivity().finish();
            }
        };
        AssetApis.getAssetService()
                 .getTotalAssetDetails()
                 .subscribe(getActivity(),
                         true,
                         successCallback,
                         errorCallback);
    }

    /**
     * values and colors are parallel lists, one entry per ring segment, in this order: pending
     * non-float income, frozen amount, float total, and custody balance. Each amount adds its
     * value and its colour together, so the two lists always stay the same length.
     */
    private void bindAssetData(AssetDetailModel response) {
        // 总待收是否可点击跳转明细
        totalUnDividendAmountValid = response.data.totalUnDividendAmountVailid;
        List<Double> values = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        // 非浮动加息收益总额
        if (StringUtils.isNotBlank(response.data.totalUnDividendAmount)) {
            waitMoneyView.setText(response.data.totalUnDividendAmount);
            values.add(NumberUtils.parseDouble(response.data.totalUnDividendAmount));
            colors.add(getResources().getColor(R.color.asset_green));
        }

        // 冻结金额
        if (StringUtils.isNotBlank(response.data.freezingAmount)) {
            investMoneyView.setText(response.data.freezingAmount);
            values.add(NumberUtils.parseDouble(response.data.freezingAmount));
            colors.add(getResources().getColor(R.color.asset_red));
        }

        // 待收收益(总额)【浮动加息收益总额】
        floatTotalMoneyView.setText(response.data.totalFloatAmount);
        values.add(NumberUtils.parseDouble(response.data.totalFloatAmount));
        colors.add(getResources().getColor(R.color.primary_color));

        // Kept for the explanation dialog that the ffMoney tap shows.
        floatWarnContent = response.data.floatWarnContent;

        List<AssetDetailModel.PaymentAccount> accounts = response.data.paymentAccounts;
        if (accounts != null && accounts.size() > 0) {
            for (AssetDetailModel.PaymentAccount account : accounts) {
                // 存管账户
                if (account.systemName.endsWith("JxbPay")) {
                    identityVerified = account.isIdentityVerified;
                    // This switch between the balance text and the "open account" layout is what
                    // onClick later reads, through bankMoneyView's visibility, to tell an opened
                    // account from an unopened one.
                    if (account.isMemberCreated) {//已开户
                        bankNoneLayout.setVisibility(View.GONE);
                        bankMoneyView.setVisibility(View.VISIBLE);

                        if (StringUtils.isNotBlank(account.availableBalanceText)) {
                            bankMoneyView.setText(account.availableBalanceText);
                            values.add(NumberUtils.parseDouble(account.availableBalanceText));
                            colors.add(getResources().getColor(R.color.asset_blue));
                        }
                    } else {//未开户
                        bankNoneLayout.setVisibility(View.VISIBLE);
                        bankMoneyView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // 总资产
        circlePercentView.setData(values,
                colors,
                response.data.totalAssets);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 待收收益
            case R.id.rlWait:
                if (totalUnDividendAmountValid) {
                    Intent waitIntent = new Intent(getActivity(),
                            CommonFragmentActivity.class);
                    // The page_name extra selects which page CommonFragmentActivity shows.
                    waitIntent.putExtra("page_name",
                            700);
                    startActivity(waitIntent);
                } else {
                    // 非浮动加息收益明细
                    IntentHelper.broadcastSwitchManagerTyped(13);
                }
                break;

            // 冻结金额
            case R.id.rlInvest:
                IntentHelper.broadcastSwitchManagerTyped(12);
                break;

            // 存管账户
            case R.id.llGoBank:
                // A visible balance means the account is open, as set in bindAssetData, so the row
                // opens the transaction records; otherwise the tap starts account opening.
                if (bankMoneyView.getVisibility() == View.VISIBLE) {
                    // 交易流水
                    Intent bankintent = new Intent(getActivity(),
                            CommonFragmentActivity.class);
                    bankintent.putExtra("page_name",
                            100);
                    startActivity(bankintent);

                } else {
                    // 开通存管账户
                    if (!UserPrefs.isIdentity()) {
                        startActivity(new Intent(
                                getContext(),
                                CertificationNameActivity.class));
                    } else {
                        if (!UserPrefs.isAssessment()) {
                            Intent intent = new Intent(getContext(),
                                    TBSWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url",
                                    AppConstants.RISK_ASSESSMENT_URL);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // With the compliance flag on, an identity-verified user gets the
                            // server-built opening page; an unverified one goes to name
                            // certification with a paymentId extra. With it off, the app goes
                            // straight to CreateJXAccActivity.
                            if (AppConfig.jxbPayComplianceEnabled) {
                                if (identityVerified) {
                                    openHtmlContent();
                                } else {
                                    Intent certIntent = new Intent(
                                            getBaseActivity(),
                                            CertificationNameActivity.class);
                                    certIntent.putExtra("paymentId",
                                            64);
                                    getBaseActivity().startActivityWithTransition(
                                            BaseActivity.TransitionType.SLIDE_SIDE,
                                            certIntent);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(),
                                        CreateJXAccActivity.class);
                                getBaseActivity().startActivityWithTransition(
                                        BaseActivity.TransitionType.SLIDE_SIDE,
                                        intent);
                            }
                        }
                    }
                }
                break;

            // 浮动加息
            case R.id.ffMoney:
                // Shows the text saved at the last bind; before any successful load it is null.
                AlertDialogs.showMessageDialog(getBaseActivity(),
                        "浮动预计待收说明",
                        floatWarnContent,
                        "确定",
                        null);
                break;
            // 浮动加息跳转列表
            case R.id.ffArrow:
            // Both the arrow and the float total amount open the same float-income list.
            case R.id.floatTotalMoney:
                Intent floatintent = new Intent(getActivity(),
                        CommonFragmentActivity.class);
                floatintent.putExtra("page_name",
                        500);
                startActivity(floatintent);
                break;
        }
    }

    /**
     * Asks the payment service for the account-opening page. It then shows the returned postHtml
     * as content type 2 in CommonShowWebActivity. No error callback is passed here.
     */
    private void openHtmlContent() {
        JxbPayApis.getJxbPayService()
                  .createMemberPage(AppConstants.JXB_OPEN_ACCOUNT_PAGE)
                  .subscribe(getBaseActivity(),
                          true,
                          new SuccessCallback<SimpleModel>() {
                              @Override
                              public void onSuccess(SimpleModel model) {
                                  // Nothing opens when the model is null or the HTML is empty.
                                  if (model != null && !StringUtils.isEmpty(model.data.postHtml)) {
                                      Intent intent = new Intent(getBaseActivity(),
                                              CommonShowWebActivity.class);
                                      intent.putExtra("content_type",
                                              2);
                                      intent.putExtra("content",
                                              model.data.postHtml);
                                      getBaseActivity().startActivityWithTransition(
                                              BaseActivity.TransitionType.SLIDE_SIDE,
                                              intent);
                                  }
                              }
                          });
    }
}
