/*
 * Shows one status of the manager's order list, fetched page by page through OrderApi.getOrders
 * into a pull-to-refresh RecyclerView. onCreate reads searchType and initRequest builds the shared
 * request map and callbacks. initRecyclerView then wires pull-down refresh to page 0 and load-more
 * to the next page, and the callbacks replace or extend the adapter's rows. For searchType 0 it
 * posts CountEvent 54 before each request and 72 after each reply. refresh adds the
 * isShowTransferProject flag set through setShowTransferProject or reloadWithTransfer.
 * OrderAdapter binds each OrderDetailModel to a row whose buttons open a share dialog, start a
 * transfer or delete the order; tapping the row opens the order's details.
 */
package com.fendabex.android.invest.ui.manager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.OrderApi;
import com.fendabex.android.invest.event.CountEvent;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.model.OrdersModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseListFragment;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.dialog.ShareDialog;
import com.fendabex.android.invest.ui.common.widget.refresh.PullDownRefreshListener;
import com.fendabex.android.invest.ui.common.widget.refresh.PullUpLoadListener;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.manager.submit.SubmitTransferActivity;
import com.fendabex.android.invest.ui.mine.activity.OrderDetActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Object: 投资经理 - 「订单：订单tab」
 */

public class MgrOrderFragment extends BaseListFragment {
    /**
     * searchType is read from the arguments and sent as investmentProjectSearchTypeId. pageIndex
     * is the last page requested: pull-down sets it to 0 and load-more increments it.
     */
    private int searchType, pageIndex;
    /**
     * Sent with the request only when searchType is 0.
     */
    private boolean showTransferProject = false;

    private SwipedRefreshRecyclerView refreshRecyclerView;
    private OrderAdapter adapter;
    /**
     * These callbacks are created once in initRequest and shared by every refresh and load-more
     * request.
     */
    private SuccessCallback<OrdersModel> ordersCallback;
    private ErrorCallback<Throwable> errorCallback;
    /**
     * Mutated in place by each request. pageIndex and the transfer flag from earlier calls stay in
     * the map until overwritten.
     */
    private Map<String, Object> requestParams;

    /**
     * Stores searchType under IntentHelper's type-id key, which onCreate reads back.
     */
    public static MgrOrderFragment newInstance(int searchType) {
        MgrOrderFragment fragment = new MgrOrderFragment();
        Bundle args = new Bundle();
        args.putInt(IntentHelper.getTypeIdName(), searchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            // -1 means the key is missing. The fragment then shows a load error and skips
            // initRequest, leaving requestParams and both callbacks null. If there are no
            // arguments at all, searchType stays 0 and initRequest still runs.
            searchType = getArguments().getInt(IntentHelper.getTypeIdName(), -1);
            if (searchType == -1) {
                ToastUtils.showShort(getString(R.string.load_error));
                return;
            }
        }
        initRequest();
    }

