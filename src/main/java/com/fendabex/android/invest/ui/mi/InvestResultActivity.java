/*
 * Shows the outcome of a just-paid order and keeps polling its status while it stays pending.
 * onCreate needs an "OrderId" extra, otherwise it toasts and finishes. It then builds the waiting
 * screen, starts the first countdown, and asks the pay service to sync the order number. Each
 * countdown that reaches 0 queries the order detail, which redraws the screen and, while the
 * status is 1, starts the next countdown from pollDelays. The consumers, the disposable and
 * pollIndex are therefore state shared across polls. Recommended projects load alongside, and the
 * bottom button opens the share dialog or returns home depending on its current text.
 */
package com.fendabex.android.invest.ui.mi;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.HomepagePrjModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.api.OrderApi;
import com.fendabex.android.invest.api.ProjectApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.adapter.HotPrjAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.ShareDialog;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.SchedulerTransformer;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 融资结果
 *
 */

public class InvestResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 融资结果检查时间间隔（单位：s）
     */
    private final int[] pollDelays = new int[] {
            0, 10, 30, 2 * 60, 6 * 60, 15 * 60
    };

    private int orderId;

    /**
     * 交易订单号.
     */
    private String    orderNumber;

    /**
     * 当前轮询计数
     */
    private int       pollIndex = -1;

    /**
     * Holds only the order id and is handed to the share dialog.
     */
    private Map<String, Object> params;

    private SimpleDraweeView imageView;
    private TextView stateView;
    private TextView amountView;
    private TextView hintView;
    private TextView nextButton;

    private RecyclerView hotPrjList;
    private View         hotPrjTitle;


    @Override protected void onCreate(@Nullable Bundle sis) {
        super.onCreate(sis);

        if (getIntent() != null) {
            // -1 marks a missing extra; the early return skips all setup, including polling and
            // the sync call.
            orderId = getIntent().getIntExtra("OrderId", -1);
            if (orderId == -1) {
                showLoadError();
                return;
            }
        } else {
            showLoadError();
            return;
        }

        // A missing extra gives null, and confirmOrderNumber then returns early.
        orderNumber = getIntent().getStringExtra("OrderNumber");

        initViews();
        initData();

        confirmOrderNumber();

        // Records an analytics event each time the result screen is set up with a valid order id.
        MobclickAgent.onEvent(InvestResultActivity.this, "TrackingConfirmOrderPayResult");
    }

    @Override protected int getLayoutId() {
        return R.layout.invest_result_layout;
    }

    @Override protected void onDestroy() {
        // Stops the running countdown, so no further status query is started after the screen is
        // destroyed.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // The button text doubles as its state: bindOrderDetail sets the share text only for
            // status 4, so every other state returns home.
            if (StringUtils.isEqual(nextButton.getText().toString(), getString(R.string.share_for_bonus))) {
                ShareDialog.newInstance(params).show(getSupportFragmentManager());
            } else {
                IntentHelper.broadcastSwitchHome();
            }
        }
    }

    private void initViews() {
        showBackNavigation();
        setCenterTitle(getString(R.string.invest_result));
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));

        imageView = (SimpleDraweeView) findViewById(R.id.invest_result_img);
        stateView = (TextView) findViewById(R.id.invest_result_state);
        amountView = (TextView) findViewById(R.id.invest_result_amount);
        hintView = (TextView) findViewById(R.id.invest_result_hint);
        nextButton = (TextView) findViewById(R.id.btn_next);

        hotPrjList = (RecyclerView) findViewById(R.id.hot_prj_list);
        hotPrjTitle = findViewById(R.id.hot_prj_title);
        // The title stays hidden until a non-empty list of recommended projects arrives.
        hotPrjTitle.setVisibility(View.GONE);
        hotPrjList.setLayoutManager(new LinearLayoutManager(this));
        hotPrjList.addItemDecoration(new RecyclerViewLinearDivider(this, 1, DensityUtils.dp2px(8.0f), getResColor(R.color.root_bg_gray_f8)));

        nextButton.setOnClickListener(this);

        ImageLoader.loadAsset(imageView, "/waiting.gif");
        nextButton.setText(getString(R.string.go_on_invest));
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(getString(R.string.wait_for_invest_result_hint));
        // INVISIBLE rather than GONE keeps the amount's space, so the layout does not shift when
        // bindOrderDetail shows it.
        amountView.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        params = new HashMap<>();
        params.put("orderId", orderId);

        successConsumer = new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer integer) throws Exception {
                // The countdown emits delay, delay-1, …, 0, so only the final 0 triggers a query.
                // pollIndex 0, the immediate first check, is the only poll that shows a progress
                // indicator.
                if (integer == 0) {
                    loadOrderStatus(pollIndex == 0);
                }
            }
        };

        errorConsumer = new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // A countdown error still queries the status once instead of silently ending the
                // polling.
                loadOrderStatus(pollIndex == 0);
            }
        };

        // 轮询查询订单融资申请结果
        countdownDisposable = startCountdown(pollDelays[++pollIndex]).subscribe(successConsumer, errorConsumer);

        Map<String, Object> map = new HashMap<>();
        // Requests the first page of five recommended projects; no error callback is passed for
        // it.
        map.put("pageSize", 5);
        map.put("pageIndex", 0);
        // 推荐项目
        ProjectApi.getService().getRecommendedProjects(map).subscribe(this, false, new SuccessCallback<HomepagePrjModel>() {
            @Override
            public void onSuccess(HomepagePrjModel model) {
                if (model.data.projects != null && !model.data.projects.isEmpty()) {
                    hotPrjTitle.setVisibility(View.VISIBLE);
                    HotPrjAdapter hotPrjAdapter = new HotPrjAdapter(InvestResultActivity.this);
                    hotPrjAdapter.setItems(model.data.projects);
                    hotPrjList.setAdapter(hotPrjAdapter);
                }
            }
        });
    }

    private Consumer<Integer> successConsumer;
    private Consumer<Throwable> errorConsumer;
    private Disposable countdownDisposable;

    /**
     * 按秒倒计时，从 delay 计数到 0
     */
    private Observable<Integer> startCountdown(final int delay) {
        // interval with an initial delay of 0 ticks 0, 1, 2, … each second. map turns tick n into
        // delay - n, and take(delay + 1) ends the stream after 0. For delay 10 that gives 10, 9,
        // …, 0 over ten seconds; for delay 0, a single 0 is emitted at once.
        return Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .compose(new SchedulerTransformer())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(@NonNull Long aLong) throws Exception {
                        return delay - aLong.intValue();
                    }
                })
                .take(delay + 1);
    }

    private void loadOrderStatus(final boolean progressEnable) {
        OrderApi.getService().getOrderDetail(orderId).subscribe(this, progressEnable, new SuccessCallback<BaseModel<OrderDetailModel>>() {
            @Override public void onSuccess(BaseModel<OrderDetailModel> model) {
                // Status 1 is treated as still pending. The next delay is used only while one
                // remains: after the check at pollIndex 5 (the 15-minute delay), pollIndex + 1
                // equals 6, the array length, and polling stops. The previous countdown has
                // already completed, so its disposable is simply replaced.
                if (model.data.investStatusId == 1 && pollIndex + 1 < pollDelays.length) {
                    countdownDisposable = startCountdown(pollDelays[++pollIndex]).subscribe(successConsumer, errorConsumer);
                }
                // The screen is redrawn on every result, pending ones included.
                bindOrderDetail(model);
            }
        }, new ErrorCallback<Throwable>() {

            @Override public void onError(@NonNull Throwable throwable, int code) {
                super.onError(throwable, code);
                // A failed detail request closes the screen, which also ends the polling chain.
                finish();
            }
        });
    }

    /**
     * 绑定订单融资申请结果
     */
    private void bindOrderDetail(@NonNull BaseModel<OrderDetailModel> model) {

        // A blank status text leaves the previous text in place.
        if (StringUtils.isNotBlank(model.data.investStatusText)) {
            stateView.setText(model.data.investStatusText);
        }

        amountView.setVisibility(View.VISIBLE);
        // The order total is formatted into an HTML string resource and rendered as styled text.
        amountView.setText(HtmlUtils.fromHtml(String.format(getString(R.string.invest_result_amount), model.data.originalOrderTotal)));

        // Status 4 is success and enables sharing. Status 2 sets the failure image and falls
        // through to 3, which shows the retry hint without touching the image or button. Any other
        // status, 1 included, redraws the waiting state.
        switch (model.data.investStatusId) {
        case 4:
            hintView.setVisibility(View.GONE);
            ImageLoader.loadAsset(imageView, "/empty_success.png");
            nextButton.setText(getString(R.string.share_for_bonus));
            break;
        case 2:
            ImageLoader.loadAsset(imageView, "/empty_failed.png");
            nextButton.setText(getString(R.string.go_on_invest));
            // 继续执行 case 3
        case 3:
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(getString(R.string.deal_fail_try_again));
            break;
        default:
            ImageLoader.loadAsset(imageView, "/waiting.gif");
            nextButton.setText(getString(R.string.go_on_invest));
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(getString(R.string.wait_for_invest_result_hint));
            break;
        }
    }

    /**
     * Used when the order id is missing; the activity finishes right after the toast.
     */
    private void showLoadError() {
        ToastUtils.showShort(getString(R.string.load_error));
        finish();
    }

    /**
     * 确认请求次数，成功后置为 4
     */
    private int retryCount = 1;

    /**
     * retryCount starts at 1, so at most three sync attempts are made, and an empty or null order
     * number skips syncing entirely.
     */
    private void confirmOrderNumber() {
        if (retryCount > 3 || StringUtils.isEmpty(orderNumber))
            return;
        JxbPayApis.getJxbPayService().syncCompletedOrder(orderNumber).subscribe(this, false, false,
                new SuccessCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        retryCount = 4;
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int code) {
                        super.onError(throwable, code);
                        // Each failure counts up and retries at once; after the third failure the
                        // count is 4, and the guard ends the chain.
                        ++retryCount;
                        confirmOrderNumber();
                    }
                });
    }
}
