/*
 * Shows the paged list of buyer orders for one transfer application, whose id arrives as an intent
 * extra. initData builds the shared request map and the success and error callbacks. initView
 * wires pull-down and pull-up listeners that both send that same map to TransferApi, and every
 * reply flows through ordersCallback into OrderAdapter. params and pageIndex are shared by both
 * listeners, so a pull-down resets paging to 0 and each pull-up asks for the next page. Any
 * request error closes the screen.
 */
package com.fendabex.android.invest.ui.transfer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.TransferApi;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.model.OrdersModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.common.widget.refresh.PullUpLoadListener;
import com.fendabex.android.invest.ui.common.widget.refresh.PullDownRefreshListener;

import java.util.Map;

/**
 * <p>买家购买记录
 */
public class BuyRecordActivity extends BaseActivity {
    private SwipedRefreshRecyclerView recyclerView;
    private BuyRecordActivity.OrderAdapter adapter;
    /**
     * Request parameters reused for every call: transferApplyId and pageSize are fixed once in
     * initData, and only pageIndex changes between requests.
     */
    private Map<String, Object> params;
    /**
     * Page last requested. Pull-down resets it to 0 and pull-up pre-increments it, so the first
     * pull-up after a refresh asks for page 1.
     */
    private int pageIndex;
    private SuccessCallback<OrdersModel> ordersCallback;
    private ErrorCallback<Throwable> errorCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the refresh on every resume, including the first one after onCreate, so the
        // list is requested again each time the user returns to this screen.
        if (recyclerView != null) {
            recyclerView.startRefresh();
        }
    }

    /**
     * 显示顶部布局和初始化recyclerView
     */
    private void initView() {
        showBackNavigation();
        setCenterTitle(getString(R.string.buy_record));

        recyclerView = findViewById(R.id.swipe_view);
        // The adapter is kept in a field because ordersCallback later hands it the loaded orders.
        recyclerView.setRecyclerViewAdapter(adapter = new OrderAdapter(BuyRecordActivity.this));

        // 设置下拉刷新的监听器
        recyclerView.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // The assignment inside put both resets the shared counter and sends 0, so later
                // pull-ups continue from page 1.
                params.put("pageIndex", pageIndex = 0);
                TransferApi.getService().getTransferOrders(params)
                        .subscribe(BuyRecordActivity.this, false, ordersCallback, errorCallback);
            }
        });

        // 设置上拉加载的监听器
        recyclerView.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onLoadMore() {
                // Pre-increment sends the new page number. For example, after pages 0 and 1 have
                // loaded, the next pull-up sets pageIndex to 2 before the request.
                params.put("pageIndex", ++pageIndex);
                TransferApi.getService().getTransferOrders(params)
                        .subscribe(BuyRecordActivity.this, false, ordersCallback, errorCallback);
            }
        });
    }

    private void initData() {
        if (getIntent() != null) {
            // -1 marks a missing extra. Without a usable id, no request map or callbacks are built
            // and control falls through to showLoadError.
            int id = getIntent().getIntExtra(IntentHelper.getKeyIdName(), -1);
            if (id != -1) {
                params = new ArrayMap<>();
                params.put("transferApplyId", id);
                // Each page asks for 20 orders.
                params.put("pageSize", 20);

                ordersCallback = new SuccessCallback<OrdersModel>() {
                    @Override
                    public void onSuccess(OrdersModel model) {
                        // The refresh indicator is stopped before the result is inspected, so both
                        // the empty branch and the filled branch leave it stopped.
                        recyclerView.stopRefresh();
                        // 无数据
                        if (model.data.pageIndex == 0 && (model.data.orders == null || model.data.orders.isEmpty())) {
                            recyclerView.showEmptyView();
                        } else {
                            recyclerView.hideFillViews();

                            // The page index reported in the response, not the local counter, is
                            // handed to the adapter helper together with the orders.
                            AdapterDataUtils.appendOrReplace(model.data.orders, adapter, model.data.pageIndex);
                            // hasNextPage from the response decides whether further loading is
                            // offered.
                            recyclerView.setMore(model.data.hasNextPage);
                        }
                    }
                };
                errorCallback = new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable t, int code) {
                        super.onError(t, code);
                        // Any failure, including a failed load-more, closes the activity after the
                        // base handling in super.onError.
                        finish();
                    }
                };

                // Returning here skips the error path below once setup has succeeded.
                return;
            }
        }

        showLoadError();
    }

    private void showLoadError() {
        ToastUtils.showShort(getString(R.string.load_error));
        finish();
    }

    private class OrderAdapter extends BaseAdapter<OrderDetailModel> {
        OrderAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_buy_record_layout, parent, false));
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull OrderDetailModel item) {
            OrderViewHolder holder = (OrderViewHolder) viewHolder;
            // Each row shows the investor avatar and name, the formatted creation time, the
            // original order total and the order status.
            ImageLoader.load(holder.avatar, item.investorAvatarUrl);
            if (StringUtils.isNotBlank(item.investorName)) {
                holder.name.setText(item.investorName);
            } else {
                holder.name.setText("");
            }

            // When formatDate yields blank text, the time view is cleared.
            String time = DateUtils.formatDate(item.createdOn);
            if (StringUtils.isNotBlank(time)) {
                holder.time.setText(time);
            } else {
                holder.time.setText("");
            }

            // The original order total is formatted to two decimals and prefixed with ¥, and only
            // then passed through format.
            holder.expectedReturn.setText(AmountFormatter.format("¥" + AmountFormatter.formatDecimal(2, item.originalOrderTotal)));
            if (StringUtils.isNotBlank(item.orderStatus)) {
                // The order status string goes into the view held as remainingPeriod.
                holder.remainingPeriod.setText(item.orderStatus);
            } else {
                holder.remainingPeriod.setText("");
            }
        }

        /**
         * Holds the five child views of item_buy_record_layout so that bindItem does not search
         * the row on every bind.
         */
        class OrderViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatar;
            TextView name, time, expectedReturn, remainingPeriod;

            public OrderViewHolder(View itemView) {
                super(itemView);

                avatar = itemView.findViewById(R.id.avatar);
                name = itemView.findViewById(R.id.name);
                time = itemView.findViewById(R.id.time);
                expectedReturn = itemView.findViewById(R.id.expected_return);
                remainingPeriod = itemView.findViewById(R.id.remaining_period);
            }
        }
    }
}
