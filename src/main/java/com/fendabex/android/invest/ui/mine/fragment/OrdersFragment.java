/*
 * Lists orders of one order type and one state, page by page, with pull-down refresh and pull-up
 * loading, and lets each row open the order's detail screen or delete the order after
 * confirmation. newInstance stores both ids in the arguments, and onCreate reads them back. Only
 * when both ids are present does onCreate build the shared request parameters and the two
 * callbacks. The refresh and load-more listeners write a page index into that shared parameter map
 * and send the same request, and the success callback records the page the server returned and
 * updates the list. OrderAdapter binds each OrderDetailModel to a row, and its view holder keeps
 * the bound order for the click handlers.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.model.OrdersModel;
import com.fendabex.android.invest.api.OrderApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseListFragment;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.refresh.PullDownRefreshListener;
import com.fendabex.android.invest.ui.common.widget.refresh.PullUpLoadListener;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.mine.activity.OrderDetActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

import java.util.Map;

/**
 * 我的订单列表
 */
public class OrdersFragment extends BaseListFragment {

    /* 订单类型 */
    private int orderType;

    /* 订单阶段类型 */
    private int orderStateType;

    /* 当前页 */
    private int pageIndex;

    private OrderAdapter adapter;
    private SwipedRefreshRecyclerView listView;

    /**
     * One map is shared by every request. It holds the filters and page size set in initRequest
     * plus the pageIndex each listener writes before sending, so it is changed in place rather
     * than rebuilt.
     */
    private Map<String, Object> requestParams;
    /**
     * Both callbacks are created once in initRequest and reused for refresh and for load-more.
     */
    private SuccessCallback<OrdersModel> dataCallback;
    private ErrorCallback<Throwable> errorCallback;

    public static OrdersFragment newInstance(int orderType, int orderStateType) {
        OrdersFragment f = new OrdersFragment();

        Bundle args = new Bundle();
        // The order type goes under the type-id key and the state under the data-id key; onCreate
        // reads them back from the same keys.
        args.putInt(IntentHelper.getTypeIdName(), orderType);
        args.putInt(IntentHelper.getDataIdName(), orderStateType);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments and a value of -1, the default for an absent key, are treated alike.
        // The checks run left to right, so orderStateType is read only once orderType is valid. On
        // failure only a toast is shown and initRequest does not run.
        if (getArguments() == null || (orderType = getArguments().getInt(IntentHelper.getTypeIdName(), -1)) == -1
                || (orderStateType = getArguments().getInt(IntentHelper.getDataIdName(), -1)) == -1) {
            ToastUtils.showShort(getString(R.string.load_error));
            return;
        }
        initRequest();
    }

