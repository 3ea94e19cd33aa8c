/*
 * Shows a paged, pull-to-refresh list of the user's investment projects, where each project row
 * can expand to list its orders and each order row offers sharing, deleting, transfer and detail
 * actions. MgrPrjFragment owns one request map and one page counter shared by the pull-down and
 * pull-up listeners, and both send their results to the same success and error callbacks built in
 * initRequest. InvestProjectAdapter binds project rows and fetches a project's first order page
 * the first time it is expanded. Each expanded row holds a nested OrderDetailAdapter, whose delete
 * action calls back into the outer adapter through the fragment to drop the order and rebind the
 * project row.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.InvestProjectsModel;
import com.fendabex.android.invest.model.InvestProjectsModel.Investment;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.model.OrdersModel;
import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.api.OrderApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.CountEvent;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseListFragment;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.dialog.ShareDialog;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.manager.submit.SubmitTransferActivity;
import com.fendabex.android.invest.ui.manager.detail.MgrPrjDetActivity;
import com.fendabex.android.invest.ui.mine.activity.OrderDetActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理-投资-项目
 */
public class MgrPrjFragment extends BaseListFragment {

    /**
     * 待转让项目
     */
    private boolean showTransferProject = false;
    /**
     * Query sent on every list request; it holds the search type and page size from initRequest,
     * pageIndex is rewritten by the refresh listeners, and refresh may add the transfer flag.
     */
    private Map<String, Object> requestParams;
    /**
     * Read from the fragment arguments; 0 enables the custom empty view, the transfer flag and the
     * CountEvent posts, and -1 means the argument was missing.
     */
    private int searchType;
    private InvestProjectAdapter adapter;
    /**
     * Last page index requested; pull-down resets it to 0, pull-up raises it before the request,
     * and a failed load-more lowers it again.
     */
    private int pageIndex;
    private SwipedRefreshRecyclerView refreshRecyclerView;
    /**
     * Built once in initRequest and shared by both refresh listeners, so first-page and load-more
     * responses take the same path.
     */
    private SuccessCallback<InvestProjectsModel> projectsCallback;
    private ErrorCallback<Throwable> errorCallback;

    /**
     * Stores searchType in the arguments under the IntentHelper type key, which onCreate reads
     * back with -1 as the missing value.
     */
    public static MgrPrjFragment newInstance(int searchType) {
        MgrPrjFragment fragment = new MgrPrjFragment();
        Bundle argument = new Bundle();
        argument.putInt(IntentHelper.getTypeIdName(), searchType);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments at all, searchType keeps its default of 0 and initRequest still runs;
        // only an arguments bundle without the key stops here.
        if (null != getArguments()) {
            searchType = getArguments().getInt(IntentHelper.getTypeIdName(), -1);
            // Returning before initRequest leaves requestParams and both callbacks null.
            if (searchType == -1) {
                ToastUtils.showShort(getString(R.string.load_error));
                return;
            }
        }
        initRequest();
    }

