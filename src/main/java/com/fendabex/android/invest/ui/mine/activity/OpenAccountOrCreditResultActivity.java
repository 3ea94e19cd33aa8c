/*
 * Shows the waiting screen after a depository account opening or a recharge, then polls the server
 * until the result is final. onCreate reads the result type, lays out the waiting views and starts
 * the first poll. Each poll waits on countdown, queries either the account state or the order
 * status, and passes the answer to a handler. The handler shows success, shows a failure screen
 * with a button, or schedules the next poll with the next entry of retryDelays. retryIndex and the
 * two poll handlers are shared across all rounds.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.DepositOrderApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.SchedulerTransformer;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;

import java.util.concurrent.TimeUnit;

public class OpenAccountOrCreditResultActivity extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView hintImage;
    private AppCompatTextView hintText;
    private AppCompatTextView subHintText;
    private AppCompatTextView actionButton;

    private int orderId;
    /**
     * 0 selects the account-state check and 1 the recharge-order check. -1 means the intent did
     * not carry the type extra.
     */
    private int resultType = -1;

    /**
     * Built once in startPolling for the current result type and reused by every later poll round,
     * so a round never rebuilds them.
     */
    private Consumer<Integer> pollSuccess;
    private Consumer<Throwable> pollError;

    /**
     * Wait in seconds before each successive poll, read with ++retryIndex. Because retryIndex
     * starts at -1, the first poll reads index 0 and runs after a 0-second wait. The second poll
     * waits 3 s and the third waits 6 s; from the eighth on, each waits the last 120 s.
     */
    private final int[] retryDelays = {0, 3, 6, 10, 15, 30, 60, 120};
    private int retryIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.result_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // resultType is assigned inside the condition, so it keeps the extra's value even when
        // that value is -1 and the screen closes.
        if (getIntent() != null && (resultType = getIntent().getIntExtra(IntentHelper.getTypeIdName(), -1)) != -1) {
            // The views must be found and the waiting state drawn before polling starts, because
            // every poll handler writes into these views.
            onLoadError();
            startPolling();
        } else {
            showLoadError();
        }

    }

    private void onLoadError() {
        setRightButton(getString(R.string.done), this);

        setTransitionType(TransitionType.PUSH_BOTTOM);

        hintImage = (SimpleDraweeView) findViewById(R.id.hint_img);
        hintText = (AppCompatTextView) findViewById(R.id.hint_text);
        subHintText = (AppCompatTextView) findViewById(R.id.sub_hint_text);
        actionButton = (AppCompatTextView) findViewById(R.id.btn);

        actionButton.setOnClickListener(this);

        hintImage.setVisibility(View.VISIBLE);
        ImageLoader.loadAsset(hintImage, "/waiting.gif");

        hintText.setVisibility(View.VISIBLE);
        subHintText.setVisibility(View.VISIBLE);

        actionButton.setVisibility(View.GONE);

        hintText.setText("银行处理中");
        subHintText.setText("银行有15分钟左右响应时间，请耐心等待");

        if (resultType == 0) { // 开通结果
            setCenterTitle("开通结果");
        } else if (resultType == 1) { // 充值结果
            // A recharge cannot be polled without the order id. A missing OrderId extra shows the
            // load-error toast and finishes the screen.
            if ((orderId = getIntent().getIntExtra("OrderId", -1)) == -1)
                showLoadError();

            setCenterTitle("充值结果");
        }
    }

    private void startPolling() {
        if (resultType == 0) {
            // Only the countdown value 0 triggers the query. This makes the request fire once, at
            // the end of the wait, and not on every tick.
            pollSuccess = state -> {
                if (state == 0) openAccount();
            };
            // If the countdown itself reports an error, the query is still run so polling does not
            // stop.
            pollError = throwable -> openAccount();
        } else if (resultType == 1) {
            pollSuccess = state -> {
                if (state == 0) queryOrderStatus();
            };
            pollError = throwable -> queryOrderStatus();
        }

        // Starts the first round with retryDelays[0]. Later rounds are started from the handlers'
        // default branches.
        countdown(retryDelays[++retryIndex])
                .subscribe(pollSuccess, pollError);
    }

    /**
     * A single callback instance reused by every account-state poll. It passes only accountStateId
     * on to handleAccountState.
     */
    SuccessCallback<SimpleModel> accountStateCallback = new SuccessCallback<SimpleModel>() {
        @Override
        public void onSuccess(SimpleModel response) {
            handleAccountState(((SimpleModel.Data) response.data).accountStateId);
        }
    };

    /**
     * Asks for the account state of the phone number stored in UserPrefs. A request error is
     * treated as state 4, which shows the failure screen and stops polling.
     */
    private void openAccount() {
        JxbPayApis.getJxbPayService()
                .queryAccount(UserPrefs.getPhone())
                .subscribe(this, false, accountStateCallback, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int errorCode) {
                        handleAccountState(4);
                    }
                });
    }

    /**
     * States 0 and 4 are failures and show the retry button. State 2 is newly opened and state 3
     * is already opened. Any other value means the bank is still processing, so another round is
     * scheduled.
     */
    private void handleAccountState(int accountStateId) {
        switch (accountStateId) {
            case 0:
                ImageLoader.loadAsset(hintImage, "/empty_failed.png");

                hintText.setText("存管账户开通失败");
                subHintText.setText("银行处理失败，请重新开通");

                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);
                actionButton.setText("再次开通");
                break;
            case 4:
                // failed
                ImageLoader.loadAsset(hintImage, "/empty_failed.png");

                hintText.setText("存管账号开通失败");
                subHintText.setText("银行处理失败，请重新开通");

                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);
                actionButton.setText("再次开通");
                break;
            case 2:
                // succeed
                ToastUtils.showLong("开户成功，设置交易密码");

                // On success the server returns an HTML form in postHtml. It is opened in
                // CommonShowWebActivity with content_type 2 so the user can set a trade password.
                JxbPayApis.getJxbPayService()
                        .setPayPassword()
                        .subscribe(this, true, new SuccessCallback<SimpleModel>() {
                            @Override
                            public void onSuccess(SimpleModel response) {
                                Intent intent = new Intent(OpenAccountOrCreditResultActivity.this,
                                        CommonShowWebActivity.class);
                                intent.putExtra("content_type", 2);
                                intent.putExtra("content", ((SimpleModel.Data) response.data).postHtml);
                                startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                                // Finishing after the hand-off keeps Back from returning to this
                                // polling screen.
                                finish();
                            }
                        }, new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(Throwable throwable, int errorCode) {
                                super.onError(throwable, errorCode);

                                // If the password page cannot be loaded, the load-error toast is
                                // shown and this screen closes.
                                showLoadError();
                            }
                        });
                break;
            case 3:
                // opened
                ToastUtils.showLong("已开通存管账号");

                // The account already exists, so nothing is left to poll and the screen closes.
                finish();
                break;
            // Example: after the first poll returns an unfinished state, retryIndex moves from 0
            // to 1, so the next query runs after 3 seconds.
            default:
                countdown(retryDelays[Math.min(++retryIndex, retryDelays.length - 1)])
                        .subscribe(pollSuccess, pollError);
                break;
        }
    }

    private void queryOrderStatus() {
        // Polls the recharge order by orderId. A request error is mapped to status 9, so it shows
        // the failure screen.
        DepositOrderApis.getDepositOrderService()
                .getDepositOrderDetail(orderId)
                .subscribe(this, false, new SuccessCallback<BaseModel<OrderDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<OrderDetailModel> response) {
                        handleOrderStatus(response.data.orderStatusId);
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int errorCode) {
                        handleOrderStatus(9);
                    }
                });
    }

    private void handleOrderStatus(int orderStatusId) {
        switch (orderStatusId) {
            // Status 3 means the recharge succeeded: a toast is shown and the screen closes
            // without showing a result view.
            case 3:
                // succeed
                ToastUtils.showLong("充值成功");

                finish();
                break;
            // 9 has no break and falls through, so 9 and 16 share the same failure screen.
            case 9:
                // failed
            case 16:
                ImageLoader.loadAsset(hintImage, "/empty_failed.png");

                hintText.setText("账号充值失败");
                subHintText.setText("银行处理失败，请重新充值");

                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);
                actionButton.setText("再次充值");
                break;
            // Any other status is still pending, so another round is scheduled with the next
            // delay.
            default:
                countdown(retryDelays[Math.min(++retryIndex, retryDelays.length - 1)])
                        .subscribe(pollSuccess, pollError);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // For a recharge, the retry button first opens JXBankDepositActivity. In both
                // cases this result screen then closes.
                if (resultType == 1) {
                    startActivityWithTransition(TransitionType.SLIDE_SIDE, new Intent(this, JXBankDepositActivity.class));
                }

                finish();
                break;
            case R.id.tool_bar_right_btn:
                finish();
                break;
        }
    }

    // Counts down from time to 0, one value per second
    private Observable<Integer> countdown(int time) {
        // Each tick count n is mapped to time - n. For time 3 the values are 3, 2, 1, 0, and
        // pollSuccess acts only on the final 0.
        return Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .compose(new SchedulerTransformer<>())
                .map(count -> time - count.intValue())
                .take(time + 1);
    }

    private void showLoadError() {
        ToastUtils.showShort(getString(R.string.load_error));

        finish();
    }
}
