/*
 * Lists custody-account transactions grouped by day for one chosen year and month. A header with a
 * month label and a picker button is placed above the list. Picking a month through
 * YearMonthDialog updates year and month and calls refresh, which asks the view model to load that
 * month. The LiveData observer then replaces the adapter's items and relabels the header. Each day
 * row holds a nested list of transaction views built by hand in bindItem.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.databinding.BalanceRecordItemBinding;
import com.fendabex.android.invest.databinding.TransactionDayBinding;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.BalanceRecordModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseListFragment;
import com.fendabex.android.invest.ui.common.dialog.YearMonthDefaults;
import com.fendabex.android.invest.ui.common.dialog.YearMonthDialog;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.viewmodel.mine.BalanceRecordViewModel;

import java.util.Calendar;
import java.util.List;

/**
 * 按年月查看的交易记录列表
 */

public class BalanceRecordFragment extends BaseListFragment implements View.OnClickListener, YearMonthDialog.OnMonthSelectedListener
{
    /**
     * year and month start at the current date; month is 1-based, from 1 to 12.
     */
    protected int year;
    protected int month;

    protected SwipedRefreshRecyclerView recyclerView;
    protected AppCompatTextView         timeLabel;
    /**
     * Created once on the first tap and reused afterwards.
     */
    YearMonthDialog yearMonthDialog;

    private BalanceRecordViewModel viewModel;
    private BalanceRecordAdapter   adapter;

    public static BalanceRecordFragment newInstance() {
        Bundle args = new Bundle();
        BalanceRecordFragment fragment = new BalanceRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model and its LiveData outlive a configuration
        // change.
        this.viewModel = ViewModelProviders.of(this).get(BalanceRecordViewModel.class);

        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the 1-based month used for labels and
        // requests.
        this.month = calendar.get(Calendar.MONTH) + 1;
    }

    @Override
    public void onViewCreated(View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,
                savedInstanceState);

