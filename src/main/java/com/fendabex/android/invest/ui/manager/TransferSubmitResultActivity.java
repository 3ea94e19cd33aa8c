/*
 * Shows the result of a submitted transfer application. onCreate reads a TransferApplyModel from a
 * Bundle extra, shows a toast and finishes when it is missing, and then sets up the views.
 * onResume fills the views from the model each time the screen comes to the front. The check
 * button opens the market project detail for the application's id, and both that button and the
 * toolbar's right button broadcast a switch to the market.
 */
package com.fendabex.android.invest.ui.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.TransferApplyModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.transfer.detail.MktPrjDetActivity;

/**
 * 转让提交成功界面
 */
public class TransferSubmitResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView projectNameView;  // 项目名称
    private TextView gearView;  // 档位
    private TextView lastTimeView;  // 剩余时长
    private TextView incomePerYearView;  // 每年收益
    private TextView costsView;
    private TextView lastRepayCountView;  // 剩余还款笔数
    private TextView preferRepayView;
    private TextView expectedReturnView;
    private TextView priceView;
    private TextView checkButton;

    /**
     * Set only in onLoadError, from the nested Bundle extra; bindData and the check button both
     * read it.
     */
    private TransferApplyModel transferApply;  // 转让申请

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the model before initViews. When it is missing, showLoadError finishes the
        // activity, but initViews still runs because only onLoadError returns.
        onLoadError();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindData();
    }

    private void onLoadError() {
        // The intent carries a Bundle under IntentHelper.getDataIdName(), and the model is stored
        // inside that Bundle under the same key.
        if(getIntent() == null || getIntent().getBundleExtra(IntentHelper.getDataIdName()) == null) {
            showLoadError();
            return;
        }

        transferApply = (TransferApplyModel) getIntent().getBundleExtra(IntentHelper.getDataIdName())
                .getSerializable(IntentHelper.getDataIdName());

        if(transferApply == null) {
            showLoadError();
        }
    }

    private void initViews() {
        setCenterTitle(getString(R.string.submit_suc));
        // This activity is the listener; onClick handles tool_bar_right_btn by broadcasting the
        // market switch only.
        setRightButton(getString(R.string.done), this);

        // Each view is cast to AppCompatTextView, so the layout must use that type for these ids
        // or the cast throws ClassCastException.
        projectNameView = (AppCompatTextView) findViewById(R.id.prj_name);
        gearView = (AppCompatTextView) findViewById(R.id.gear);
        lastTimeView = (AppCompatTextView) findViewById(R.id.last_time);
        incomePerYearView = (AppCompatTextView) findViewById(R.id.transfer_income_per_year);
        costsView = (AppCompatTextView) findViewById(R.id.transfer_per_costs);
        lastRepayCountView = (AppCompatTextView) findViewById(R.id.last_repay_count);
        preferRepayView = (AppCompatTextView) findViewById(R.id.prefer_repay);
        expectedReturnView = (AppCompatTextView) findViewById(R.id.expected_return);
        priceView = (AppCompatTextView) findViewById(R.id.price);
        checkButton = (AppCompatTextView) findViewById(R.id.btn_check);
        checkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check:  // 查看转让详情

                // Without a model there is no id to open, so the click is ignored.
                if(transferApply == null) {
                    return;
                }

                final Intent intent = new Intent(this, MktPrjDetActivity.class);
                intent.putExtra(IntentHelper.getKeyIdName(), transferApply.id);
                startActivity(intent);

                // Broadcast after starting the detail screen; this activity is not finished here.
                IntentHelper.broadcastSwitchMarket();
                break;
            case R.id.tool_bar_right_btn:

                IntentHelper.broadcastSwitchMarket();
                break;
            default:
                break;
        }
    }

    // 获取数据绑定
    private void bindData() {
        // These four text fields are written only when non-blank, so blank values keep the
        // layout's default text. The fields after them are always written.
        if (StringUtils.isNotBlank(transferApply.projectName)) {
            projectNameView.setText(transferApply.projectName);
        }
        if (StringUtils.isNotBlank(transferApply.productName)) {
            gearView.setText(transferApply.productName);
        }
        if (StringUtils.isNotBlank(transferApply.remainingDividendDateTimeStr)) {
            lastTimeView.setText(transferApply.remainingDividendDateTimeStr);
        }
        if (StringUtils.isNotBlank(transferApply.annualizedRate)) {
            incomePerYearView.setText(AmountFormatter.formatWithTips(transferApply.annualizedRate, transferApply.projectIncomTypeTips));
        }
        // transferAmount is turned into a Double, formatted with two decimals and prefixed with
        // the yuan sign; totalAmount below is handled the same way.
        costsView.setText(AmountFormatter.format("¥"+AmountFormatter.formatDecimal(2, Double.valueOf(transferApply.transferAmount))));
        // Remaining dividend terms followed by the period-count character.
        lastRepayCountView.setText(AmountFormatter.format(transferApply.remainingDividendTerms + "期"));
        preferRepayView.setText(AmountFormatter.formatWithTips(transferApply.expectedRepaymentAmountPerShareStr, transferApply.projectIncomTypeTips));
        // Transfer count followed by the share-count character.
        expectedReturnView.setText(AmountFormatter.format(String.valueOf(transferApply.transferCount)+"份"));
        priceView.setText(AmountFormatter.format("¥"+AmountFormatter.formatDecimal(2, Double.valueOf(transferApply.totalAmount))));
    }

    // 显示加载错误
    private void showLoadError() {
        ToastUtils.showShort("加载出错");
        // The toast is shown first and the activity then finishes, so the user sees the load-error
        // message after the screen closes.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transfer_submit_result_layout;
    }
}