    @Override
    protected void initRecyclerView(@Nullable SwipedRefreshRecyclerView listView, @Nullable Bundle savedInstanceState) {

        this.listView = listView;
        // An 8dp transparent divider spaces the rows apart.
        this.listView.addDivider(DensityUtils.dp2px(8f), ContextCompat.getColor(getContext(), R.color.transparent), true);
        // The adapter is also kept in a field because the success callback writes rows into it.
        this.listView.setRecyclerViewAdapter(adapter = new OrderAdapter(getBaseActivity()));

        // 设置无数据视图
        EmptyView emptyView = (EmptyView) this.listView.getEmptyView();
        if (emptyView != null) {
            emptyView.setHintImg("/empty_no_orders.png");
            emptyView.setHintText(getString(R.string.no_data_for_no_orders));
            emptyView.setSubHintText(getString(R.string.check_for_more_prj));
            // The empty view's button only calls IntentHelper.broadcastSwitchHome; this fragment
            // does not navigate by itself.
            emptyView.setButton(getString(R.string.go_to_check), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.broadcastSwitchHome();
                }
            });
        }

        this.listView.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets both the local and the requested page index to 0 before sending,
                // so the reply's page 0 marks a first page in the success callback.
                OrdersFragment.this.requestParams.put("pageIndex", pageIndex = 0);
                OrderApi.getService().getOrders(OrdersFragment.this.requestParams).subscribe(OrdersFragment.this.getActivity(), false, OrdersFragment.this.dataCallback, OrdersFragment.this.errorCallback);
            }
        });

        this.listView.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested without moving pageIndex; it only advances when the
                // reply arrives, so a failed load-more asks for the same page again.
                OrdersFragment.this.requestParams.put("pageIndex", pageIndex + 1);
                OrderApi.getService().getOrders(OrdersFragment.this.requestParams).subscribe(OrdersFragment.this.getActivity(), false, OrdersFragment.this.dataCallback, OrdersFragment.this.errorCallback);
            }
        });
    }

    private void initRequest() {
        requestParams = new ArrayMap<>();
        requestParams.put("orderTypeId", orderType);
        requestParams.put("orderStateSearchTypeId", orderStateType);
        // The filters and page size never change after this point; the listeners write only
        // pageIndex later.
        requestParams.put("pageSize", 20);

        dataCallback = new SuccessCallback<OrdersModel>() {
            @Override
            public void onSuccess(OrdersModel model) {
                OrdersFragment.this.listView.stopRefresh();
                // pageIndex follows the page number the server reports, not the one requested, so
                // the next load-more asks for that page plus one. Example: a reply with pageIndex
                // 2 makes the next pull-up request page 3.
                pageIndex = model.data.pageIndex;
                // The empty view appears only for an empty first page. An empty later page goes
                // through the else branch, which keeps the rows already shown and updates the more
                // flag.
                if (model.data.pageIndex == 0 && (model.data.orders == null || model.data.orders.isEmpty())) {
                    OrdersFragment.this.listView.showEmptyView();
                } else {
                    OrdersFragment.this.listView.hideFillViews();
                    // The rows, the adapter and the reply's page index are all handed to
                    // AdapterDataUtils.appendOrReplace.
                    AdapterDataUtils.appendOrReplace(model.data.orders, OrdersFragment.this.adapter, model.data.pageIndex);
                    // Whether pull-up loading continues comes from the reply's hasNextPage flag.
                    OrdersFragment.this.listView.setMore(model.data.hasNextPage);
                }
            }
        };

        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable error, int order) {
                // The base onError runs first, then the refresh indicator stops. pageIndex is left
                // unchanged, so the next attempt requests the same page.
                super.onError(error, order);
                OrdersFragment.this.listView.stopRefresh();
            }
        };
    }

    private static class OrderAdapter extends BaseAdapter<OrderDetailModel> {

        /**
         * Both colours are resolved once per adapter from the application context, so binding a
         * row does not look them up again.
         */
        private final int primaryTextColor = ContextCompat.getColor(MiApplication.getInstance(), R.color.primary_text_color_gray_4a);
        private final int alertColor = ContextCompat.getColor(MiApplication.getInstance(), R.color.red_alert);

        OrderAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_layout, parent, false), getActivity(), this);
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull OrderDetailModel data) {
            OrderViewHolder vh = (OrderViewHolder) holder;

            // The image, project name and product name are set only when projectProductInfo is
            // present; blank names become empty text.
            if (data.projectProductInfo != null) {
                ImageLoader.load(vh.picView, data.projectProductInfo.smallImageUrl);

                if (StringUtils.isNotBlank(data.projectProductInfo.projectName)) {
                    vh.prjNameView.setText(data.projectProductInfo.projectName);
                } else {
                    vh.prjNameView.setText("");
                }

                if (StringUtils.isNotBlank(data.projectProductInfo.productName)) {
                    vh.productView.setText(data.projectProductInfo.productName);
                } else {
                    vh.productView.setText("");
                }
            }

            // 订单类型
            if (data.isCustomerSelfOrder) {
                vh.typeView.setText(getActivity().getString(R.string.transfer_repay));
            } else if (data.orderTypeId == 0) {
                // 普通标
                if (StringUtils.isNotBlank(data.orderTypeText)) {
                    vh.typeView.setText(data.orderTypeText);
                } else {
                    vh.typeView.setText(getActivity().getString(R.string.normal_order));
                }
            } else if (data.orderTypeId == 1) {
                // 转让标
                if (StringUtils.isNotBlank(data.orderTypeText)) {
                    vh.typeView.setText(data.orderTypeText);
                } else {
                    vh.typeView.setText(getActivity().getString(R.string.transfer_order));
                }
            }

            // 状态颜色：可重新支付时标红
            if (data.canRePostProcessPayment) {
                vh.periodView.setTextColor(alertColor);
            } else {
                vh.periodView.setTextColor(primaryTextColor);
            }

            // 是否显示删除按钮
            if (data.canDeleteOrder) {
                vh.deleteButton.setVisibility(View.VISIBLE);
            } else {
                vh.deleteButton.setVisibility(View.GONE);
            }

            // 状态
            if (StringUtils.isNotBlank(data.frontOrderStatus)) {
                // A blank value clears the text, so a recycled holder does not keep the last
                // order's text; the same applies to the project and product names.
                vh.periodView.setText(data.frontOrderStatus);
            } else {
                vh.periodView.setText("");
            }

            // The text is ¥, then the unit price formatted by formatDecimal with 2 as the digit
            // count, then a U+00D7 multiplication sign followed by a U+FE0F variation selector,
            // then the item count and the 份 unit.
            vh.expectedReturnView.setText("¥" + AmountFormatter.formatDecimal(2, data.orderItemUnitPrice) + "\u00d7\ufe0f"
                    + data.orderItemCount + "份");

            vh.totalView.setText(AmountFormatter.formatDecimal(2, data.orderTotal));
            vh.orderNumView.setText(StringUtils.emptyIfBlank(data.orderNumber));

            // The holder keeps the bound order, and both click paths read it, so it must be set on
            // every bind.
            vh.order = data;
        }

        /**
         * Handles clicks on the whole row and on its delete button through one listener, telling
         * them apart by view id.
         */
        static class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            BaseActivity activity;
            OrderAdapter adapter;
            OrderDetailModel order;

            TextView typeView;  // 订单类型
            TextView periodView;

            SimpleDraweeView picView;   // 项目图片
            TextView prjNameView;   // 项目名称
            TextView productView;   // 产品标题

            TextView expectedReturnView;    // 单价×份数
            TextView statusPointView;

            TextView totalView; // 合计金额

            // 标签区
            TextView tagView;

            TextView orderNumView;  // 订单编号

            View deleteButton;



            /**
             * The holder keeps the activity for starting screens and dialogs, and the adapter so
             * that a deleted row can be removed from it.
             */
            OrderViewHolder(View itemView, BaseActivity activity, OrderAdapter adapter) {
                super(itemView);
                this.activity = activity;
                this.adapter = adapter;

                typeView = itemView.findViewById(R.id.prj_type);
                periodView = itemView.findViewById(R.id.remaining_period);
                picView = itemView.findViewById(R.id.prj_pic);
                prjNameView = itemView.findViewById(R.id.prj_name);
                productView = itemView.findViewById(R.id.product);
                expectedReturnView = itemView.findViewById(R.id.expected_return);
                statusPointView = itemView.findViewById(R.id.status_point);
                totalView = itemView.findViewById(R.id.total);
                tagView = itemView.findViewById(R.id.tag_1);
                orderNumView = itemView.findViewById(R.id.order_num);
                deleteButton = itemView.findViewById(R.id.btn_delete_order);

                itemView.setOnClickListener(this);
                deleteButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // 跳转至订单详情
                if (v.getId() != R.id.btn_delete_order) {
                    if (activity == null || order == null) {
                        return;
                    }

                    Intent orderDetailIntent = new Intent(activity, OrderDetActivity.class);
                    orderDetailIntent.putExtra(IntentHelper.getKeyIdName(), order.id);

                    orderDetailIntent.putExtra(IntentHelper.getStringIdName(), order.orderNumber);

                    activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, orderDetailIntent);
                } else {
                    if (activity == null) {
                        return;
                    }
                    // Deletion asks for confirmation first. Only the 是 button sends the delete
                    // request, and 否 just dismisses the dialog.
                    AlertDialogs.showCustomButtonDialog(activity, "该删除操作不可恢复，是否继续",
                            "是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final int position = getAdapterPosition();
                                    // The order id is read from the holder's order field at the
                                    // moment the user confirms. Only a successful reply shows the
                                    // toast and removes the row, and no error callback is passed
                                    // here.
                                    OrderApi.getService().deleteOrder(order.id)
                                            .subscribe(activity, new SuccessCallback<BaseModel>() {
                                                @Override
                                                public void onSuccess(BaseModel model) {
                                                    ToastUtils.showShort(activity.getString(R.string.delete_suc));
                                                    // The row is removed by the adapter position taken
                                                    // when the delete was confirmed, because the holder
                                                    // may be recycled for another row while the request
                                                    // is running.
                                                    adapter.removeItem(position);
                                                }
                                            });
                                }
                            }, "否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                }
            }
        }
    }
}