    @Override
    protected void initRecyclerView(@Nullable SwipedRefreshRecyclerView refreshRecyclerView, @Nullable Bundle savedInstanceState) {
        this.refreshRecyclerView = refreshRecyclerView;
        // Adds an 8dp transparent gap between project cards.
        this.refreshRecyclerView.addDivider(DensityUtils.dp2px(8f), ContextCompat.getColor(getContext(), R.color.transparent), true);
        adapter = new InvestProjectAdapter(getBaseActivity(), this);
        this.refreshRecyclerView.setRecyclerViewAdapter(adapter);
        ((SimpleItemAnimator) this.refreshRecyclerView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        EmptyView emptyView = (EmptyView) this.refreshRecyclerView.getEmptyView();
        if (null != emptyView) {
            // Only searchType 0 gets the no-investment image, hint texts and a button that
            // switches to the home screen; other types keep the default empty view.
            if (searchType == 0) {
                emptyView.setHintImg("/empty_no_prj.png");
                emptyView.setHintText(getString(R.string.no_data_for_no_invest));
                emptyView.setSubHintText(getString(R.string.go_to_find_better_prj));
                emptyView.setButton(getString(R.string.go_to_check), view -> IntentHelper.broadcastSwitchHome());
            }
        }

        this.refreshRecyclerView.setPullDownRefreshListener(() -> {
            if (searchType == 0) {
                RxBus.getInstance().post(new CountEvent(18));
            }
            // The assignment inside put both resets the counter and sends page 0, so a pull-down
            // always restarts from the first page.
            requestParams.put("pageIndex", pageIndex = 0);
            AccountApis.getAccountService().getInvestmentProjectList(requestParams)
                    .subscribe(getActivity(), false, projectsCallback, errorCallback);
        });

        this.refreshRecyclerView.setPullUpLoadListener(() -> {
            if (searchType == 0) {
                RxBus.getInstance().post(new CountEvent(18));
            }
            // Pre-increment sends the next page; for example, after pages 0 and 1 are shown this
            // requests 2, and if that fails the error callback brings the counter back to 1 so the
            // next pull-up asks for 2 again.
            requestParams.put("pageIndex", ++pageIndex);
            AccountApis.getAccountService().getInvestmentProjectList(requestParams)
                    .subscribe(getActivity(), false, projectsCallback, errorCallback);
        });
    }

    /**
     * Fills the fixed query keys and builds the two callbacks; the callbacks read
     * refreshRecyclerView and adapter when they run, so responses are handled only after
     * initRecyclerView has set those fields.
     */
    private void initRequest() {
        requestParams = new ArrayMap<>();
        requestParams.put("investmentProjectSearchTypeId", searchType);
        requestParams.put("pageSize", 10);

        projectsCallback = new SuccessCallback<InvestProjectsModel>() {
            @Override
            public void onSuccess(InvestProjectsModel model) {
                refreshRecyclerView.stopRefresh();

                // Uses the page index echoed by the server, so only an empty first page shows the
                // empty view; an empty later page goes through the append branch and updates the
                // more-flag.
                if (model.data.pageIndex == 0
                        && (null == model.data.investments || model.data.investments.isEmpty())) {
                    refreshRecyclerView.showEmptyView();
                } else {
                    refreshRecyclerView.hideFillViews();
                    // Hands the rows and the server's page index to AdapterDataUtils, then lets
                    // hasNextPage decide whether pull-up loading stays on.
                    AdapterDataUtils.appendOrReplace(model.data.investments, adapter, model.data.pageIndex);
                    refreshRecyclerView.setMore(model.data.hasNextPage);
                }

                // For searchType 0 a CountEvent(18) is posted before each request and a
                // CountEvent(36) after each response, on success and on error alike.
                if (searchType == 0) {
                    RxBus.getInstance().post(new CountEvent(36));
                }
            }
        };

        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable e, int code) {
                super.onError(e, code);
                refreshRecyclerView.stopRefresh();
                // Only a failed first page shows the empty view. A failed load-more keeps the
                // listed rows and steps pageIndex back.
                if (pageIndex == 0) refreshRecyclerView.showEmptyView();
                else pageIndex--;

                if (searchType == 0) {
                    RxBus.getInstance().post(new CountEvent(36));
                }
            }
        };
    }

    /**
     * Only stores the flag; it reaches the request map on the next refresh call.
     */
    public void setShowTransferProject(boolean showTransferProject) {
        this.showTransferProject = showTransferProject;
    }

    @Override
    public void refresh() {
        // The flag is sent only for searchType 0, and once put it stays in the shared map for
        // later load-more requests too.
        if (searchType == 0) {
            requestParams.put("isShowTransferProject", showTransferProject);
        }
        super.refresh();
    }

    /**
     * Setting the flag before refresh guarantees the reload carries the new value.
     */
    public void reloadWithTransfer(boolean showTransferProject) {
        setShowTransferProject(showTransferProject);
        refresh();
    }

    /**
     * Binds one card per investment, and holds the fragment so nested order rows can reach it.
     */
    private static class InvestProjectAdapter extends BaseAdapter<Investment> {

        MgrPrjFragment fragment;

        InvestProjectAdapter(BaseActivity activity, @NonNull MgrPrjFragment fragment) {
            super(activity);
            this.fragment = fragment;
        }

        /**
         * Scans for the first investment whose project id matches, removes the order at
         * orderAdapterPosition from its order list, lowers the order count and rebinds that card;
         * it stops after the first project match even when the position is out of range.
         */
        void removeOrder(int orderAdapterPosition, int projectId) {
            if (null == getItems()) {
                return;
            }
            for (int i = 0; i < getItems().size(); i++) {
                Investment investment = getItems().get(i);
                if (null == investment || null == investment.investmentProjectInfo
                        || investment.investmentProjectInfo.projectId != projectId) {
                    continue;
                }
                if (null != investment.orderDets && orderAdapterPosition >= 0
                        && investment.orderDets.size() > orderAdapterPosition) {
                    investment.orderDets.remove(orderAdapterPosition);
                    // Clamps the count at zero; for example a count of 0 would drop to -1 and is
                    // reset to 0, while 3 simply becomes 2.
                    if (--investment.investmentProjectInfo.orderCount < 0) {
                        investment.investmentProjectInfo.orderCount = 0;
                    }
                    // Rebinding the card runs bindItem again, which hands the shortened order list
                    // to the nested adapter and refreshes it.
                    notifyItemChanged(i);
                }
                return;
            }
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull Investment investment) {
            // Rows without project info return before any view is touched or holder.investment is
            // set.
            if (null == investment.investmentProjectInfo) return;
            InvestProjectViewHolder holder = (InvestProjectViewHolder) viewHolder;
            if (null != investment.investmentProjectInfo.projectFinancier) {
                ImageLoader.load(holder.publisherAvatar, investment.investmentProjectInfo.projectFinancier.financierAvatarUrl);
                if (StringUtils.isNotBlank(investment.investmentProjectInfo.projectFinancier.financierName)) {
                    holder.publisher.setText(investment.investmentProjectInfo.projectFinancier.financierName);
                } else {
                    holder.publisher.setText("");
                }
            } else {
                // Clears the avatar and publisher so a recycled holder does not keep the previous
                // project's publisher.
                holder.publisherAvatar.setImageURI((Uri) null);
                holder.publisher.setText("");
            }

            if (StringUtils.isNotBlank(investment.investmentProjectInfo.statusInfo)) {
                // The checks run in this order with contains, so the first matching status text
                // decides the dot colour; any status matching none of the four gets the grey
                // colours.
                if (investment.investmentProjectInfo.statusInfo.contains(getString(R.string.financing))) {
                    holder.dot.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_blue));
                    holder.status.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_color_gray_4a));
                } else if (investment.investmentProjectInfo.statusInfo.contains(getString(R.string.profiting))) {
                    holder.dot.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow_hint_color));
                    holder.status.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_color_gray_4a));
                } else if (investment.investmentProjectInfo.statusInfo.contains(getString(R.string.ended))) {
                    holder.dot.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_hint_color_gray_9b));
                    holder.status.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_hint_color_gray_9b));
                } else if (investment.investmentProjectInfo.statusInfo.contains(getString(R.string.pre_selling))) {
                    holder.dot.setTextColor(ContextCompat.getColor(getActivity(), R.color.progress_blue));
                    holder.status.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_color_gray_4a));
                } else {
                    holder.dot.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_hint_color_gray_9b));
                    holder.status.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_hint_color_gray_9b));
                }
                holder.status.setText(investment.investmentProjectInfo.statusInfo);
            } else {
                holder.status.setText("");
            }
            // Status 50 without a loan shows the bank-processing text; otherwise the
            // remaining-time text wins over the start and end dates when it is not blank.
            if (investment.investmentProjectInfo.projectStatusId == 50
                    && !investment.investmentProjectInfo.isLoaned) {
                holder.date.setText(getString(R.string.after_bank_dealing_to_get_profit));
            } else {
                if (StringUtils.isNotBlank(investment.investmentProjectInfo.remainingTimeText)) {
                    holder.date.setText(getString(R.string.wf_last_time, investment.investmentProjectInfo.remainingTimeText));
                } else {
                    holder.date.setText(StringUtils.emptyIfBlank(investment.investmentProjectInfo.startAndEndDate));
                }
            }

            holder.orderCount.setText(getString(R.string.wf_count_of_orders, investment.investmentProjectInfo.orderCount));

            if (StringUtils.isNotBlank(investment.investmentProjectInfo.projectName)) {
                holder.prjName.setText(investment.investmentProjectInfo.projectName);
            } else {
                holder.prjName.setText("");
            }
            ImageLoader.load(holder.prjPic, investment.investmentProjectInfo.imageUrl);
            // Both amounts are formatted to two decimals and inserted into HTML string resources,
            // then parsed by HtmlUtils for display.
            holder.actuallyPaidAmount.setText(HtmlUtils.fromHtml(getString(R.string.wfd_actually_paid_amount,
                    AmountFormatter.formatDecimal(2, investment.investmentProjectInfo.totalRealPayAmount))));
            holder.recovered.setText(HtmlUtils.fromHtml(getString(R.string.wfd_recovered,
                    AmountFormatter.formatDecimal(2, investment.investmentProjectInfo.totalAlreadyRepaymentAmount))));

            holder.expectedToGet.setText(AmountFormatter.formatWithTips(investment.investmentProjectInfo.totalWaitRepaymentAmountStr, investment.investmentProjectInfo.projectIncomTypeTips));

            // The arrow is rotated to 270 degrees when expanded and 90 degrees when collapsed; the
            // order section is shown only when expanded and the order list is non-empty.
            if (investment.isExpanded) {
                holder.arrowIcon.setRotation(270f);
                if (null != investment.orderDets && !investment.orderDets.isEmpty()) {
                    // The nested adapter is created once per holder and reused on later binds,
                    // with its items swapped to this project's orders and a full refresh.
                    if (null == holder.orderRecyclerView.getAdapter()) {
                        OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(getActivity(), fragment);
                        orderDetailAdapter.setItems(investment.orderDets);
                        holder.orderRecyclerView.setAdapter(orderDetailAdapter);
                    } else {
                        OrderDetailAdapter orderDetailAdapter = (OrderDetailAdapter) holder.orderRecyclerView.getAdapter();
                        orderDetailAdapter.setItems(investment.orderDets);
                        orderDetailAdapter.notifyDataSetChanged();
                    }
                    // The load-more view carries the project id as its tag, which the click
                    // handler parses back into an int.
                    holder.loadMore.setTag(investment.investmentProjectInfo.projectId);
                    ((View) holder.orderRecyclerView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) holder.orderRecyclerView.getParent()).setVisibility(View.GONE);
                }
            } else {
                holder.arrowIcon.setRotation(90f);
                ((View) holder.orderRecyclerView.getParent()).setVisibility(View.GONE);
            }

            // The lucky-money icon needs both canShare and hasRemainingRedPacket.
            if (investment.investmentProjectInfo.canShare && investment.investmentProjectInfo.hasRemainingRedPacket) {
                holder.luckyMoneyIcon.setVisibility(View.VISIBLE);
            } else {
                holder.luckyMoneyIcon.setVisibility(View.GONE);
            }
            // Set last so clicks on this holder act on the investment just bound.
            holder.investment = investment;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_mgr_prj_layout, parent, false);
            return new InvestProjectViewHolder(view, getActivity(), this);
        }

        /**
         * One listener serves the load-more view, the expand button and the whole card, and
         * dispatches on the clicked view id.
         */
        static class InvestProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            Investment investment;
            Intent intent;
            BaseActivity activity;
            InvestProjectAdapter adapter;
            SimpleDraweeView publisherAvatar;
            TextView publisher;
            TextView date;
            TextView dot;
            TextView prjName;
            SimpleDraweeView prjPic;
            TextView status;
            TextView actuallyPaidAmount;
            TextView recovered;
            TextView expectedToGet;
            ImageView luckyMoneyIcon;
            TextView orderCount;
            ImageView arrowIcon;
            View btnExpandDetail;
            RecyclerView orderRecyclerView;
            View loadMore;

            InvestProjectViewHolder(View itemView, BaseActivity activity, InvestProjectAdapter adapter) {
                super(itemView);
                this.activity = activity;
                this.adapter = adapter;
                publisherAvatar = itemView.findViewById(R.id.publisher_avatar);
                publisher = itemView.findViewById(R.id.publisher);
                date = itemView.findViewById(R.id.date);
                dot = itemView.findViewById(R.id.dot);
                prjName = itemView.findViewById(R.id.prj_name);
                prjPic = itemView.findViewById(R.id.prj_pic);
                status = itemView.findViewById(R.id.status);
                actuallyPaidAmount = itemView.findViewById(R.id.actually_paid_amount);
                recovered = itemView.findViewById(R.id.recovered);
                expectedToGet = itemView.findViewById(R.id.expected_to_get);
                luckyMoneyIcon = itemView.findViewById(R.id.ic_lucky_money);
                orderCount = itemView.findViewById(R.id.order_count);
                arrowIcon = itemView.findViewById(R.id.ic_arrow);
                btnExpandDetail = itemView.findViewById(R.id.btn_expand_det);
                orderRecyclerView = itemView.findViewById(R.id.order_recycler_view);
                orderRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                orderRecyclerView.setHasFixedSize(true);
                orderRecyclerView.addItemDecoration(new RecyclerViewLinearDivider(activity, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(0.5f), ContextCompat.getColor(activity, R.color.gray_ee), DensityUtils.dp2px(1f)));
                loadMore = itemView.findViewById(R.id.load_more);
                loadMore.setOnClickListener(this);
                itemView.setOnClickListener(this);
                btnExpandDetail.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Clicks before the first bind, when investment is still null, do nothing.
                if (null == activity || null == investment) return;
                switch (v.getId()) {
                    case R.id.load_more:
                        intent = new Intent(activity, CommonFragmentActivity.class);
                        // Opens the shared fragment host with page 400 and the project id read
                        // from the view tag.
                        intent.putExtra("page_name", 400);
                        intent.putExtra(IntentHelper.getKeyIdName(), Integer.parseInt(v.getTag().toString()));
                        activity.startActivityWithTransition(BaseActivity.TransitionType.FADE, intent);
                        break;
                    case R.id.btn_expand_det:
                        // The flag is flipped before any fetch, so the rebind after a first fetch
                        // already draws the card expanded.
                        investment.isExpanded = !investment.isExpanded;
                        // A non-null order list, even an empty one, means orders were fetched
                        // before, so only a rebind is needed; only a null list triggers the
                        // network request.
                        if (null != investment.orderDets) {
                            adapter.notifyItemChanged(getAdapterPosition());
                        } else {
                            // The clicked investment is captured so the response is stored on it
                            // even if this holder is rebound to another row before the reply
                            // arrives.
                            final Investment target = investment;
                            Map<String, Object> requestMap = new HashMap<>();
                            requestMap.put("projectId", investment.investmentProjectInfo.projectId);
                            // Requests the first page of ten orders for this project with
                            // order-state search type 0.
                            requestMap.put("orderStateSearchTypeId", 0);
                            requestMap.put("pageSize", 10);
                            requestMap.put("pageIndex", 0);

                            OrderApi.getService().getOrders(requestMap)
                                    .subscribe(activity, new SuccessCallback<OrdersModel>() {
                                        @Override
                                        public void onSuccess(OrdersModel model) {
                                            target.orderDets = model.data.orders;
                                            // The load-more view's visibility is set only here,
                                            // from hasNextPage of the first order page.
                                            loadMore.setVisibility(model.data.hasNextPage? View.VISIBLE : View.GONE);
                                            loadMore.setTag(target.investmentProjectInfo.projectId);
                                            adapter.notifyItemChanged(getAdapterPosition());
                                        }
                                    });
                        }
                        break;
                    default:
                        // The card itself opens the project detail screen when isShowDetail is
                        // true; otherwise a dialog shows the server's reason text.
                        if (investment.investmentProjectInfo.isShowDetail) {
                            intent = new Intent(activity, MgrPrjDetActivity.class);
                            intent.putExtra(IntentHelper.getKeyIdName(), investment.investmentProjectInfo.id);
                            activity.startActivityWithTransition(BaseActivity.TransitionType.FADE, intent);
                        } else {
                            AlertDialogs.showMessageDialog(activity, "提示", investment.investmentProjectInfo.unableDisplayHint, "我知道了", null);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Binds the order rows inside an expanded project card, and holds the fragment so a deleted
     * order can be removed from the outer adapter.
     */
    private static class OrderDetailAdapter extends BaseAdapter<OrderDetailModel> {

        MgrPrjFragment fragment;

        OrderDetailAdapter(BaseActivity activity, @NonNull MgrPrjFragment fragment) {
            super(activity);
            this.fragment = fragment;
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull OrderDetailModel orderDetail) {
            OrderDetailViewHolder holder = (OrderDetailViewHolder) viewHolder;
            holder.rate.setText(AmountFormatter.formatWithTips(orderDetail.orderAnnualizedReturnStr,
                    orderDetail.projectIncomTypeTips));
            holder.payValue.setText(getString(R.string.wf_actual_pay, AmountFormatter.formatDecimal(2, orderDetail.totalRealPayAmount)));
            holder.status.setText(StringUtils.emptyIfBlank(orderDetail.frontOrderStatus));
            // Sending a lucky money needs both canShare and hasRemainingRedPacket; otherwise the
            // button stays visible but disabled.
            if (orderDetail.canShare && orderDetail.hasRemainingRedPacket) {
                holder.btnSendLuckyMoney.setEnabled(true);
            } else {
                holder.btnSendLuckyMoney.setEnabled(false);
            }

            // The delete button and the options section are shown in turn, never together: a
            // deletable order hides its other options.
            if (orderDetail.canDeleteOrder) {
                holder.btnDeleteOrder.setVisibility(View.VISIBLE);
                holder.optionsSection.setVisibility(View.GONE);
            } else {
                holder.btnDeleteOrder.setVisibility(View.GONE);
                holder.optionsSection.setVisibility(View.VISIBLE);
            }
            if (null != orderDetail.projectProductInfo) {
                holder.productName.setText(StringUtils.emptyIfBlank(orderDetail.projectProductInfo.productName));
                // Status 20 or 40 without a loan shows the after-success text, status 50 without a
                // loan shows the bank-processing text, and every other case joins the start and
                // end dates with "-".
                if ((orderDetail.projectProductInfo.projectStatusId == 20
                        || orderDetail.projectProductInfo.projectStatusId == 40)
                        && !orderDetail.projectProductInfo.isLoaned) {
                    holder.date.setText(getString(R.string.after_prj_suc_to_get_profit));
                } else if (orderDetail.projectProductInfo.projectStatusId == 50
                        && !orderDetail.projectProductInfo.isLoaned) {
                    holder.date.setText(getString(R.string.after_bank_dealing_to_get_profit));
                } else
                    holder.date.setText(AmountFormatter.format(orderDetail.orderStartDate + "-"
                            + orderDetail.orderEndDate));
            } else {
                holder.productName.setText("");
                holder.date.setText("");
            }
            holder.orderDetail = orderDetail;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_mgr_prj_product, parent, false);
            return new OrderDetailViewHolder(view, fragment);
        }

        static class OrderDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            BaseActivity activity;
            AppCompatTextView productName;
            AppCompatTextView rate;
            AppCompatTextView payValue;
            AppCompatTextView date;
            AppCompatTextView btnSendLuckyMoney;
            AppCompatTextView btnTransfer;
            AppCompatTextView status;
            View optionsSection;
            View btnDeleteOrder;
            OrderDetailModel orderDetail;
            MgrPrjFragment fragment;

            OrderDetailViewHolder(View itemView, @NonNull MgrPrjFragment fragment) {
                super(itemView);
                this.fragment = fragment;
                // The cast requires the row to be inflated with a BaseActivity context.
                activity = (BaseActivity) itemView.getContext();
                productName = itemView.findViewById(R.id.product_name);
                rate = itemView.findViewById(R.id.rate);
                payValue = itemView.findViewById(R.id.pay_value);
                date = itemView.findViewById(R.id.date);
                btnSendLuckyMoney = itemView.findViewById(R.id.btn_send_lucky_money);
                btnTransfer = itemView.findViewById(R.id.btn_transfer);
                status = itemView.findViewById(R.id.status);
                optionsSection = itemView.findViewById(R.id.options_section);
                btnDeleteOrder = itemView.findViewById(R.id.btn_delete_order);
                btnSendLuckyMoney.setOnClickListener(this);
                btnTransfer.setOnClickListener(this);
                btnDeleteOrder.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Clicks before the first bind, when orderDetail is still null, do nothing.
                if (null == activity || null == orderDetail) return;
                switch (v.getId()) {
                    case R.id.btn_send_lucky_money:
                        Map<String, Object> requestMap = new HashMap<>();
                        // The share dialog gets only the order id in its request map.
                        requestMap.put("orderId", orderDetail.id);
                        ShareDialog.newInstance(requestMap).show(activity.getSupportFragmentManager());
                        break;
                    case R.id.btn_delete_order:
                        // Deletion runs only after the user confirms, and only a successful
                        // response removes the row.
                        AlertDialogs.showConfirmCancelDialog(activity, "确认删除订单？", activity.getString(R.string.confirm), (dia, wht) -> {
                            OrderApi.getService().deleteOrder(orderDetail.id)
                                    .subscribe(activity, true, false, new SuccessCallback<BaseModel>() {
                                        @Override
                                        public void onSuccess(BaseModel model) {
                                            if (null != fragment && null != fragment.adapter
                                                    && null != orderDetail && null != orderDetail.projectProductInfo) {
                                                // This row's position in the order list is used as
                                                // the index into the matching project's orderDets,
                                                // and the project id picks which card to update.
                                                fragment.adapter.removeOrder(getAdapterPosition(), orderDetail.projectProductInfo.projectId);
                                            }
                                        }
                                    }, new ErrorCallback<Throwable>());
                        });
                        break;
                    case R.id.btn_transfer:
                        // A non-transferable order shows its reason and stops before any screen is
                        // opened.
                        if (!orderDetail.canTransfer) {
                            AlertDialogs.showMessageDialog(activity, "提示", orderDetail.canNotTransferReason, "确定", (dialog, which) -> {
                            });
                            return;
                        }
                        // The transfer screen needs the project id and product GUID, so an order
                        // without product info is ignored.
                        if (null == orderDetail.projectProductInfo) {
                            return;
                        }
                        Intent intent = new Intent(activity, SubmitTransferActivity.class);
                        intent.putExtra("TAG_PRJ_ID", orderDetail.projectProductInfo.projectId);
                        intent.putExtra("TAG_PROD_G_UID", orderDetail.projectProductInfo.productGuid);
                        intent.putExtra("TAG_ORDER_ID", orderDetail.id);
                        // Passes payment method id 32 together with the project, product and order
                        // ids to the transfer screen.
                        intent.putExtra("TAG_PAY_METHOD_ID", 32);
                        activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                        break;
                    default:
                        // The intent variable declared in the transfer case is in scope for the
                        // whole switch, so the row tap reuses it to open the order detail with the
                        // order's id and number.
                        intent = new Intent(activity, OrderDetActivity.class);
                        intent.putExtra(IntentHelper.getKeyIdName(), orderDetail.id);
                        intent.putExtra(IntentHelper.getStringIdName(), orderDetail.orderNumber);
                        activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                        break;
                }
            }
        }
    }
}
