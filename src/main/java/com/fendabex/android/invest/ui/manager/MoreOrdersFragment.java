/*
 * Shows one project's orders as a paged list with pull-to-refresh and load-more, and lets the user
 * act on each order. onCreate reads the project id and, only when it is positive, builds the
 * shared request map and the two callbacks. initRecyclerView's listeners reuse that map and those
 * callbacks, so they depend on onCreate having run first. Every page response goes through
 * ordersCallback, which stores the page index the server returns and updates the list, the empty
 * view and the load-more state. Each row's holder sends taps to share, transfer, delete or detail
 * actions.
 */
package com.fendabex.android.invest.ui.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.OrderApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.model.OrdersModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseListFragment;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.dialog.ShareDialog;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.manager.submit.SubmitTransferActivity;
import com.fendabex.android.invest.ui.mine.activity.OrderDetActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * List fragment that requests orders for one project id, 10 per page, and binds them into
 * OrderDetailAdapter.
 */
public class MoreOrdersFragment extends BaseListFragment {

    private SwipedRefreshRecyclerView refreshView;
    private OrderDetailAdapter adapter;
    private int projectId;
    private SuccessCallback<OrdersModel> ordersCallback;
    private ErrorCallback<Throwable> errorCallback;
    /**
     * Filter map shared by every page request: projectId, orderStateSearchTypeId 0 and pageSize 10
     * are fixed, and only "pageIndex" is rewritten per request.
     */
    private Map<String, Object> requestParams;
    /**
     * Zero-based index of the last page asked for or received; onSuccess overwrites it with the
     * server's value.
     */
    private int pageIndex = 0;

    /**
     * The project id goes into the arguments bundle under the same key that onCreate reads back.
     */
    public static MoreOrdersFragment newInstance(int projectId) {
        MoreOrdersFragment fragment = new MoreOrdersFragment();
        Bundle args = new Bundle();
        args.putInt(IntentHelper.getTypeIdName(), projectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing id reads as -1, so ids of 0 or less report a load error and skip
            // initRequest, which leaves requestParams and the callbacks null.
            projectId = getArguments().getInt(IntentHelper.getTypeIdName(), -1);
            if (projectId > 0) {
                initRequest();
            } else {
                onError2();
            }
        }
    }

    @Override
    protected void initRecyclerView(@NonNull final SwipedRefreshRecyclerView recyclerView,
                                    @Nullable Bundle savedInstanceState) {
        refreshView = recyclerView;
        refreshView.addDivider(DensityUtils.dp2px(1.0F), getColorCompat(R.color.transparent), false);
        // Pull-down resets pageIndex to 0 in the same expression that writes it into the map, so
        // the first page is fetched again.
        recyclerView.setPullDownRefreshListener(() -> {
            requestParams.put("pageIndex", pageIndex = 0);
            OrderApi.getService().getOrders(requestParams).subscribe(getBaseActivity(),
                    false, ordersCallback, errorCallback);
        });

        // Pull-up asks for the page after pageIndex, so after page 0 the next call asks for
        // page 1; pageIndex itself only moves when the response arrives.
        recyclerView.setPullUpLoadListener(() -> {
            requestParams.put("pageIndex", pageIndex + 1);
            OrderApi.getService().getOrders(requestParams).subscribe(getBaseActivity(), false,
                    ordersCallback, errorCallback);
        });

        refreshView.getRecyclerView().setAdapter(adapter = new OrderDetailAdapter(getBaseActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint() lets refresh() run only while this fragment is the visible page,
        // not when it is resumed off-screen in a pager.
        if (getUserVisibleHint()) {
            refresh();
        }
    }

    private void initRequest() {
        requestParams = new HashMap<>();
        requestParams.put("projectId", projectId);
        requestParams.put("orderStateSearchTypeId", 0);
        requestParams.put("pageSize", 10);
        ordersCallback = new SuccessCallback<OrdersModel>() {
            @Override
            public void onSuccess(OrdersModel orders) {
                // The spinner is stopped on every response, including an empty one.
                refreshView.stopRefresh();
                pageIndex = orders.data.pageIndex;
                // The empty view appears only when page 0 is empty; an empty later page, such as
                // page 2, takes the else branch and only updates hasNextPage.
                if (orders.data.pageIndex == 0 && (orders.data.orders == null
                        || orders.data.orders.isEmpty())) {
                    refreshView.showEmptyView();
                } else {
                    refreshView.hideFillViews();
                    // The server's page index is passed along with the orders so the helper can
                    // tell a first page from a later one.
                    AdapterDataUtils.appendOrReplace(orders.data.orders, adapter, orders.data.pageIndex);
                    refreshView.setMore(orders.data.hasNextPage);
                }
            }
        };
        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable t, int type) {
                // Runs the base error handling, then stops the refresh spinner so a failed request
                // doesn't leave it spinning.
                super.onError(t, type);
                refreshView.stopRefresh();
            }
        };
    }

