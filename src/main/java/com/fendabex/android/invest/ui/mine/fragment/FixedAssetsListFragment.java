/*
 * Lists fixed-asset records for a chosen year and month, built on the BalanceRecordFragment list
 * screen. refresh asks the view model to load data for the inherited year and month fields.
 * initRecyclerView installs the adapter and observes the result: it stops the refresh spinner,
 * updates the time label, and shows either the empty view or the full detail list. The adapter
 * binds each Detail to one row and inflates one child layout per nested Item into that row.
 * getStartYear and getStartMonth give the lower bound of the selectable period.
 */
package com.fendabex.android.invest.ui.mine.fragment;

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
import com.fendabex.android.invest.databinding.FixedAssetsDetailBinding;
import com.fendabex.android.invest.databinding.FixedAssetsItemBinding;
import com.fendabex.android.invest.model.FixedAssetsModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.viewmodel.mine.FixedAssetsViewModel;

/**
 * 描述：固定资产详情页
 */
public class FixedAssetsListFragment extends BalanceRecordFragment {
    /**
     * Created in onCreate, so it exists before the view is built and before initRecyclerView
     * registers its observer.
     */
    FixedAssetsViewModel viewModel;
    private FixedAssetsListAdapter fixedAssetsAdapter;

    public static FixedAssetsListFragment newInstance() {
        Bundle args = new Bundle();
        FixedAssetsListFragment fragment = new FixedAssetsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(FixedAssetsViewModel.class);
    }

    @Override
    public void refresh() {
        viewModel.loadFixedAssets(getBaseActivity(), year, month);
    }

    @Override
    protected void initRecyclerView(@NonNull SwipedRefreshRecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.initRecyclerView(recyclerView, savedInstanceState);
        // The adapter is assigned to the field inline, so the observer below can reach it.
        recyclerView.setRecyclerViewAdapter(fixedAssetsAdapter = new FixedAssetsListAdapter(getBaseActivity()));

        // Each result replaces the whole list through setItems and notifyDataSetChanged. There is
        // no paging or appending here.
        viewModel.getFixedAssets().observe(this, data -> {
            recyclerView.stopRefresh();
            updateTimeLabel();
            // A null response, a null payload, and null or empty details all lead to the same
            // empty view.
            if (data == null || data.data == null) {
                recyclerView.showEmptyView();
            } else {
                if (data.data.details == null || data.data.details.size() == 0) {
                    recyclerView.showEmptyView();
                } else {
                    recyclerView.hideFillViews();
                    fixedAssetsAdapter.setItems(data.data.details);
                    fixedAssetsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected String getEmptyHint() {
        // This hint is specific to fixed assets and overrides the inherited text.
        return getString(R.string.no_data_for_fixed_assets);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getStartYear() {
        // Paired with getStartMonth to set the earliest selectable period: year 2016, month value
        // 3.
        return 2016;
    }

    @Override
    public int getStartMonth() {
        return 3;
    }

    /**
     * The adapter is static, so it holds no reference to the fragment. It keeps the host activity
     * only to inflate the child rows.
     */
    public static class FixedAssetsListAdapter extends BaseAdapter<FixedAssetsModel.Detail> {

        /**
         * Holds only the child binding inflated last. Each pass of the loop in bindItem overwrites
         * it.
         */
        private FixedAssetsItemBinding detailBinding;
        private BaseActivity hostActivity;

        protected FixedAssetsListAdapter(BaseActivity activity) {
            super(activity);
            hostActivity = activity;
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position,@NonNull FixedAssetsModel.Detail item) {
            ItemViewHolder holder1 = (ItemViewHolder) holder;
            holder1.binding.setData(item);
            // Recycled holders still carry the previous item's child rows. Without this clear,
            // rows would pile up: a row that showed 3 items, reused for a 2-item Detail, would end
            // with 5.
            holder1.binding.detailLayout.removeAllViews();
            for (FixedAssetsModel.Item item1 : item.items) {
                // The child is inflated with a null parent, so the layout_ attributes on its root
                // are not applied when it is added to detailLayout.
                detailBinding = DataBindingUtil.inflate(LayoutInflater.from(hostActivity), R.layout.item_fixed_asset_detail_layout, null, false);
                detailBinding.setData(item1);
                // Binding each child at once means its data is already set when it is added,
                // rather than on the next frame.
                detailBinding.executePendingBindings();
                holder1.binding.detailLayout.addView(detailBinding.getRoot());
            }
            // The row's own binding is also forced at once, so its data is shown before the row is
            // measured or scrolled.
            holder1.binding.executePendingBindings();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fixed_asset_layout, parent, false));
        }

        private static class ItemViewHolder extends RecyclerView.ViewHolder {
            FixedAssetsDetailBinding binding;

            ItemViewHolder(View itemView) {
                super(itemView);
                // bind attaches a generated binding to an already inflated view. It works only if
                // item_fixed_asset_layout is a data-binding layout.
                binding = DataBindingUtil.bind(itemView);
            }
        }
    }
}
