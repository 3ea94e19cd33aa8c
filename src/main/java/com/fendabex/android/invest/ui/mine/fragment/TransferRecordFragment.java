/*
 * Lists the user's transfer applications for one state filter, twenty per page, in a
 * pull-to-refresh list. Tapping a row starts MktPrjDetActivity or shows a hint dialog. The state
 * id arrives through the arguments set by newInstance, and onCreate stores it and builds a shared
 * request map and two callbacks. initRecyclerView attaches the adapter, the empty-view hint and
 * the pull listeners that send that map to TransferApi. pageIndex is advanced locally before each
 * load-more and stepped back by the error callback. The success callback uses the server's page
 * number only to choose between the empty view and appending or replacing rows.
 */
package com.fendabex.android.invest.ui.mine.fragment;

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
import com.fendabex.android.invest.api.TransferApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.TransferAppliesModel;
import com.fendabex.android.invest.model.TransferApplyModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseListFragment;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.refresh.PullDownRefreshListener;
import com.fendabex.android.invest.ui.common.widget.refresh.PullUpLoadListener;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.transfer.detail.MktPrjDetActivity;

import java.util.Map;

public class TransferRecordFragment extends BaseListFragment {
    private TransferApplyAdapter adapter;
    /**
     * Page number of the most recent request; pull-down sets it to 0, it rises before each
     * load-more and drops again when that request fails.
     */
    private int pageIndex;
    /**
     * One ArrayMap is reused by every request; it holds the state filter and a page size of 20,
     * and only the "pageIndex" entry changes between calls.
     */
    private Map<String, Object> params;
    private int searchTypeId;

    private SuccessCallback<TransferAppliesModel> dataCallback;
    private ErrorCallback<Throwable> errorCallback;

    private SwipedRefreshRecyclerView refreshRecyclerView;