    /**
     * Binds OrderDetailModel rows into item_mgr_prj_product views, using holders that also handle
     * their own clicks.
     */
    class OrderDetailAdapter extends BaseAdapter<OrderDetailModel> {

        OrderDetailAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder,
                             int position, @NonNull OrderDetailModel item) {
            OrderViewHolder h = (OrderViewHolder) holder;
            h.rateView.setText(item.orderAnnualizedReturnStr);
            h.payValueView.setText(getString(R.string.wf_actual_pay,
                    AmountFormatter.formatDecimal(2, item.totalRealPayAmount)));
            h.statusView.setText(StringUtils.emptyIfBlank(item.frontOrderStatus));
            // Every visibility is set in both branches because holders are recycled and would
            // otherwise keep the state of an earlier order.
            if (item.canShare && item.hasRemainingRedPacket) {
                h.luckyMoneyButton.setVisibility(View.VISIBLE);
            } else {
                h.luckyMoneyButton.setVisibility(View.GONE);
            }
            if (item.canTransfer) {
                h.transferButton.setVisibility(View.VISIBLE);
            } else {
                h.transferButton.setVisibility(View.GONE);
            }
            // The delete button and the options section are shown one at a time: deletable orders
            // hide the options.
            if (item.canDeleteOrder) {
                h.deleteButton.setVisibility(View.VISIBLE);
                h.optionsSection.setVisibility(View.GONE);
            } else {
                h.deleteButton.setVisibility(View.GONE);
                h.optionsSection.setVisibility(View.VISIBLE);
            }

            if (item.projectProductInfo != null) {
                h.productNameView.setText(StringUtils.emptyIfBlank(item.projectProductInfo.productName));
                // Statuses 20 and 40 count as filled. A filled, not-loaned product shows one
                // profit message, status 50 not loaned shows another, and every other case shows
                // the order's date range.
                boolean isFilled = item.projectProductInfo.projectStatusId == 20 || item.projectProductInfo.projectStatusId == 40;
                if (isFilled && !item.projectProductInfo.isLoaned) {
                    h.dateView.setText(getString(R.string.after_prj_suc_to_get_profit));
                } else if (item.projectProductInfo.projectStatusId == 50
                        && !item.projectProductInfo.isLoaned) {
                    h.dateView.setText(getString(R.string.after_bank_dealing_to_get_profit));
                } else {
                    // The dates are joined with "-" before formatting, so start "A" and end "B"
                    // become the string "A-B".
                    h.dateView.setText(
                            AmountFormatter.format(item.orderStartDate + "-" + item.orderEndDate));
                }
            } else {
                h.productNameView.setText("");
                h.dateView.setText("");
            }
            // Stored last so the click handler acts on the order bound to this row.
            h.order = item;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OrderViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_mgr_prj_product, parent, false));
        }

        class OrderViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            OrderDetailModel order;

            BaseActivity activity;
            AppCompatTextView productNameView;
            AppCompatTextView rateView;
            AppCompatTextView payValueView;
            AppCompatTextView dateView;
            AppCompatTextView luckyMoneyButton;
            AppCompatTextView transferButton;
            AppCompatTextView statusView;
            View optionsSection;
            View deleteButton;

            OrderViewHolder(View itemView) {
                super(itemView);
                // The row is inflated from the host activity, so its context is cast to
                // BaseActivity for dialogs and navigation.
                activity = (BaseActivity) itemView.getContext();
                productNameView = (AppCompatTextView) itemView.findViewById(R.id.product_name);
                rateView = (AppCompatTextView) itemView.findViewById(R.id.rate);
                payValueView = (AppCompatTextView) itemView.findViewById(R.id.pay_value);
                dateView = (AppCompatTextView) itemView.findViewById(R.id.date);
                luckyMoneyButton = (AppCompatTextView) itemView.findViewById(R.id.btn_send_lucky_money);
                transferButton = (AppCompatTextView) itemView.findViewById(R.id.btn_transfer);
                statusView = (AppCompatTextView) itemView.findViewById(R.id.status);
                optionsSection = itemView.findViewById(R.id.options_section);
                deleteButton = itemView.findViewById(R.id.btn_delete_order);
                luckyMoneyButton.setOnClickListener(this);
                transferButton.setOnClickListener(this);
                deleteButton.setOnClickListener(this);
                // One listener serves the three buttons and the whole row, and onClick tells them
                // apart by view id.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Does nothing until bindItem has set an order.
                if (activity != null && order != null) {
                    switch (v.getId()) {
                        case R.id.btn_send_lucky_money:
                            Map<String, Object> args = new HashMap<>();
                            args.put("orderId", order.id);
                            ShareDialog.newInstance(args).show(activity.getSupportFragmentManager());
                            break;
                        case R.id.btn_transfer:
                            // A transfer needs the product's project id and guid, so it is skipped
                            // when product info is absent.
                            if (order.projectProductInfo == null) return;
                            Intent transferIntent = new Intent(activity, SubmitTransferActivity.class);
                            transferIntent.putExtra("TAG_PRJ_ID", order.projectProductInfo.projectId);
                            transferIntent.putExtra("TAG_PROD_G_UID", order.projectProductInfo.productGuid);
                            transferIntent.putExtra("TAG_ORDER_ID", order.id);
                            // Sends the same extras, with pay method 32, that PickGearActivity
                            // sends to SubmitTransferActivity.
                            transferIntent.putExtra("TAG_PAY_METHOD_ID", 32);
                            activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE,
                                    transferIntent);
                            break;
                        case R.id.btn_delete_order:
                            AlertDialogs.showConfirmCancelDialog(activity, "确认删除订单？",
                                    activity.getString(R.string.confirm),
                                    (dialog, witch) -> OrderApi.getService().deleteOrder(order.id)
                                            .subscribe(activity, true, false,
                                                    new SuccessCallback<BaseModel>() {
                                                        @Override
                                                        public void onSuccess(BaseModel m) {
                                                            if (adapter != null
                                                                    && order != null
                                                                    && getAdapterPosition() != RecyclerView.NO_POSITION) {
                                                                // The position is read when the delete succeeds, so
                                                                // it is the row's current place in the adapter at
                                                                // that moment.
                                                                adapter.removeItem(getAdapterPosition());
                                                            }
                                                        }
                                                    }, new ErrorCallback<Throwable>()));
                            break;
                        default:
                            // Any other id, in practice a tap on the row itself, opens the order
                            // detail screen with the order's id and number.
                            Intent intent = new Intent(activity, OrderDetActivity.class);
                            intent.putExtra(IntentHelper.getKeyIdName(), order.id);
                            intent.putExtra(IntentHelper.getStringIdName(), order.orderNumber);
                            activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE,
                                    intent);
                            break;
                    }
                }
            }
        }
    }

}
