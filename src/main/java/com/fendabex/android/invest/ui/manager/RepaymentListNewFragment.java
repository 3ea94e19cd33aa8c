/*
 * Lists repayment results, each holding nested detail entries. onCreate gets a
 * RepaymentListNewViewModel and starts its load, and initRecyclerView observes that view model's
 * LiveData and gives each result list to a private adapter. For each result row, the adapter binds
 * the row's data and then inflates one child view per detail into itemContent. Each child opens
 * ProjectRepaymentNewActivity with the detail's date, amount and project id. Pull-down and pull-up
 * are both switched off, so the load started in onCreate is the only source of rows.
 */
package com.fendabex.android.invest.ui.manager;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.databinding.RepaymentItemBinding;
import com.fendabex.android.invest.databinding.RepaymentSummaryBinding;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.model.RepaymentListNewModel;
import com.fendabex.android.invest.model.RepaymentModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseListFragment;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.viewmodel.manager.RepaymentListNewViewModel;

import java.util.Calendar;

public class RepaymentListNewFragment extends BaseListFragment {

    RepaymentListNewViewModel viewModel;
    PaidRepaymentAdapter adapter;

    /**
     * The arguments Bundle is empty; it only gives the fragment a non-null arguments object.
     */
    public static RepaymentListNewFragment newInstance() {

        Bundle args = new Bundle();

        RepaymentListNewFragment fragment = new RepaymentListNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment through ViewModelProviders, and the load request is started on
        // every onCreate.
        viewModel = ViewModelProviders.of(this).get(RepaymentListNewViewModel.class);
        viewModel.loadRepaymentList(getBaseActivity());
    }

    @Override
    protected void initRecyclerView(@NonNull SwipedRefreshRecyclerView refreshView,
            @Nullable Bundle savedInstanceState) {

        // Both pull gestures are disabled, so stopRefresh in the observer only ends whatever
        // indicator the base class showed.
        refreshView.setNeedPullUp(false);

        refreshView.setNeedPullDown(false);

        adapter = new PaidRepaymentAdapter(getBaseActivity());
        refreshView.setRecyclerViewAdapter(adapter);

        // The observer is tied to this fragment's lifecycle. A null response, null data, null
        // result or empty result list shows the empty view. Any other result replaces all items
        // and redraws the whole list.
        viewModel.getRepaymentList().observe(this, allRepayments -> {

            refreshView.stopRefresh();
            if (allRepayments == null || allRepayments.data == null || allRepayments.data.result == null
                    || allRepayments.data.result.size() == 0) {
                refreshView.showEmptyView();
            } else {
                refreshView.hideFillViews();
                adapter.setItems(allRepayments.data.result);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Adapter for paid repayment list
     */

    private static class PaidRepaymentAdapter
            extends BaseAdapter<RepaymentListNewModel.PaymentResult> {

        private BaseActivity activity;
        /**
         * Reassigned for every child view inflated in bindItem, so it only ever holds the most
         * recently inflated child.
         */
        private RepaymentSummaryBinding binding;

        PaidRepaymentAdapter(BaseActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position,
                @NonNull RepaymentListNewModel.PaymentResult item) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.binding.setData(item);
            // Rows are recycled, so the children from an earlier binding are removed first;
            // without this, details would pile up on reused rows.
            viewHolder.binding.itemContent.removeAllViews();
            for (final RepaymentListNewModel.PaidRepayment paidRepayment : item.details) {
                // Inflated with a null parent; the child is attached to itemContent at the end of
                // the loop body.
                binding = (RepaymentSummaryBinding) DataBindingUtil.inflate(
                        LayoutInflater.from(activity), R.layout.item_repayment_list_new_datail,
                        null, false);
                binding.setStatus(paidRepayment.type);
                binding.setNote(paidRepayment.projectInfo.name);
                binding.setSubtitle(paidRepayment.projectIncomTypeTips);
                // The timestamp is parsed with the given pattern and read through a Calendar in
                // the default time zone. Calendar.MONTH is zero-based, so a month index of 2
                // prints as 3, followed by the month character and then the day of month with its
                // suffix.
                long millis =
                        DateUtils.parseTime(paidRepayment.rePaymentTime, "yyyy-MM-dd'T'HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(millis);
                binding.setValue(cal.get(Calendar.MONTH) + 1
                        + "月"
                        + cal.get(Calendar.DAY_OF_MONTH)
                        + "号");
                binding.setTitle(paidRepayment.amountStr);
                // The lambda captures this iteration's paidRepayment, so each child opens its own
                // project. The RepaymentDetail carries only the date and amount, and the target
                // screen reads the first ten characters of that date.
                binding.getRoot().setOnClickListener(v -> {
                    Intent intent = new Intent(activity, ProjectRepaymentNewActivity.class);
                    RepaymentModel.RepaymentDetail repaymentDetail =
                            new RepaymentModel.RepaymentDetail();
                    repaymentDetail.repaymentDate = paidRepayment.rePaymentTime;
                    repaymentDetail.repaymentAmountStr = paidRepayment.amountStr;
                    // The keys "Repayment" and "Id" must match the ones read in
                    // ProjectRepaymentNewActivity.loadIntentExtras.
                    intent.putExtra("Repayment", repaymentDetail);
                    intent.putExtra("Id", paidRepayment.projectInfo.id);
                    activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                });
                viewHolder.binding.itemContent.addView(binding.getRoot());
            }
            // Applies the pending setData binding immediately rather than on the next frame.
            viewHolder.binding.executePendingBindings();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_repayment_list_new, parent, false));
        }

        private static class ItemViewHolder  extends RecyclerView.ViewHolder {
            RepaymentItemBinding binding;

            ItemViewHolder(View item) {
                super(item);
                // Binds the already-inflated row layout, so the holder can reach itemContent and
                // setData through the generated binding.
                binding = (RepaymentItemBinding) DataBindingUtil.bind(item);
            }
        }
    }

}