    public static TransferRecordFragment newInstance(int type) {
        TransferRecordFragment fragment = new TransferRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(IntentHelper.getTypeIdName(), type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is assigned inside the condition, so it is stored only when arguments exist; -1
        // is the default for a missing key.
        if (getArguments() == null || (searchTypeId = getArguments()
                .getInt(IntentHelper.getTypeIdName(), -1)) == -1) {
            // Returning here skips initCallbacks, so params and both callbacks are built only when
            // a valid id was passed.
            ToastUtils.showShort(getString(R.string.load_error));
            return;
        }

        initCallbacks();
    }

    @Override
    protected void initRecyclerView(@Nullable SwipedRefreshRecyclerView refreshRecyclerView, @Nullable Bundle savedInstanceState) {
        this.refreshRecyclerView = refreshRecyclerView;

        // An 8dp transparent divider leaves a gap between rows.
        refreshRecyclerView.addDivider(DensityUtils.dp2px(8.0F), ContextCompat.getColor(getContext(), R.color.transparent), true);

        adapter = new TransferApplyAdapter(getBaseActivity());
        refreshRecyclerView.setRecyclerViewAdapter(adapter);

        // getEmptyView is cast to EmptyView and null-checked, so the custom hint image and text
        // are set only when the list provides one.
        EmptyView emptyView = (EmptyView) refreshRecyclerView.getEmptyView();
        if (emptyView != null) {
            emptyView.setHintImg("/empty_no_transfer_record.png");
            emptyView.setHintText(getString(R.string.no_data_for_no_transfer_record));
        }

        refreshRecyclerView.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Assignment and argument in one step: the counter resets and page 0 is sent.
                params.put("pageIndex", pageIndex = 0);
                TransferApi.getService().getMyTransferApplies(params)
                        .subscribe(getActivity(), false, dataCallback, errorCallback);
            }
        });

        refreshRecyclerView.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onLoadMore() {
                // Pre-increment raises the counter before it is sent. With pageIndex 2, load-more
                // requests page 3; if that fails the error callback brings it back to 2, so the
                // next pull asks for 3 again.
                params.put("pageIndex", ++pageIndex);
                TransferApi.getService().getMyTransferApplies(params)
                        .subscribe(getActivity(), false, dataCallback, errorCallback);
            }
        });
    }

    private void initCallbacks() {
        params = new ArrayMap<>();
        params.put("myTransferApplyStateSearchTypeId", searchTypeId);
        params.put("pageSize", 20);

        dataCallback = new SuccessCallback<TransferAppliesModel>() {
            @Override
            public void onSuccess(TransferAppliesModel transferAppliesModel) {
                // pageIndex is not copied from the response, so the local counter kept by the
                // listeners stays authoritative.
                refreshRecyclerView.stopRefresh();
                // The empty view appears only when page 0 comes back with a null or empty list;
                // any other page goes to appendOrReplace with the server's page number, and
                // hasNextPage decides whether more can load.
                if (transferAppliesModel.data.pageIndex == 0 && (transferAppliesModel
                        .data.transferApplyList == null || transferAppliesModel
                        .data.transferApplyList.isEmpty())) {
                    refreshRecyclerView.showEmptyView();
                } else {
                    refreshRecyclerView.hideFillViews();
                    AdapterDataUtils.appendOrReplace(transferAppliesModel
                            .data.transferApplyList, adapter, transferAppliesModel.data.pageIndex);
                    refreshRecyclerView.setMore(transferAppliesModel.data.hasNextPage);
                }
            }
        };

        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int code) {
                super.onError(throwable, code);
                refreshRecyclerView.stopRefresh();
                // A failed load-more steps pageIndex back so the same page is requested again and
                // keeps the loaded records; a failed first page switches to the empty view.
                if (pageIndex > 0) {
                    pageIndex--;
                } else {
                    refreshRecyclerView.showEmptyView();
                }
            }
        };
    }

    /**
     * Binds TransferApplyModel rows into item_my_transfer_layout and passes the activity to each
     * holder so taps can start screens and show dialogs.
     */
    private static class TransferApplyAdapter extends BaseAdapter<TransferApplyModel> {
        TransferApplyAdapter(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TransferApplyViewHolder(LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_my_transfer_layout, parent, false), getActivity());
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder,
                             int position, @NonNull TransferApplyModel transferApplyModel) {
            TransferApplyViewHolder viewHolder = (TransferApplyViewHolder) holder;
            // Status 1 gets the remaining-time label and a remaining-share count in alert red;
            // every other status hides the label and shows only the status name in gray.
            if (transferApplyModel.transferApplyStatus == 1) {
                // getActivity is checked before its string resource is read; without time or
                // activity the label is hidden but keeps its space.
                if (StringUtils.isNotBlank(transferApplyModel.remainingTime)
                        && getActivity() != null) {
                    viewHolder.prjType.setVisibility(View.VISIBLE);
                    viewHolder.prjType.setText(AmountFormatter.format(getActivity().getString(R.string.left_time) + " : " + transferApplyModel
                            .remainingTime));
                } else {
                    viewHolder.prjType.setVisibility(View.INVISIBLE);
                }
                if (StringUtils.isNotBlank(transferApplyModel.transferApplyStatusName)) {
                    // For status name "X" with excess 3, the text becomes "X （剩余3份）", followed by
                    // the count of shares still left.
                    viewHolder.remainingPeriod.setText(transferApplyModel
                            .transferApplyStatusName + " （剩余" + transferApplyModel.excess + "份）");
                } else {
                    viewHolder.remainingPeriod.setText("");
                }
                viewHolder.remainingPeriod.setTextColor(getColor(R.color.red_alert));
            } else {
                // Hidden with INVISIBLE here too, so rows keep the same layout whatever their
                // status.
                viewHolder.prjType.setVisibility(View.INVISIBLE);
                if (StringUtils.isNotBlank(transferApplyModel.transferApplyStatusName)) {
                    viewHolder.remainingPeriod.setText(transferApplyModel
                            .transferApplyStatusName);
                } else {
                    viewHolder.remainingPeriod.setText("");
                }
                viewHolder.remainingPeriod.setTextColor(getColor(R.color.dark_hint_color_gray_9b));
            }
            // The image is loaded on every bind, so a recycled row's picture is replaced by this
            // item's URL.
            ImageLoader.load(viewHolder.prjPic, transferApplyModel.projectImageUrl);
            if (StringUtils.isNotBlank(transferApplyModel.projectName)) {
                viewHolder.prjName.setText(transferApplyModel.projectName);
            } else {
                viewHolder.prjName.setText("");
            }
            // Shows the unit amount with two decimals, a multiplication sign followed by a
            // variation selector, then the share count and the 份 unit.
            viewHolder.expectedReturn.setText(AmountFormatter.formatDecimal(2, transferApplyModel
                    .transferAmount) + "\u00d7\ufe0f" + transferApplyModel.transferCount + "份");
            // Total dividends, formatted with two decimals.
            viewHolder.recycled.setText(AmountFormatter.formatDecimal(2, transferApplyModel
                    .dividendTotal));
            if (StringUtils.isNotBlank(transferApplyModel.productName)) {
                viewHolder.product.setText(transferApplyModel.productName);
            } else {
                viewHolder.product.setText("");
            }
            // Stored last so the click listener acts on the item currently bound to this row; each
            // rebind replaces it.
            viewHolder.applyModel = transferApplyModel;
        }

        static class TransferApplyViewHolder extends RecyclerView.ViewHolder implements View
                .OnClickListener {

            /**
             * Host activity, used to start the detail intent and to show the hint dialog.
             */
            BaseActivity activity;
            TransferApplyModel applyModel;
            SimpleDraweeView prjPic;
            TextView prjName;
            TextView expectedReturn;
            TextView recycled;
            TextView product;
            TextView prjType;
            TextView remainingPeriod;

            TransferApplyViewHolder(View itemView, BaseActivity activity) {
                super(itemView);
                this.activity = activity;
                prjType = (TextView) itemView.findViewById(R.id.prj_type);
                remainingPeriod = (TextView) itemView.findViewById(R.id.remaining_period);
                prjPic = (SimpleDraweeView) itemView.findViewById(R.id.prj_pic);
                prjName = (TextView) itemView.findViewById(R.id.prj_name);
                product = (TextView) itemView.findViewById(R.id.product);
                expectedReturn = (TextView) itemView.findViewById(R.id.expected_return);
                recycled = (TextView) itemView.findViewById(R.id.recycled);
                // The whole row is clickable, and the holder itself handles the click.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A row can be tapped before any item is bound, while applyModel is still null.
                if (applyModel == null) {
                    return;
                }
                // isShowDetail decides per item: true opens MktPrjDetActivity with the item id
                // under IntentHelper's key name, false shows the item's unableDisplayHint in a
                // dialog titled 提示 with a 我知道了 button.
                if (applyModel.isShowDetail) {
                    Intent intent = new Intent(activity, MktPrjDetActivity.class);
                    intent.putExtra(IntentHelper.getKeyIdName(), applyModel.id);
                    activity.startActivity(intent);
                } else {
                    AlertDialogs.showMessageDialog(activity, "提示", applyModel.unableDisplayHint,
                            "我知道了", null);
                }
            }
        }
    }
}
