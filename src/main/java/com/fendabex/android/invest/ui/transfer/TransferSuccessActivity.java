/*
 * Shows the outcome of an investment order and keeps polling its status until the status settles.
 * onCreate reads the order id, shows a waiting view and starts the first wait through
 * startCountdown. Separately, it has JxbPayApis query the order number up to three times. Each
 * timer from countdownTimer counts down a delay taken from countdownSeconds. At zero,
 * loadOrderStatus fetches the order, and while the status is 1 it schedules the next, longer
 * delay. updateStatusView redraws the image, texts and button, and onClick reads the button text
 * to decide where to go next.
 */
package com.fendabex.android.invest.ui.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.api.OrderApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.SchedulerTransformer;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.util.ImageLoader;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 投资购买结果界面
 */

public class TransferSuccessActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView resultImage;
    private TextView stateText;
    private TextView amountText;
    private TextView hintText;
    private TextView nextButton;

    // 每次查询订单状态前等待的秒数
    private final int[] countdownSeconds = {0, 10, 30, 120, 360, 900};
    /**
     * Index into countdownSeconds of the delay in use. It starts at -1 so the first pre-increment
     * picks index 0, the immediate check, and it never goes past the last index, 5.
     */
    private int delayIndex = -1;

    private int orderId;
    private String orderNumber;
    /**
     * Attempts made by queryOrderByNumber, counting from 1. A success sets it to 4, so the limit
     * check stops any further calls.
     */
    private int queryAttempts = 1;

    /**
     * Shared by every timer created, so every delay step reports to the same pair of handlers.
     */
    private Consumer<Integer> countdownConsumer;
    private Consumer<Throwable> errorConsumer;
    private Disposable countdownDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.transfer_success_layout;
    }

    @Override
    protected void onDestroy() {
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            orderId = getIntent().getIntExtra("OrderId", -1);
            if (orderId == -1) {
                exitOnLoadError();
                return;
            }
        } else {
            exitOnLoadError();
            return;
        }

        orderNumber = getIntent().getStringExtra("OrderNumber");
        onLoadError();
        startCountdown();
        queryOrderByNumber();
    }

    private void onLoadError() {

        showBackNavigation();
        setCenterTitle(getString(R.string.invest_result));
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));

        resultImage = (SimpleDraweeView) findViewById(R.id.invest_result_img);
        stateText = (TextView) findViewById(R.id.invest_result_state);
        amountText = (TextView) findViewById(R.id.invest_result_amount);
        hintText = (TextView) findViewById(R.id.invest_result_hint);
        nextButton = (TextView) findViewById(R.id.btn_next);

        nextButton.setOnClickListener(this);


        ImageLoader.loadAsset(resultImage, "/waiting.gif");

        nextButton.setText(getString(R.string.go_on_invest));
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(getString(R.string.wait_for_invest_result_hint));
        amountText.setVisibility(View.INVISIBLE);
    }

    private void startCountdown() {

        countdownConsumer = new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer countdown) throws Exception {
                if (countdown == 0) {
                    // Only the value 0 triggers a fetch. delayIndex == 0 marks the first fetch,
                    // the one made right after the screen opens.
                    loadOrderStatus(delayIndex == 0);
                }
            }
        };

        errorConsumer = new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable complete) throws Exception {
                // A timer error still triggers a status fetch, so the screen does not stay in the
                // waiting state.
                loadOrderStatus(delayIndex == 0);
            }
        };

        // delayIndex goes from -1 to 0 here, so the first fetch follows countdownSeconds[0], which
        // is 0 seconds.
        countdownDisposable = countdownTimer(countdownSeconds[++delayIndex]).subscribe(countdownConsumer, errorConsumer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:

                // The button text carries state. updateStatusView sets it to see_order only for
                // status 4, so only a successful order opens PaymentResultActivity; any other text
                // calls IntentHelper.broadcastSwitchHome instead.
                if (StringUtils.isEqual(nextButton.getText().toString(), getString(R.string.see_order))) {
                    Intent intent = new Intent(this, PaymentResultActivity.class);
                    intent.putExtra(IntentHelper.getKeyIdName(), orderId);
                    startActivityWithTransition(TransitionType.PUSH_BOTTOM, intent);
                    finish();
                } else {
                    IntentHelper.broadcastSwitchHome();
                }
                break;
        }
    }

    /**
     * Each tick value time is mapped to seconds - time. For a 30-second delay the values run 30,
     * 29 and so on, reaching 0 on tick 30, which is the value countdownConsumer acts on.
     */
    private Observable<Integer> countdownTimer(final int seconds) {
        return Observable.interval(0L, 1L, TimeUnit.SECONDS)
            .compose(new SchedulerTransformer<Long>())
            .map(new Function<Long, Integer>() {
                @Override
                public Integer apply(@NonNull Long time) throws Exception {
                    return seconds - time.intValue();
                }
            })
            .take(seconds + 1);
    }

    private void loadOrderStatus(boolean isFirstTimes) {

        OrderApi.getService()
            .getOrderDetail(orderId)
            .subscribe(this, isFirstTimes, new SuccessCallback<BaseModel<OrderDetailModel>>() {
                @Override
                public void onSuccess(BaseModel<OrderDetailModel> model) {
                    // Status 1 keeps the polling going. With delayIndex at 2 the next wait is
                    // countdownSeconds[3], 120 seconds. Once delayIndex reaches 5 (900 seconds) no
                    // timer is started and the last status stays on screen. Any other status stops
                    // the polling.
                    if (model.data.investStatusId == 1 && delayIndex < countdownSeconds.length - 1) {
                        countdownDisposable = countdownTimer(countdownSeconds[++delayIndex]).subscribe(countdownConsumer, errorConsumer);
                    }

                    // The view is refreshed on every response, including those that schedule
                    // another poll.
                    updateStatusView(model);
                }
            }, new ErrorCallback<Throwable>() {
                @Override
                public void onError(@NonNull Throwable error, int code) {

                    super.onError(error, code);
                    // A failed order fetch closes the screen instead of polling again.
                    TransferSuccessActivity.this.finish();
                }
            });
    }

    private void updateStatusView(@NonNull BaseModel<OrderDetailModel> model) {

        // A blank status text leaves the previous state text on screen.
        if (StringUtils.isNotBlank(model.data.investStatusText)) {
            stateText.setText(model.data.investStatusText);
        }

        amountText.setVisibility(View.VISIBLE);
        // The amount becomes visible only once an order detail has arrived. The
        // invest_result_amount format receives originalOrderTotal and is rendered as HTML.
        amountText.setText(HtmlUtils.fromHtml(String.format(getString(R.string.invest_result_amount),
            model.data.originalOrderTotal)));

        switch (model.data.investStatusId) {

            case 4: //成功
                hintText.setVisibility(View.GONE);
                ImageLoader.loadAsset(resultImage, "/empty_success.png");
                nextButton.setText(getString(R.string.see_order));
                break;

            case 2:
                ImageLoader.loadAsset(resultImage, "/empty_failed.png");
                nextButton.setText(getString(R.string.go_on_invest));

            case 3: //失败
                ImageLoader.loadAsset(resultImage, "/empty_failed.png");
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.deal_fail_try_again));
                break;

            // Any status not listed, including 1 while polling, restores the waiting image, the
            // hint and the default button text.
            default:
                ImageLoader.loadAsset(resultImage, "/waiting.gif");
                nextButton.setText(getString(R.string.go_on_invest));
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.wait_for_invest_result_hint));
                break;
        }
    }

    private void exitOnLoadError() {

        ToastUtils.showShort(getString(R.string.load_error));
        finish();
    }

    /**
     * Worked trace: attempts 1, 2 and 3 each send a request, a third error raises the count to 4,
     * and the next call returns at once. An orderNumber that StringUtils.isEmpty reports as empty
     * skips the query entirely.
     */
    private void queryOrderByNumber() {

        // 最多尝试 3 次，成功后不再重试
        if (queryAttempts > 3 || StringUtils.isEmpty(orderNumber)) {
            return;
        }

        JxbPayApis.getJxbPayService().syncCompletedOrder(orderNumber)
            .subscribe(this, false, false, new SuccessCallback<BaseModel>() {
                @Override
                public void onSuccess(BaseModel model) {
                    // 4 is above the limit of 3, so no further attempt follows a success.
                    queryAttempts = 4;
                }
            }, new ErrorCallback<Throwable>() {
                @Override
                public void onError(Throwable error, int code) {

                    super.onError(error, code);
                    queryAttempts += 1;
                    // The retry is sent straight from the error callback, with no delay between
                    // attempts.
                    queryOrderByNumber();
                }
            });

    }
}
