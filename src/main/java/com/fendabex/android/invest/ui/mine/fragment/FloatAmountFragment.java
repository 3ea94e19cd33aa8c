/*
 * Pages through the user's floating-investment records, ten at a time, in a pull-to-refresh list
 * with a fixed hint bar above it. onCreate builds the shared request params and both callbacks.
 * initRecyclerView connects pull-down, which asks for page 0, and pull-up, which asks for the next
 * page, to the same account-service call. On success the page index returned by the server is
 * stored, and then either the empty view is shown or the rows are passed to AdapterDataUtils.
 * onViewCreated moves the list down and adds the hint bar. onResume reloads whenever the fragment
 * is visible to the user.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.FloatInvestmentModel;
import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseListFragment;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.DensityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 浮动资产
 */
public class FloatAmountFragment extends BaseListFragment {

    private FloatAmountAdapter adapter;
    /**
     * Shared, mutable query map. pageSize is set once, and pageIndex is overwritten before every
     * request.
     */
    private Map<String, Object> params;

    /**
     * Zero-based. Pull-down resets it to 0. Pull-up asks for the page after it, and each success
     * sets it to the page the server returned.
     */
    private int pageIndex = 0;


    /**
     * Built in onCreate, before initRecyclerView registers the listeners that pass them to
     * subscribe.
     */
    private SuccessCallback<FloatInvestmentModel> dataCallback;
    private ErrorCallback<Throwable> errorCallback;
    /**
     * Set in initRecyclerView. The callbacks and onViewCreated all depend on it, so they must run
     * after it.
     */
    private SwipedRefreshRecyclerView refreshView;

    public static FloatAmountFragment newInstance(){
        FloatAmountFragment f = new FloatAmountFragment();
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCallbacks();
    }

    @Override
    protected void initRecyclerView(@NonNull final SwipedRefreshRecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        refreshView = recyclerView;
        refreshView.addDivider(DensityUtils.dp2px(1.0F), getColorCompat(R.color.gray_ee),false);
        recyclerView.setPullDownRefreshListener(() -> {
            // The assignment inside put resets the field and sends page 0 in one step.
            params.put("pageIndex", pageIndex = 0);
            AccountApis.getAccountService().getCustomerFloatInvestment(params).subscribe(getBaseActivity(), false, dataCallback, errorCallback);
        });

        recyclerView.setPullUpLoadListener(() -> {
            // The field itself is not changed here. It advances only when the server replies. For
            // example, after page 2 has loaded, pull-up sends 3; if that request fails, pageIndex
            // stays 2, so the next pull-up sends 3 again.
            params.put("pageIndex", pageIndex + 1);
            AccountApis.getAccountService().getCustomerFloatInvestment(params).subscribe(getBaseActivity(), false, dataCallback, errorCallback);
        });

        refreshView.getRecyclerView().setAdapter(adapter = new FloatAmountAdapter(getBaseActivity()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same 35dp value is the hint's height and the list's top margin, so the list starts
        // just below the hint.
        int height = DensityUtils.dp2px(35.0F);

        TextView hintTextView = new TextView(getBaseActivity());
        hintTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        hintTextView.setText("浮动为市场预估，不代表实际待收");
        hintTextView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        hintTextView.setTextSize(15);
        int padding = DensityUtils.dp2px(5.0F);
        hintTextView.setPadding(padding, padding, padding, padding);
        hintTextView.setTextColor(getColorCompat(R.color.dark_hint_color_gray_9b));

        // The cast requires refreshView to sit inside a FrameLayout, otherwise it throws. The hint
        // is added to that same parent and fills the margin area at the top.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)refreshView.getLayoutParams();
        lp.setMargins(0, height, 0, 0);
        refreshView.setLayoutParams(lp);

        ((ViewGroup)refreshView.getParent()).addView(hintTextView);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the fragment is visible to the user. Fragments in a pager that are not
        // visible skip the request on resume.
        if (getUserVisibleHint()) {
            refresh();
        }
    }

    private void initCallbacks() {
        params = new HashMap<>();
        // pageSize is fixed at 10 for every request, both pull-down and pull-up.
        params.put("pageSize", 10);

        dataCallback = new SuccessCallback<FloatInvestmentModel>() {
            @Override
            public void onSuccess(FloatInvestmentModel responseData) {
                refreshView.stopRefresh();
                // The index comes from the server's reply, not from the value that was requested,
                // so the next pull-up follows whatever page the server actually returned.
                pageIndex=responseData.data.pageIndex;
                // The empty view is shown only for an empty first page. For example, page 0 with
                // no results shows the empty view, but page 3 with no results takes the else
                // branch, and hasNextPage then decides whether more can be loaded.
                if (responseData.data.pageIndex == 0 && (responseData.data.results == null || responseData.data.results.isEmpty())) {
                    refreshView.showEmptyView();
                } else {
                    refreshView.hideFillViews();
                    // The page index is passed along so the helper can choose between replacing
                    // the rows and appending to them.
                    AdapterDataUtils.appendOrReplace(responseData.data.results, adapter, responseData.data.pageIndex);
                    refreshView.setMore(responseData.data.hasNextPage);
                }
            }
        };

        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable responseData, int reqId) {
                // On failure only the spinner stops. pageIndex and the rows already shown are
                // kept.
                super.onError(responseData,reqId);
                refreshView.stopRefresh();
            }
        };
    }

    /**
     * An inner, non-static class, so onCreateViewHolder can call the fragment's getActivity to get
     * its inflater.
     */
    class FloatAmountAdapter extends BaseAdapter<FloatInvestmentModel.FloatInvestmentModelDetail>{

        FloatAmountAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull FloatInvestmentModel.FloatInvestmentModelDetail item) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.projectNameView.setText(item.projectName);
            itemViewHolder.timeView.setText(DateUtils.formatDate(item.createdOn));
            // For example, cycle text "C", unitPrice 100 and quantity 3 produce "C  100*3份", with
            // two spaces after the cycle text.
            itemViewHolder.timeAndCountView.setText(item.investmentCycleText+"  "+item.unitPrice+"*"+item.quantity+"份");
            itemViewHolder.amountView.setText(item.amount);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_float_amount_layout, parent,false));
        }

        class ItemViewHolder extends RecyclerView.ViewHolder{

            AppCompatTextView projectNameView;
            AppCompatTextView timeView;
            AppCompatTextView timeAndCountView;
            AppCompatTextView amountView;

            ItemViewHolder(View itemView) {
                super(itemView);
                projectNameView = (AppCompatTextView) itemView.findViewById(R.id.project_name);
                timeView = (AppCompatTextView) itemView.findViewById(R.id.time);
                timeAndCountView = (AppCompatTextView) itemView.findViewById(R.id.time_and_count);
                amountView = (AppCompatTextView) itemView.findViewById(R.id.amount);
            }
        }
    }
}
