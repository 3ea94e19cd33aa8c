/*
 * Displays the user's profit and cash-flow totals, fetched from the asset service. The lazyLoad
 * hook calls loadData. The success callback passes the model to showEarnData, which copies each
 * non-blank string into its text view and wires the go-invest link. A failed request closes the
 * host activity. The root view is inflated once and cached, and onViewCreated looks up the text
 * views, so the views must exist before a response arrives.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.InvestEarnModel;
import com.fendabex.android.invest.api.AssetApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.fragment.BaseSingleLoadFragment;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.StringUtils;

public class EarnFragment extends BaseSingleLoadFragment{

    /**
     * Cached root view. It is reused by later onCreateView calls, so the layout is inflated only
     * once per fragment instance.
     */
    private View rootView;
    private AppCompatTextView totalProfitText; //总收益

    private AppCompatTextView alreadyEarnText; //已赚/已发放
    private AppCompatTextView waitEarnText; //待发放

    private AppCompatTextView investText; //投资
    private AppCompatTextView backText; //回款
    private AppCompatTextView payText; //充值
    private AppCompatTextView withdrawText; //提现
    private AppCompatTextView waitBackText; //待回款

    private AppCompatTextView goInvestText; //去投资


    public static EarnFragment newInstance(){
        return new EarnFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // The base hook runs first, then the single request for this screen.
        super.lazyLoad();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates. Later calls return the same view, which still holds any
        // totals already shown.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_earn, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The lookups run before super.onViewCreated, so every field is set before any base-class
        // work in this call.
        totalProfitText = (AppCompatTextView) view.findViewById(R.id.tvTotal);
        alreadyEarnText = (AppCompatTextView) view.findViewById(R.id.tvAlreadyEarn);
        waitEarnText = (AppCompatTextView) view.findViewById(R.id.tvWaitEarn);

        investText = (AppCompatTextView) view.findViewById(R.id.tvInvest);
        backText = (AppCompatTextView) view.findViewById(R.id.tvBack);
        payText = (AppCompatTextView) view.findViewById(R.id.tvPay);
        withdrawText = (AppCompatTextView) view.findViewById(R.id.tvWithdraw);
        waitBackText = (AppCompatTextView) view.findViewById(R.id.tvWaitBack);


        goInvestText = (AppCompatTextView) view.findViewById(R.id.tvGoInvest);

        super.onViewCreated(view, savedInstanceState);
    }

    private void loadData(){
        SuccessCallback<InvestEarnModel> dataCallback = new SuccessCallback<InvestEarnModel>() {
            @Override
            public void onSuccess(InvestEarnModel responseData) {
                showEarnData(responseData);
            }
        };

        // On any failure the base handler runs first, then the whole screen is closed instead of
        // showing empty totals.
        ErrorCallback<Throwable> errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable responseData, int reqId) {
                super.onError(responseData, reqId);
                getActivity().finish();
            }
        };

        // The request is tied to the host activity, and its result arrives only through the two
        // callbacks built above.
        AssetApis.getAssetService().getInvestProfitDetails().subscribe(getActivity(), true, dataCallback, errorCallback);
    }

    /**
     * Each value is set only when it is non-blank, so a missing field keeps the layout's text
     * rather than being cleared. For example, a blank totalProfit leaves tvTotal unchanged.
     */
    private void showEarnData(InvestEarnModel responseData){
        if (StringUtils.isNotBlank(responseData.data.totalProfit)) {
            totalProfitText.setText(responseData.data.totalProfit);
        }
        if (StringUtils.isNotBlank(responseData.data.dividendProfit)) {
            alreadyEarnText.setText(responseData.data.dividendProfit);
        }
        if (StringUtils.isNotBlank(responseData.data.unDividendProfit)) {
            waitEarnText.setText(responseData.data.unDividendProfit);
        }
        if (StringUtils.isNotBlank(responseData.data.totalInvestAmount)) {
            investText.setText(responseData.data.totalInvestAmount);
        }
        if (StringUtils.isNotBlank(responseData.data.totalDividendAmount)) {
            backText.setText(responseData.data.totalDividendAmount);
        }
        if (StringUtils.isNotBlank(responseData.data.totalDepositAmount)) {
            payText.setText(responseData.data.totalDepositAmount);
        }
        if (StringUtils.isNotBlank(responseData.data.totalWithdrawAmount)) {
            withdrawText.setText(responseData.data.totalWithdrawAmount);
        }
        if (StringUtils.isNotBlank(responseData.data.totalUnDividendAmount)) {
            waitBackText.setText(responseData.data.totalUnDividendAmount);
        }

        // The listener is attached only after a successful load. Until then the go-invest view has
        // no click handler. Setting it again on a later load replaces the previous listener
        // instead of adding another.
        goInvestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.broadcastSwitchHome();
            }
        });
    }

}