    @Override
    protected void initRecyclerView(@Nullable SwipedRefreshRecyclerView swipedRefreshRecyclerView, @Nullable Bundle savedInstanceState) {
        refreshRecyclerView = swipedRefreshRecyclerView;
        // 8dp transparent gaps separate the cards.
        refreshRecyclerView.addDivider(DensityUtils.dp2px(8.0F), ContextCompat.getColor(getContext(), R.color.transparent), true);
        // The adapter is kept in a field because ordersCallback writes each response into it.
        refreshRecyclerView.setRecyclerViewAdapter(adapter = new OrderAdapter(getBaseActivity()));

        // 关闭item变化动画，避免刷新时闪烁
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) refreshRecyclerView.getRecyclerView().getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        // 下拉刷新
        refreshRecyclerView.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the searchType 0 list posts 54. ManagerFragment then keeps the order filter
                // popup closed until 72 arrives.
                if (searchType == 0) RxBus.getInstance().post(new CountEvent(54));
                // Setting pageIndex to 0 before the request lets onError tell a failed refresh
                // from a failed load-more.
                requestParams.put("pageIndex", pageIndex = 0);
                OrderApi.getService().getOrders(requestParams).subscribe(getActivity(), false, ordersCallback, errorCallback);
            }
        });

        // 加载更多
        refreshRecyclerView.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onLoadMore() {
                if (searchType == 0) RxBus.getInstance().post(new CountEvent(54));
                // pageIndex advances before the response arrives and errorCallback steps it back,
                // so a failed load-more requests the same page on the next attempt.
                requestParams.put("pageIndex", ++pageIndex);
                OrderApi.getService().getOrders(requestParams).subscribe(getActivity(), false, ordersCallback, errorCallback);
            }
        });
    }

    /**
     * Fixed request fields: the search type, order state 0 and 10 rows per page. pageIndex and
     * isShowTransferProject are added per request.
     */
    private void initRequest() {
        requestParams = new ArrayMap<>();
        requestParams.put("investmentProjectSearchTypeId", searchType);
        requestParams.put("orderStateSearchTypeId", 0);
        requestParams.put("pageSize", 10);
        // 成功回调
        ordersCallback = new SuccessCallback<OrdersModel>() {
            @Override
            public void onSuccess(OrdersModel ordersModel) {
                refreshRecyclerView.stopRefresh();
                // The empty view appears only when the response's page 0 has no orders. An empty
                // later page still goes to appendOrReplace, which receives the response's
                // pageIndex, not the local one.
                if (ordersModel.data.pageIndex == 0 && (ordersModel.data.orders == null || ordersModel.data.orders.isEmpty())) {
                    refreshRecyclerView.showEmptyView();
                } else {
                    refreshRecyclerView.hideFillViews();
                    AdapterDataUtils.appendOrReplace(ordersModel.data.orders, adapter, ordersModel.data.pageIndex);
                    // hasNextPage decides whether pull-up loading stays available.
                    refreshRecyclerView.setMore(ordersModel.data.hasNextPage);
                }
                // Posted after either branch, and onError posts the same, so the order filter
                // popup reopens whatever the outcome.
                if (searchType == 0) RxBus.getInstance().post(new CountEvent(72));
            }
        };
        // 错误回调
        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(@NonNull Throwable throwable, int i) {
                // Runs the base error handling before this list's own cleanup.
                super.onError(throwable, i);
                refreshRecyclerView.stopRefresh();
                // Only a failed first page shows the empty view. A failed load-more keeps the
                // listed rows and steps pageIndex back.
                if (pageIndex == 0) refreshRecyclerView.showEmptyView();
                else pageIndex--;
                if (searchType == 0) RxBus.getInstance().post(new CountEvent(72));
            }
        };
    }

    /**
     * Sets the flag without reloading. The next refresh puts it into requestParams.
     */
    public void setShowTransferProject(boolean showTransferProject) {
        this.showTransferProject = showTransferProject;
    }

    @Override
    public void refresh() {
        // Only searchType 0 sends the flag. Once in the shared map, it also goes out with later
        // load-more requests.
        if (searchType == 0) requestParams.put("isShowTransferProject", showTransferProject);
        // The base refresh is expected to start the request.
        super.refresh();
    }

    /**
     * Example: reloadWithTransfer(true) on the searchType 0 list puts isShowTransferProject=true
     * into the map and reloads.
     */
    public void reloadWithTransfer(boolean showTransferProject) {
        this.setShowTransferProject(showTransferProject);
        refresh();
    }

    // --------------------------------------- InnerClasses --------------------------------------

    private static class OrderAdapter extends BaseAdapter<OrderDetailModel> {
        /**
         * Takes the hosting activity, which onCreateViewHolder uses to inflate each row.
         */
        OrderAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 初始化holder
            return new OrderViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_mgr_order, parent, false), this);
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull OrderDetailModel itemDataForPosition) {
            // Every field is written on each bind so a recycled holder shows no text from an
            // earlier row.
            OrderViewHolder orderVH = (OrderViewHolder) holder;
            // 渲染数据
            if (null != itemDataForPosition.projectProductInfo) {
                ImageLoader.load(orderVH.prjPic, itemDataForPosition.projectProductInfo.smallImageUrl);
            } else {
                // Without projectProductInfo the image is cleared so the holder does not keep an
                // earlier picture.
                orderVH.prjPic.setImageURI((Uri) null);
            }
            orderVH.rate.setText(AmountFormatter.formatWithTips(itemDataForPosition.orderAnnualizedReturnStr, itemDataForPosition.projectIncomTypeTips));
            orderVH.status.setText(StringUtils.emptyIfBlank(itemDataForPosition.frontOrderStatus));
            // Order status id 1 is shown in red; every other id is shown in grey.
            if (itemDataForPosition.orderStatusId == 1) {
                orderVH.status.setTextColor(getColor(R.color.hint_red));
            } else {
                orderVH.status.setTextColor(getColor(R.color.dark_hint_color_gray_9b));
            }
            // The project name falls back to empty text when projectProductInfo is null.
            orderVH.prjName.setText(StringUtils.emptyIfBlank(null != itemDataForPosition.projectProductInfo ? itemDataForPosition.projectProductInfo.projectName : null));
            orderVH.copies.setText(StringUtils.emptyIfBlank(itemDataForPosition.sharesText));
            // Paid and repaid amounts are formatted with two decimal places.
            orderVH.actuallyPaid.setText(AmountFormatter.formatDecimal(2, itemDataForPosition.totalRealPayAmount));
            orderVH.recycled.setText(AmountFormatter.formatDecimal(2, itemDataForPosition.totalAlreadyRepaymentAmount));
            orderVH.expectedToGet.setText(AmountFormatter.formatWithTips(itemDataForPosition.totalWaitRepaymentAmountStr, itemDataForPosition.projectIncomTypeTips));
            // The product name and date are written only when projectProductInfo exists. Otherwise
            // both are cleared so a recycled holder shows no previous row's text.
            if (null != itemDataForPosition.projectProductInfo) {
                orderVH.productName.setText(StringUtils.emptyIfBlank(itemDataForPosition.projectProductInfo.productName));
                // Status 20 or 40 shows the after_prj_suc_to_get_profit text until the loan is
                // made, then the date range. Status 50 without a loan shows the
                // after_bank_dealing_to_get_profit text. Every other case shows the range.
                if (itemDataForPosition.projectProductInfo.projectStatusId == 20 || itemDataForPosition.projectProductInfo.projectStatusId == 40) {
                    if (!itemDataForPosition.projectProductInfo.isLoaned) {
                        orderVH.date.setText(getString(R.string.after_prj_suc_to_get_profit));
                    } else {
                        // The start and end dates are joined with "-" before formatting, so
                        // format receives a single range string.
                        orderVH.date.setText(AmountFormatter.format(itemDataForPosition.orderStartDate + "-" + itemDataForPosition.orderEndDate));
                    }
                } else if (itemDataForPosition.projectProductInfo.projectStatusId == 50 && !itemDataForPosition.projectProductInfo.isLoaned) {
                    orderVH.date.setText(getString(R.string.after_bank_dealing_to_get_profit));
                } else {
                    orderVH.date.setText(AmountFormatter.format(itemDataForPosition.orderStartDate + "-" + itemDataForPosition.orderEndDate));
                }
            } else {
                orderVH.productName.setText("");
                orderVH.date.setText("");
            }
            // The button is enabled only when both canShare and hasRemainingRedPacket are true.
            if (itemDataForPosition.canShare && itemDataForPosition.hasRemainingRedPacket) {
                orderVH.btnSendLuckyMoney.setEnabled(true);
            } else {
                orderVH.btnSendLuckyMoney.setEnabled(false);
            }

            // A deletable order shows only the delete button. Any other order shows only the
            // options section.
            if (itemDataForPosition.canDeleteOrder) {
                orderVH.btnDeleteOrder.setVisibility(View.VISIBLE);
                orderVH.optionsSection.setVisibility(View.GONE);
            } else {
                orderVH.btnDeleteOrder.setVisibility(View.GONE);
                orderVH.optionsSection.setVisibility(View.VISIBLE);
            }

            // Written last so onClick acts on the item currently bound to this holder.
            orderVH.orderDetail = itemDataForPosition;
        }

        // ------------------------------------ InnerClasses ---------------------------------

        static class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * orderDetail is null until the first bind, and onClick ignores clicks until then.
             */
            BaseActivity activity;
            OrderAdapter adapter;
            OrderDetailModel orderDetail;

            AppCompatTextView productName, rate, status, prjName, copies, actuallyPaid, recycled, expectedToGet, date,
                    btnSendLuckyMoney, btnTransfer, expectedReturn, investmentShares, remainingPeriod, transferringCount;
            SimpleDraweeView prjPic;

            View infoLayout, optionsSection, btnDeleteOrder;
            View topLineLayout;

            OrderViewHolder(View itemView, @NonNull OrderAdapter adapter) {
                super(itemView);
                // The cast requires a BaseActivity context, so rows must be inflated from a
                // BaseActivity, as onCreateViewHolder does.
                activity = (BaseActivity) itemView.getContext();
                this.adapter = adapter;

                productName = (AppCompatTextView) itemView.findViewById(R.id.product_name);
                rate = (AppCompatTextView) itemView.findViewById(R.id.rate);
                status = (AppCompatTextView) itemView.findViewById(R.id.status);
                prjPic = (SimpleDraweeView) itemView.findViewById(R.id.prj_pic);
                prjName = (AppCompatTextView) itemView.findViewById(R.id.prj_name);
                copies = (AppCompatTextView) itemView.findViewById(R.id.copies);
                expectedReturn = (AppCompatTextView) itemView.findViewById(R.id.expected_return);
                investmentShares = (AppCompatTextView) itemView.findViewById(R.id.investment_shares);
                remainingPeriod = (AppCompatTextView) itemView.findViewById(R.id.remaining_period);
                topLineLayout = itemView.findViewById(R.id.top_line_layout);
                actuallyPaid = (AppCompatTextView) itemView.findViewById(R.id.actually_paid);
                recycled = (AppCompatTextView) itemView.findViewById(R.id.recycled);
                expectedToGet = (AppCompatTextView) itemView.findViewById(R.id.expected_to_get);
                transferringCount = (AppCompatTextView) itemView.findViewById(R.id.transferring_count);
                date = (AppCompatTextView) itemView.findViewById(R.id.date);
                btnSendLuckyMoney = (AppCompatTextView) itemView.findViewById(R.id.btn_send_lucky_money);
                btnTransfer = (AppCompatTextView) itemView.findViewById(R.id.btn_transfer);
                infoLayout = itemView.findViewById(R.id.info_layout);
                optionsSection = itemView.findViewById(R.id.options_section);
                btnDeleteOrder = itemView.findViewById(R.id.btn_delete_order);

                // 事件
                btnDeleteOrder.setOnClickListener(this);
                // The three buttons and the row share one onClick, which branches on the clicked
                // view's id.
                btnSendLuckyMoney.setOnClickListener(this);
                btnTransfer.setOnClickListener(this);
                itemView.setOnClickListener(this);

                // 个性化ui
                infoLayout.setBackgroundResource(R.color.transparent);
                // Hides the top line and clears the info background to suit this list's layout.
                topLineLayout.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
                // Ignores clicks until a bind has set orderDetail.
                if (null == activity || null == orderDetail) return;
                switch (v.getId()) {
                    case R.id.btn_send_lucky_money:
                        // The share dialog receives only the order id.
                        Map<String, Object> params = new HashMap<>();
                        params.put("orderId", orderDetail.id);
                        ShareDialog luckyMoneyDialog = ShareDialog.newInstance(params);
                        luckyMoneyDialog.show(activity.getSupportFragmentManager());
                        break;
                    case R.id.btn_transfer:
                        // When transfer is not allowed, a dialog shows the model's
                        // canNotTransferReason. Otherwise the transfer screen opens with the
                        // project, product and order ids.
                        if (!orderDetail.canTransfer) {
                            AlertDialogs.showMessageDialog(activity, "提示", orderDetail.canNotTransferReason, "确定", (dialog, which) -> {});
                        } else {
                            // The project and product ids come from projectProductInfo, so without
                            // it the click does nothing.
                            if (null == orderDetail.projectProductInfo) return;
                            Intent intent = new Intent(activity, SubmitTransferActivity.class);
                            intent.putExtra("TAG_PRJ_ID", orderDetail.projectProductInfo.projectId);
                            intent.putExtra("TAG_PROD_G_UID", orderDetail.projectProductInfo.productGuid);
                            intent.putExtra("TAG_ORDER_ID", orderDetail.id);
                            // The payment method id 32 is fixed and passed as it stands.
                            intent.putExtra("TAG_PAY_METHOD_ID", 32);

                            activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                        }
                        break;
                    case R.id.btn_delete_order:
                        // The order is deleted only after the user confirms. On success the row is
                        // removed locally and the list is not reloaded.
                        AlertDialogs.showConfirmCancelDialog(activity, "确认删除订单？", activity.getString(R.string.confirm), (dialog, which) ->
                                OrderApi.getService().deleteOrder(orderDetail.id).subscribe(activity, true, false, new SuccessCallback<BaseModel>() {
                                    @Override
                                    public void onSuccess(BaseModel baseModel) {
                                        // The delete runs asynchronously, so the row may already
                                        // have moved or been recycled. The bounds check stops
                                        // remove from throwing, and NO_POSITION (-1) from
                                        // getAdapterPosition is rejected too.
                                        if (null == adapter || null == adapter.getItems() || getAdapterPosition() == RecyclerView.NO_POSITION || adapter.getItems().size() <= getAdapterPosition())
                                            return;
                                        // The removal goes through the adapter's item list
                                        // directly, and notifyItemRemoved then animates the row
                                        // away.
                                        adapter.getItems().remove(getAdapterPosition());
                                        adapter.notifyItemRemoved(getAdapterPosition());
                                    }
                                }, new ErrorCallback<Throwable>()));
                        break;
                    default:
                        // Any other view, which here is only the row itself, opens the order
                        // details with the order id and order number.
                        Intent intent = new Intent(activity, OrderDetActivity.class);
                        intent.putExtra(IntentHelper.getKeyIdName(), orderDetail.id);
                        intent.putExtra(IntentHelper.getStringIdName(), orderDetail.orderNumber);
                        activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                        break;

                }
            }
        }
    }

}
