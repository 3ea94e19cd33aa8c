/*
 * Shows one search type of transaction records as a paged pull-to-refresh list. newInstance puts
 * the type id into the arguments, and onCreate reads it and builds a shared request map plus one
 * success callback and one error callback. initRecyclerView then wires pull-down and pull-up
 * listeners that send that map to AccountApis. Every response goes through the same success
 * callback. It records the page number the server returned, shows the empty view for an empty
 * first page, and otherwise hands the rows to AdapterDataUtils with that page number.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.TransactionsModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseListFragment;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;

import java.util.HashMap;
import java.util.Map;

public class TradeRecordFragment extends BaseListFragment {
    private TransactionAdapter adapter;
    /**
     * Index of the last page the server returned; onSuccess sets it, pull-down resets it to 0, and
     * load-more requests it plus one.
     */
    private int pageIndex;
    /**
     * One map is reused by every request; it carries the search type and a page size of 20, and
     * each listener overwrites only "pageIndex" before sending it.
     */
    private Map<String, Object> params;
    private SuccessCallback<TransactionsModel> dataCallback;
    private ErrorCallback<Throwable> errorCallback;
    private SwipedRefreshRecyclerView refreshRecyclerView;
    private int searchTypeId;

    public static TradeRecordFragment newInstance(int transactionSearchTypeId) {
        TradeRecordFragment fragment = new TradeRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(IntentHelper.getTypeIdName(), transactionSearchTypeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // -1 is the default when the key is absent, so a missing bundle and a missing id both
            // reach onError2.
            searchTypeId = getArguments().getInt(IntentHelper.getTypeIdName(), -1);
            if(searchTypeId == -1) {
                onError2();
            }
        } else {
            onError2();
        }

        // Runs on both paths, building params and the two callbacks that the listeners in
        // initRecyclerView send with each request.
        initCallbacks();
    }

    @Override
    protected void initRecyclerView(@Nullable SwipedRefreshRecyclerView refreshRecyclerView, @Nullable Bundle savedInstanceState) {
        // Kept in a field because the callbacks built in initCallbacks stop the refresh and switch
        // the empty view through it.
        this.refreshRecyclerView = refreshRecyclerView;
        adapter = new TransactionAdapter(getBaseActivity());
        refreshRecyclerView.setRecyclerViewAdapter(adapter);
        // Adds 8dp of top padding above the first row, converted to pixels for the screen density.
        refreshRecyclerView.getRecyclerView().setPadding(0, DensityUtils.dp2px(8.0F), 0, 0);
        // Draws a half-dp vertical divider between rows in the gray divider color, inset by
        // setMargin(12).
        RecyclerViewLinearDivider divider = new RecyclerViewLinearDivider(getActivity(), LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(0.5F), ContextCompat.getColor(getActivity(), R.color.divider_color_gray_d4));
        divider.setMargin(12);
        refreshRecyclerView.getRecyclerView().addItemDecoration(divider);

        refreshRecyclerView.setPullDownRefreshListener(() -> {
            // The assignment resets the counter and also yields 0, so a refresh always asks for
            // the first page.
            params.put("pageIndex", pageIndex = 0);
            AccountApis.getAccountService().getTransactionList(params)
                    .subscribe(getActivity(), false, dataCallback, errorCallback);
        });

        refreshRecyclerView.setPullUpLoadListener(() -> {
            // Asks for the next page, so the first load-more after a refresh asks for page 1. The
            // counter only advances when a page arrives.
            params.put("pageIndex", pageIndex + 1);
            AccountApis.getAccountService().getTransactionList(params)
                    .subscribe(getActivity(), false, dataCallback, errorCallback);
        });
    }

    private void initCallbacks() {
        params = new HashMap<>();
        params.put("transactionSearchTypeId", searchTypeId);
        params.put("pageSize", 20);
        dataCallback = new SuccessCallback<TransactionsModel>() {
            @Override
            public void onSuccess(TransactionsModel data) {
                // The refresh is stopped before anything else, so the spinner ends whether the
                // page is empty or not.
                refreshRecyclerView.stopRefresh();
                // The counter follows the server's page number instead of counting locally: after
                // a refresh returns page 0, load-more asks for 1, and once page 1 arrives the next
                // load-more asks for 2.
                pageIndex = data.data.pageIndex;
                // Only an empty first page shows the empty view; an empty later page still passes
                // through appendOrReplace, and setMore receives the server's hasNextPage.
                if (data.data.pageIndex == 0 && (data.data.transactions == null || data.data.transactions.isEmpty())) {
                    refreshRecyclerView.showEmptyView();
                } else {
                    refreshRecyclerView.hideFillViews();
                    AdapterDataUtils.appendOrReplace(data.data.transactions, adapter, data.data.pageIndex);
                    refreshRecyclerView.setMore(data.data.hasNextPage);
                }
            }
        };

        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int code) {
                // pageIndex is left untouched, so the next load-more requests the same page that
                // just failed.
                super.onError(throwable, code);
                refreshRecyclerView.stopRefresh();
            }
        };
    }

    /**
     * Binds TransactionsModel.Data.Transaction rows to item_trade_record_layout using a single
     * view type.
     */
    private static class TransactionAdapter extends BaseAdapter<TransactionsModel.Data.Transaction> {

        TransactionAdapter(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TransactionViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_trade_record_layout, parent, false));
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position,
                @NonNull TransactionsModel.Data.Transaction transaction) {
            TransactionViewHolder viewHolder = (TransactionViewHolder) holder;
            // Blank fields clear the text, so a recycled row never keeps the text of an earlier item.
            if (StringUtils.isNotBlank(transaction.memo)) {
                viewHolder.titleView.setText(transaction.memo);
            } else {
                viewHolder.titleView.setText("");
            }

            if (StringUtils.isNotBlank(transaction.createdOn)) {
                viewHolder.dateView.setText(DateUtils.formatDate(transaction.createdOn));
            } else {
                viewHolder.dateView.setText("");
            }
            // The amount is always written, formatted with two decimals by AmountFormatter inside
            // the rmb_price string, so unlike the text fields it has no blank branch.
            viewHolder.priceView.setText(getActivity().getString(R.string.rmb_price,
                    AmountFormatter.formatDecimal(2, transaction.amount)));

            if (StringUtils.isNotBlank(transaction.transactionType)) {
                viewHolder.channelView.setText(transaction.transactionType);
            } else {
                viewHolder.channelView.setText("");
            }
        }

        static class TransactionViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView titleView;
            AppCompatTextView dateView;
            AppCompatTextView priceView;
            AppCompatTextView channelView;

            TransactionViewHolder(View itemView) {
                super(itemView);
                // The title is looked up by the support library's title id while the other three
                // use app ids, so the item layout must declare those exact ids.
                titleView = (AppCompatTextView) itemView.findViewById(android.support.v4.R.id.title);
                dateView = (AppCompatTextView) itemView.findViewById(R.id.date);
                priceView = (AppCompatTextView) itemView.findViewById(R.id.price);
                channelView = (AppCompatTextView) itemView.findViewById(R.id.channel);
            }
        }
    }
}