        // The header's height and the list's top margin use the same 40dp, so the header fills
        // exactly the strip left above the list.
        int headerHeight = DensityUtils.dp2px(40.0F);
        View headerView = LayoutInflater.from(getActivity())
                                        .inflate(R.layout.balance_record_header_layout,
                                                null,
                                                false);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        // The cast assumes the list sits in a FrameLayout; the header is then added to that same
        // parent and overlays the margin.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.setMargins(0,
                headerHeight,
                0,
                0);
        recyclerView.setLayoutParams(layoutParams);

        ((ViewGroup) recyclerView.getParent()).addView(headerView);

        timeLabel = (AppCompatTextView) headerView.findViewById(R.id.time_label);
        updateTimeLabel();
        headerView.findViewById(R.id.time_choose)
                  .setOnClickListener(this);
    }

    protected void updateTimeLabel() {
        // Pads the month to two digits: month 3 becomes "-03" while 11 stays "-11".
        if (month < 10) {
            timeLabel.setText(year + "-0" + month);
        } else {
            timeLabel.setText(year + "-" + month);
        }
    }

    @Override
    protected void initRecyclerView(@NonNull SwipedRefreshRecyclerView recyclerView,
            @Nullable Bundle savedInstanceState) {
        this.recyclerView = recyclerView;
        // Both pull gestures are off; data reloads only through refresh, such as after a month is
        // picked.
        this.recyclerView.setNeedPullUp(false);
        this.recyclerView.setNeedPullDown(false);

        adapter = new BalanceRecordAdapter(getBaseActivity());
        this.recyclerView.setRecyclerViewAdapter(adapter);

        // Each result replaces the whole list. A null result, null data or an empty day list shows
        // the empty view.
        viewModel.getBalanceRecords()
                 .observe(this,
                   result -> {
                       recyclerView.stopRefresh();
                       // Relabelling after each load keeps the header in step with the month that
                       // was requested.
                       updateTimeLabel();
                       if (result != null && result.data != null) {
                           if (result.data.jxbTransactionListByDay == null
                               || result.data.jxbTransactionListByDay.size() == 0) {
                               recyclerView.showEmptyView();
                           } else {
                               recyclerView.hideFillViews();
                               adapter.setItems(result.data.jxbTransactionListByDay);
                               adapter.notifyDataSetChanged();
                           }
                       } else {
                           recyclerView.showEmptyView();
                       }
                   });

        // The sub-hint and button are hidden, leaving only the hint text from getEmptyHint.
        EmptyView emptyView = (EmptyView) this.recyclerView.getEmptyView();
        if (emptyView != null) {
            emptyView.getSubHintText().setVisibility(View.GONE);
            emptyView.setHintText(getEmptyHint());
            emptyView.getBtn().setVisibility(View.GONE);
        }
    }

    /**
     * Protected so a subclass can supply its own empty-state text.
     */
    protected String getEmptyHint() {
        return getString(R.string.no_data_for_bank_records);
    }

    @Override
    public void onClick(View v) {
        showYearMonthDialog(getBaseActivity());
    }

    /**
     * The listener is set again on every show. The isAdded check stops a quick second tap from
     * showing the dialog twice.
     */
    private void showYearMonthDialog(BaseActivity activity) {
        if (yearMonthDialog == null) {
            yearMonthDialog = YearMonthDialog.newInstance();
        }

        yearMonthDialog.setListener(this);

        if (!yearMonthDialog.isAdded()) {
            yearMonthDialog.show(activity.getSupportFragmentManager());
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        viewModel.loadBalanceRecords(getBaseActivity(),
                this.year,
                this.month);
    }

    @Override
    public void onSelected(String value) {
        // An empty selection is ignored. Otherwise the value is split on "-" into year then month,
        // and the list reloads.
        if (!StringUtils.isEmpty(value)) {
            String[] split = value.split("-");
            year = Integer.parseInt(split[0]);
            month = Integer.parseInt(split[1]);
            refresh();
        }
    }

    /**
     * The picker's earliest selectable year and month come from YearMonthDefaults.
     */
    @Override
    public int getStartYear() {
        return YearMonthDefaults.getDefaultStartYear(this);
    }

    @Override
    public int getStartMonth() {
        return YearMonthDefaults.getDefaultStartMonth(this);
    }

    /**
     * Each row is one day. Its binding shows the day's data, and bindItem inflates one detail view
     * per transaction into the row's detailLayout.
     */
    public static class BalanceRecordAdapter extends BaseAdapter<BalanceRecordModel.JxbTransactionListByDay> {
        /**
         * Holds only the most recently inflated detail binding; each detail view is built and
         * attached within the loop.
         */
        private BalanceRecordItemBinding itemBinding;
        private BaseActivity context;

        BalanceRecordAdapter(BaseActivity context) {
            super(context);
            this.context = context;
        }

        private static class BalanceRecordViewHolder extends RecyclerView.ViewHolder {
            TransactionDayBinding binding;

            BalanceRecordViewHolder(View itemView) {
                super(itemView);
                binding = DataBindingUtil.bind(itemView);
            }
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder,
                int position,
                @NonNull BalanceRecordModel.JxbTransactionListByDay item) {
            BalanceRecordViewHolder holder = (BalanceRecordViewHolder) viewHolder;
            holder.binding.setData(item);

            List<BalanceRecordModel.JxbTransactionList> children = item.jxbPayTransactionList;
            // Recycled holders still carry the previous day's detail views, which would pile up
            // without this clear.
            holder.binding.detailLayout.removeAllViews();
            for (BalanceRecordModel.JxbTransactionList transactionList : children) {
                itemBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                        R.layout.item_balance_record_detail_layout,
                        null,
                        false);
                itemBinding.setData(transactionList);
                // Binds the detail view right away so it shows its data as soon as it is added.
                itemBinding.executePendingBindings();
                holder.binding.detailLayout.addView(itemBinding.getRoot());
            }

            holder.binding.executePendingBindings();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.item_balance_record_layout,
                                                    parent,
                                                    false);
            // Every row uses the same layout, so viewType is not used.
            return new BalanceRecordViewHolder(layoutView);
        }
    }
}
