/*
 * Lets the user pick one pay order under one transferable product and then opens
 * SubmitTransferActivity for it. onCreate builds the list, then loads the products for the id in
 * the launching intent. ProductAdapter shows each product with its own nested PayOrderAdapter. A
 * pay-order tap writes the chosen product, order and pay method into the activity's fields and
 * enables the next button. Selection is kept in three places that must agree:
 * ProductAdapter.selectedPosition, each nested adapter's selectedPosition, and every PayOrder's
 * selected flag. The next button reads the activity fields to build the transfer intent.
 */
package com.fendabex.android.invest.ui.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.InvestmentApis;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.TransferableProductsModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.RadioRelativeLayout;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.manager.submit.SubmitTransferActivity;

/**
 * 转让：{@link PickGearActivity} -> {@link SubmitTransferActivity}
 */
public class PickGearActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView gearList;
    private View nextButton;
    private ProductAdapter gearAdapter;
    /**
     * Server data kept after loading; it supplies projectId and the product list that a pay-order
     * tap indexes into.
     */
    private TransferableProductsModel.Data data;
    private TransferableProductsModel.TransferableProduct selectedProduct;
    private TransferableProductsModel.PayOrder selectedPayOrder;
    /**
     * Starts at 32 and is set to 32 again when the tapped order belongs to the product's
     * jxbPayOrders.
     */
    private int payMethodId;

    public PickGearActivity() {
        payMethodId = 32;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadProducts();
    }

    private void initViews() {
        showBackNavigation();
        setCenterTitle(getString(R.string.pick_transfer_gear));
        setRootBackgroundColor(ContextCompat.getColor(this, R.color.root_bg_gray_f8));
        gearList = (RecyclerView) findViewById(R.id.swipe_view);
        nextButton = findViewById(R.id.btn_next_step);
        gearList.setLayoutManager(new LinearLayoutManager(this));
        gearList.setHasFixedSize(true);
        gearList.addItemDecoration(new RecyclerViewLinearDivider(this,
                1,
                DensityUtils.dp2px(8.0F), ContextCompat.getColor(this, R.color.transparent)));
        // Change animations are turned off so the notifyItemChanged calls made on each selection
        // rebind rows without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) gearList.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        nextButton.setOnClickListener(this);
    }

    private void loadProducts() {
        InvestmentApis.getInvestmentService()
                .getTransferableProductList(getIntent().getIntExtra(IntentHelper.getKeyIdName(), -1))
                .subscribe(this, true, new SuccessCallback<TransferableProductsModel>() {
                    @Override
                    public void onSuccess(TransferableProductsModel m) {
                        // With nothing to transfer, the screen shows a toast and closes instead of
                        // showing an empty list.
                        if (m.data.transferableProducts == null || m.data.transferableProducts.isEmpty()) {
                            ToastUtils.showShort(getString(R.string.no_gear_to_transfer));
                            finish();
                        } else {
                            data = m.data;
                            gearAdapter = new ProductAdapter(PickGearActivity.this);
                            gearAdapter.setItems(m.data.transferableProducts);
                            gearList.setAdapter(gearAdapter);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next_step) {
            // Both selections are set together by a pay-order tap, so either one being null means
            // no order has been picked yet.
            if (selectedProduct == null || selectedPayOrder == null) {
                ToastUtils.showShort("数据出错");
            } else {
                Intent intent = new Intent(PickGearActivity.this, SubmitTransferActivity.class);
                intent.putExtra("TAG_PRJ_ID", data.projectId);
                intent.putExtra("TAG_PROD_G_UID", selectedProduct.productGuid);
                intent.putExtra("TAG_ORDER_ID", selectedPayOrder.orderId);
                intent.putExtra("TAG_PAY_METHOD_ID", payMethodId);
                PickGearActivity.this.startActivityWithTransition(
                        BaseActivity.TransitionType.SLIDE_SIDE, intent);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pick_transfer_gear_layout;
    }

    /**
     * Outer list adapter; it tracks which product owns the currently selected pay order.
     */
    private static class ProductAdapter
            extends BaseAdapter<TransferableProductsModel.TransferableProduct> {

        int selectedPosition;
        PickGearActivity activity;

        ProductAdapter(PickGearActivity activity) {
            super(activity);
            this.activity = activity;
            selectedPosition = -1;
        }

        /**
         * Clears the selected flag of every pay order under the previously chosen product, rebinds
         * that row so its radios redraw unchecked, and then records the new position. For example,
         * if an order under product 0 was chosen and the user taps one under product 2, product
         * 0's orders are unflagged, row 0 is rebound, and selectedPosition becomes 2. When the
         * same product is chosen again, its flags are cleared too, and the caller sets the tapped
         * item afterward.
         */
        void selectPosition(int newPosition) {
            if (selectedPosition > -1) {
                if (getItems().get(selectedPosition) != null
                        && getItems().get(selectedPosition).jxbPayOrders != null) {
                    for (TransferableProductsModel.PayOrder payOrder : getItems().get(selectedPosition).jxbPayOrders) {
                        payOrder.setSelected(false);
                    }
                }
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = newPosition;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_pick_gear_layout, parent, false));
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder,
                             int position, @NonNull TransferableProductsModel.TransferableProduct item) {
            ProductViewHolder h = (ProductViewHolder) holder;
            // Text fields are written when a value is present and cleared otherwise, so a recycled
            // view never shows the previous product's name or share text.
            h.gearNameView.setText(StringUtils.emptyIfBlank(item.productName));
            h.actuallyPaidView.setText(AmountFormatter.formatDecimal(2, item.investAndRepaymentAmountInfo.totalRealPayAmount));
            h.recycledView.setText(AmountFormatter.formatDecimal(2, item.investAndRepaymentAmountInfo.totalAlreadyRepaymentAmount));
            h.expectedToGetView.setText(AmountFormatter.formatDecimal(2, item.investAndRepaymentAmountInfo.totalWaitRepaymentAmount));
            if (StringUtils.isNotBlank(item.totalTransferableSharesCountText)) {
                h.boughtView.setText(item.totalTransferableSharesCountText);
            } else {
                h.boughtView.setText("");
            }

            if (item.hasJxbPayShares) {
                h.bankTitleView.setVisibility(View.VISIBLE);
                h.bankList.setVisibility(View.VISIBLE);
                // The nested adapter is created once per holder and reused. On a rebind it gets
                // the new product's orders and refreshes its own selected row.
                if (h.bankList.getAdapter() == null) {
                    PayOrderAdapter payOrderAdapter = new PayOrderAdapter(getActivity(),
                            h.bankList, this, h);
                    payOrderAdapter.setItems(item.jxbPayOrders);
                    h.bankList.setAdapter(payOrderAdapter);
                } else {
                    PayOrderAdapter adapter = (PayOrderAdapter) h.bankList.getAdapter();
                    adapter.setItems(item.jxbPayOrders);
                    adapter.selectedPosition = -1;
                    if (item.jxbPayOrders != null) {
                        for (int i = 0; i < item.jxbPayOrders.size(); i++) {
                            if (item.jxbPayOrders.get(i).isSelected()) {
                                adapter.selectedPosition = i;
                            }
                        }
                    }
                    adapter.notifyItemChanged(adapter.selectedPosition);
                }
            } else {
                h.bankTitleView.setVisibility(View.GONE);
                h.bankList.setVisibility(View.GONE);
            }

            // The divider follows the same hasJxbPayShares flag as the bank section.
            if (item.hasJxbPayShares) {
                h.divider.setVisibility(View.VISIBLE);
            } else {
                h.divider.setVisibility(View.GONE);
            }
        }

        class ProductViewHolder extends RecyclerView.ViewHolder {

            TextView gearNameView;
            TextView actuallyPaidView;
            TextView recycledView;
            TextView expectedToGetView;
            TextView sinaTitleView;
            TextView bankTitleView;
            RecyclerView sinaList;
            RecyclerView bankList;
            View divider;
            TextView boughtView;

            ProductViewHolder(View itemView) {
                super(itemView);
                gearNameView = (TextView) itemView.findViewById(R.id.gear_name);
                actuallyPaidView = (TextView) itemView.findViewById(R.id.actually_paid);
                recycledView = (TextView) itemView.findViewById(R.id.recycled);
                expectedToGetView = (TextView) itemView.findViewById(R.id.expected_to_get);
                sinaTitleView = (TextView) itemView.findViewById(R.id.sina_title);
                bankTitleView = (TextView) itemView.findViewById(R.id.bank_title);
                sinaList = (RecyclerView) itemView.findViewById(R.id.sina_list);
                bankList = (RecyclerView) itemView.findViewById(R.id.bank_list);
                divider = itemView.findViewById(R.id.divider);
                boughtView = (TextView) itemView.findViewById(R.id.bought);
                // The layout's top line is always hidden on this screen, and both nested lists get
                // vertical layout managers once per holder.
                itemView.findViewById(R.id.top_line_layout).setVisibility(View.GONE);
                sinaList.setLayoutManager(new LinearLayoutManager(getActivity()));
                sinaList.setHasFixedSize(true);
                bankList.setLayoutManager(new LinearLayoutManager(getActivity()));
                bankList.setHasFixedSize(true);
            }
        }
    }

    /**
     * Nested adapter for one product's pay orders. It holds its own list view, owning product
     * adapter and product holder so a tap can update selection across both levels.
     */
    private static class PayOrderAdapter extends BaseAdapter<TransferableProductsModel.PayOrder> {

        RecyclerView recyclerView;
        /**
         * Position of the checked order in this list, or -1 when none is checked.
         */
        int selectedPosition;
        ProductAdapter gearAdapter;
        ProductAdapter.ProductViewHolder gearViewHolder;

        PayOrderAdapter(BaseActivity activity, RecyclerView recyclerView,
                        ProductAdapter gearAdapter, ProductAdapter.ProductViewHolder gearViewHolder) {
            super(activity);
            this.recyclerView = recyclerView;
            selectedPosition = -1;
            this.gearAdapter = gearAdapter;
            this.gearViewHolder = gearViewHolder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PayOrderViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_gear_order_layout, parent, false), getActivity());
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull final TransferableProductsModel.PayOrder item) {
            final PayOrderViewHolder h = (PayOrderViewHolder) holder;
            if (StringUtils.isNotBlank(item.createdOnText)) {
                h.dateView.setText(item.createdOnText);
            } else {
                h.dateView.setText("");
            }

            if (StringUtils.isNotBlank(item.statementText)) {
                h.remainingPeriodView.setText(item.statementText);
            } else {
                h.remainingPeriodView.setText("");
            }

            // The radio state comes from the model flag, so a rebind shows whatever selectPosition
            // or a tap last set.
            h.radioLayout.setChecked(item.isSelected());

            h.radioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecks the previous order. A visible holder is updated directly, while a
                    // scrolled-away row is marked changed so it rebinds unchecked, and in both
                    // cases its model flag is cleared.
                    if (selectedPosition > -1) {
                        PayOrderViewHolder viewHolder = (PayOrderViewHolder) recyclerView
                                .findViewHolderForLayoutPosition(selectedPosition);
                        if (viewHolder != null) {
                            viewHolder.radioLayout.setChecked(false);
                        } else {
                            notifyItemChanged(selectedPosition);
                        }
                        getItems().get(selectedPosition).setSelected(false);
                    }
                    selectedPosition = h.getAdapterPosition();
                    // 订单变了需要重新选择新的产品
                    gearAdapter.selectPosition(gearViewHolder.getAdapterPosition());
                    item.setSelected(true);
                    h.radioLayout.setChecked(true);
                    PickGearActivity pickGearActivity = (PickGearActivity) getActivity();
                    if (gearAdapter.getItems()
                            .get(gearViewHolder.getAdapterPosition())
                            .jxbPayOrders.contains(item)) {
                        pickGearActivity.payMethodId = 32;
                    }
                    pickGearActivity.selectedPayOrder = item;
                    // The product holder's adapter position indexes both the adapter's items and
                    // data.transferableProducts, which were loaded from the same list.
                    pickGearActivity.selectedProduct = pickGearActivity.data.transferableProducts
                            .get(gearViewHolder.getAdapterPosition());
                    // The next button is enabled only here, after both the product and the pay
                    // order are recorded.
                    pickGearActivity.nextButton.setEnabled(true);
                }
            });
        }

        /**
         * Holder for one pay-order row: its date, its remaining-period text and the radio layout
         * that acts as its selector.
         */
        static class PayOrderViewHolder extends BaseAdapter.BaseViewHolder {

            TextView dateView;
            TextView remainingPeriodView;
            RadioRelativeLayout radioLayout;

            PayOrderViewHolder(View itemView, BaseActivity activity) {
                super(itemView, activity);
                radioLayout = (RadioRelativeLayout) itemView.findViewById(R.id.radio_layout);
                dateView = (TextView) itemView.findViewById(R.id.date);
                remainingPeriodView = (TextView) itemView.findViewById(R.id.remaining_period);
            }
        }
    }

}
