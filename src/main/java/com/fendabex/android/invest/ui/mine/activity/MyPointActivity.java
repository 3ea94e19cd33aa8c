/*
 * Shows the member's available points and a two-column grid of products redeemable with points,
 * plus links to the point record, a lottery web page and a rules dialog. The product list is
 * requested in onResume, so it reloads whenever the screen returns to the front, and a failed
 * request there closes the activity. The success callback writes the point balance into
 * currentPoints, which the grid's view holders read when they open a product's detail screen.
 * Pull-down refresh is turned off for the grid.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.MemberProductsModel;
import com.fendabex.android.invest.model.MemberProductsModel.MemberProduct;
import com.fendabex.android.invest.api.MemberApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewGridDivider;
import com.fendabex.android.invest.ui.common.widget.refresh.PullUpLoadListener;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;

public class MyPointActivity extends BaseActivity implements View.OnClickListener {

    private TextView pointView;
    private TextView pointRecordView;
    private SwipedRefreshRecyclerView recyclerSwipe;
    private SimpleDraweeView lotteryButton;

    private PointRedeemAdapter adapter;
    /**
     * Assigned in initDataCallback during onCreate, so it already exists when onResume makes its
     * first request.
     */
    private SuccessCallback<MemberProductsModel> dataCallback;
    /**
     * 当前会员积分
     */
    private int currentPoints;
    /**
     * The last page asked for, 20 items at a time: onResume starts again from page 0 and each
     * load-more asks for the next.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initDataCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, the first one included; on error the base handling runs and then
        // the activity finishes, so the user never sees a half-filled screen.
        pageIndex = 0;
        MemberApis.getMemberService().getMemberProductList(pageIndex, 20).subscribe(this, true, dataCallback, new ErrorCallback<Throwable>() {
            @Override
            public void onError(@NonNull Throwable result, int statusCode) {
                super.onError(result, statusCode);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_point_layout;
    }

    private void initView() {
        setCenterTitle(getString(R.string.my_point));
        showBackNavigation();
        setRightButton(getString(R.string.point_rule), this);
        setRootBackgroundColor(getResColor(R.color.gray_ee));

        pointView = (TextView) findViewById(R.id.point);
        pointRecordView = (TextView) findViewById(R.id.point_record);
        recyclerSwipe = (SwipedRefreshRecyclerView) findViewById(R.id.swipe_view);
        lotteryButton = (SimpleDraweeView) findViewById(R.id.btn_lottery);

        pointRecordView.setOnClickListener(this);
        lotteryButton.setOnClickListener(this);
        ImageLoader.loadAsset(lotteryButton, "/lottery.png");

        // A two-span grid with a 1dp divider in the same grey as the root background; the divider
        // is also given 2 to match the span count.
        recyclerSwipe.getRecyclerView().setLayoutManager(new GridLayoutManager(this, 2));
        recyclerSwipe.getRecyclerView().addItemDecoration(new RecyclerViewGridDivider(
                this, DensityUtils.dp2px(1), getResColor(R.color.gray_ee), 2
        ));
        // Only pull-up loading is left enabled on this list.
        recyclerSwipe.setNeedPullDown(false);

        EmptyView emptyView = EmptyView.create(this);
        if (emptyView != null) {
            emptyView.setHintImg("/empty_no_present.png");
            emptyView.setHintText(getString(R.string.no_data_for_no_invest));
        }
        recyclerSwipe.setEmptyView(emptyView);
        recyclerSwipe.setRecyclerViewAdapter(adapter = new PointRedeemAdapter(this));
        recyclerSwipe.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onLoadMore() {
                // 获取更多奖品信息
                MemberApis.getMemberService().getMemberProductList(++pageIndex, 20).subscribe(MyPointActivity.this, false, dataCallback);
            }
        });
    }

    private void initDataCallback() {
        dataCallback = new SuccessCallback<MemberProductsModel>() {
            @Override
            public void onSuccess(MemberProductsModel result) {
                // 设置当前会员可用积分
                pointView.setText(String.valueOf(currentPoints = result.data.currentPoints));

                // Only an empty or null first page shows the empty view; the page index from the
                // response goes straight to AdapterDataUtils.appendOrReplace, and the pageIndex
                // field is not updated here.
                if (result.data.pageIndex == 0 && (result.data.memberProducts == null || result.data.memberProducts.isEmpty())) {
                    recyclerSwipe.showEmptyView();
                } else {
                    recyclerSwipe.hideFillViews();
                    AdapterDataUtils.appendOrReplace(result.data.memberProducts, adapter, result.data.pageIndex);
                    recyclerSwipe.setMore(result.data.hasNextPage);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_lottery:
                // The lottery opens the generic web activity with the URL from AppConstants passed
                // under the data-id extra.
                Intent intent = new Intent(this, BasicWebActivity.class);
                intent.putExtra(IntentHelper.getDataIdName(), AppConstants.LOTTERY_URL);
                startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                break;

            case R.id.point_record:
                startActivityWithTransition(TransitionType.SLIDE_SIDE, new Intent(this, PointRecordActivity.class));
                break;

            case R.id.tool_bar_right_btn:
                // The rules dialog only shows text, and its single button just dismisses it.
                AlertDialogs.showMessageDialog(
                        this, getString(R.string.point_rule), getString(R.string.point_rule_det),
                        getString(R.string.i_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                break;
        }
    }

    /**
     * Binds MemberProduct items to grid cells showing picture, name, required points,
     * struck-through original points and an over flag.
     */
    private static class PointRedeemAdapter extends BaseAdapter<MemberProduct> {

        PointRedeemAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PrizeViewHolder(LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_point_redeem_layout, parent, false
            ));
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull MemberProduct item) {
            PrizeViewHolder viewHolder = (PrizeViewHolder) holder;
            // 处理条目的文本信息
            ImageLoader.load(viewHolder.picView, item.pictureUrl);
            if (StringUtils.isNotBlank(item.name)) {
                viewHolder.nameView.setText(item.name);
            } else {
                viewHolder.nameView.setText("");
            }
            // Required points are shown through the point_unknown format string.
            viewHolder.actualPointView.setText(getActivity().getString(
                    R.string.point_unknown, item.requiredPoints
            ));
            // The original points appear only when they differ from the current requirement, e.g.
            // 500 original against 400 required shows both; equal values hide the view.
            if (item.originalRequiredPoints != item.requiredPoints) {
                viewHolder.originPointView.setVisibility(View.VISIBLE);
                viewHolder.originPointView.setText(getActivity().getString(
                        R.string.point_unknown, item.originalRequiredPoints
                ));
            } else {
                viewHolder.originPointView.setVisibility(View.GONE);
            }

            // 根据奖品状态显示是否已结束
            if (item.memberProductStateId == 0) {
                viewHolder.overFlagView.setVisibility(View.GONE);
            } else if (item.memberProductStateId == 1) {
                viewHolder.overFlagView.setVisibility(View.GONE);
            } else if (item.memberProductStateId == 2) {
                viewHolder.overFlagView.setVisibility(View.VISIBLE);
            }

            // The bound product is stored for the click handler.
            viewHolder.product = item;
        }

        static class PrizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            SimpleDraweeView picView;
            TextView overFlagView;
            TextView nameView;
            TextView actualPointView;
            TextView originPointView;

            MemberProduct product;

            PrizeViewHolder(View itemView) {
                super(itemView);
                picView = (SimpleDraweeView) itemView.findViewById(R.id.prize_pic);
                overFlagView = (TextView) itemView.findViewById(R.id.is_over_flag);
                nameView = (TextView) itemView.findViewById(R.id.prize_name);
                actualPointView = (TextView) itemView.findViewById(R.id.prize_actual_point);
                originPointView = (TextView) itemView.findViewById(R.id.prize_origin_point);

                // setFlags replaces the paint's flags with strike-through plus anti-aliasing, so
                // the original points always read as crossed out.
                originPointView.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG
                );

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The cast holds because the adapter inflates cells from MyPointActivity; the
                // product id and the current balance are passed to the detail screen, which opens
                // with a fade.
                MyPointActivity activity = (MyPointActivity) itemView.getContext();
                Intent intent = new Intent(activity, PrizeDetActivity.class);
                intent.putExtra(IntentHelper.getKeyIdName(), product.id);
                intent.putExtra(IntentHelper.getDataIdName(), activity.currentPoints);
                activity.startActivityWithTransition(TransitionType.FADE, intent);
            }
        }

    }
}
