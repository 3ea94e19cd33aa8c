/*
 * Shows a bottom sheet where the user picks one product, sees its picture, chooses a number of
 * copies and goes on to order checkout. The product list comes from the serialized fragment
 * arguments or from setData. onDialogCreated binds that list to two adapters: a picture pager and
 * a chip list. Selection state lives in ProductAdapter's fields and changes only through
 * selectProduct, which normalizes the product's order limits and then updates the chips, copy
 * chooser, hints, total and buy button. Buying passes the selected product id and copy count to
 * MiCheckOrderActivity, and dismissal clears the selection so the next showing picks again.
 */
package com.fendabex.android.invest.ui.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.ChooseProductModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.adapter.BasePagerAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseBottomSheetFragment;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.ChooseCopiesNumView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.FlowLayoutManager;
import com.fendabex.android.invest.ui.mi.MiCheckOrderActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.NumberUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

public class ChooseProductPopNew extends BaseBottomSheetFragment implements View.OnClickListener {
    private AppCompatImageView btnClose;
    private AppCompatTextView leftCopiesHint;
    private ChooseCopiesNumView chooseNumView;
    private AppCompatTextView buyCopiesHint;
    private AppCompatTextView totalPay;
    private AppCompatTextView buyButton;
    private NestedScrollView scrollView;
    private View picHintLayout;
    private RecyclerView productList;
    private ViewPager picturePager;

    private ProductAdapter productAdapter;
    private ProductPagerAdapter pagerAdapter;
    private ChooseProductModel.Data data;

    /**
     * Stores the data under IntentHelper's data key so that onCreate can read it back, including
     * when the fragment is recreated from its arguments.
     */
    public static ChooseProductPopNew newInstance(@NonNull ChooseProductModel.Data data) {
        ChooseProductPopNew cppn = new ChooseProductPopNew();
        Bundle params = new Bundle();
        params.putSerializable(IntentHelper.getDataIdName(), data);
        cppn.setArguments(params);
        return cppn;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The assignment happens inside the condition, so data is filled from the arguments. If
        // the arguments or the stored value are absent, an error toast is shown and the sheet is
        // dismissed.
        if (getArguments() == null || (data = (ChooseProductModel.Data) getArguments().getSerializable(IntentHelper.getDataIdName())) == null) {
            ToastUtils.showShort("加载出错");
            dismissAllowingStateLoss();
        }
    }

    /**
     * Replaces the data read from the arguments; it takes effect the next time onDialogCreated
     * binds the adapters.
     */
    public void setData(@NonNull ChooseProductModel.Data data) {
        this.data = data;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mi_prj_det_pop_layout_new;
    }

    @Override
    public void initView(View contentView) {
        btnClose = (AppCompatImageView) contentView.findViewById(R.id.btn_close);
        leftCopiesHint = (AppCompatTextView) contentView.findViewById(R.id.left_copies_hint);
        chooseNumView = (ChooseCopiesNumView) contentView.findViewById(R.id.choose_num_view);
        buyCopiesHint = (AppCompatTextView) contentView.findViewById(R.id.buy_copies_hint);
        totalPay = (AppCompatTextView) contentView.findViewById(R.id.total_pay);
        buyButton = (AppCompatTextView) contentView.findViewById(R.id.btn_buy);
        scrollView = (NestedScrollView) contentView.findViewById(R.id.scroll_view);
        picHintLayout = contentView.findViewById(R.id.pic_hint_layout);
        productList = (RecyclerView) contentView.findViewById(R.id.products_view);
        picturePager = (ViewPager) contentView.findViewById(R.id.view_pager);
        productList.setLayoutManager(new FlowLayoutManager(productList));

        btnClose.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        // Recomputes the total whenever the copy text changes. Blank text or no selection clears
        // it; otherwise copies times unit price is formatted to two decimals. For example, 3
        // copies at 100.5 give 301.50 inside the wf_total_yuan string.
        chooseNumView.setOnDataChangeListener(text -> {
            if (StringUtils.isBlank(text) || productAdapter == null || productAdapter.selectedProduct == null) {
                totalPay.setText("");
            } else {
                int copies = NumberUtils.parseInt(text);
                totalPay.setText(getString(R.string.wf_total_yuan,
                        AmountFormatter.formatDecimal(2, copies * productAdapter.selectedProduct.unitPrice)));
            }
        });
        chooseNumView.setOnFocusListener(hasFocus -> {
            if (hasFocus == false) {
                // When the copy input loses focus, the scroll view is scrolled fully to its bottom
                // 400 ms later through postDelayed.
                scrollView.postDelayed(() -> scrollView.fullScroll(View.FOCUS_DOWN), 400);
            }
        });
        // Until a product is selected, the chooser range is 0..0 and buying is disabled. If no
        // product has stock, these values stay in place.
        chooseNumView.setMinValue(0);
        chooseNumView.setMaxValue(0);
        buyButton.setEnabled(false);
    }

    @Override
    public void onDialogCreated(@NonNull Dialog dialog) {
        // Runs each time the dialog is built. The adapters are created once, and later calls only
        // rebind them to the current product list.
        if (data != null && data.products != null) {
            if (pagerAdapter == null) {
                pagerAdapter = new ProductPagerAdapter((BaseActivity) getActivity());
                pagerAdapter.setPages(data.products);
                picturePager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.setPages(data.products);
                pagerAdapter.notifyDataSetChanged();
            }

            if (productAdapter == null) {
                productAdapter = new ProductAdapter(getBaseActivity(), this);
                productAdapter.setItems(data.products);
                productList.setAdapter(productAdapter);
            } else {
                productAdapter.setItems(data.products);
                productAdapter.notifyDataSetChanged();
            }

            // An existing selection is kept only if its position is still inside the list, the
            // product there is not null and it has stock. Otherwise the first product with
            // stockQuantity above 0 is selected, and if none has stock nothing is selected.
            if ((productAdapter.selectedPosition <= -1)
                    || data.products.size() - 1 < productAdapter.selectedPosition
                    || data.products.get(productAdapter.selectedPosition) == null
                    || data.products.get(productAdapter.selectedPosition).stockQuantity < 1) {
                // 没选中或者选中无余量，重新选
                for (int i = 0; i < data.products.size(); i++) {
                    ChooseProductModel.Product product = data.products.get(i);
                    if (product.stockQuantity > 0) {
                        selectProduct(i, product);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismissAllowingStateLoss();
                break;

            case R.id.btn_buy:
                Intent intent = new Intent(getBaseActivity(), MiCheckOrderActivity.class);
                // Only selectProduct enables the button, and it also sets selectedProduct, so
                // selectedProduct is non-null here while the sheet is showing.
                intent.putExtra("product_id", productAdapter.selectedProduct.id);
                intent.putExtra("product_num", chooseNumView.getCurrentNum());
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the selection makes the next onDialogCreated choose the first in-stock product
        // again. Without this, the early return in selectProduct would skip refreshing the views
        // for the same product.
        if (productAdapter != null) {
            productAdapter.selectedProduct = null;
            productAdapter.selectedPosition = -1;
        }
    }

    private void selectProduct(int position, @NonNull ChooseProductModel.Product selectedProduct) {
        // Selecting the same product object again is ignored, so nothing in the sheet is reset.
        if (productAdapter.selectedProduct == selectedProduct) {
            return;
        }

        // The limits are normalized on the shared product object itself, so the adjusted values
        // persist for later selections. A zero maximum becomes the stock, a zero minimum becomes
        // 1, and a maximum above the stock is clamped to the stock. Example: stock 5 with max 0
        // and min 0 gives a range of 1..5.
        if (selectedProduct.maxOrderQuantity == 0) {
            selectedProduct.maxOrderQuantity = selectedProduct.stockQuantity;
        }

        if (selectedProduct.minOrderQuantity == 0) {
            selectedProduct.minOrderQuantity = 1;
        }

        if (selectedProduct.stockQuantity < selectedProduct.maxOrderQuantity) {
            selectedProduct.maxOrderQuantity = selectedProduct.stockQuantity;
        }

        // If the minimum exceeds the stock the product cannot be ordered. The button below is
        // then left disabled.
        if (selectedProduct.minOrderQuantity > selectedProduct.stockQuantity) {
            selectedProduct.canOrder = false;
        }

        // The previous chip is redrawn to drop its highlight and the new chip to gain it, because
        // bindItem chooses the background from selectedPosition.
        int oldPosition = productAdapter.selectedPosition;

        productAdapter.selectedPosition = position;
        productAdapter.selectedProduct = selectedProduct;

        if (oldPosition > -1) {
            productAdapter.notifyItemChanged(oldPosition);
        }

        productAdapter.notifyItemChanged(position);

        leftCopiesHint.setText(getString(R.string.wf_left_copies_hint, selectedProduct.stockQuantity, selectedProduct.targetQuantity));

        // The lower bound is capped at the maximum so the chooser never gets a minimum above its
        // maximum. Example: stock 3 with minimum 5 gives a range of 3..3, and the buy button stays
        // disabled because 5 exceeds the stock.
        int minValue = Math.min(selectedProduct.minOrderQuantity, selectedProduct.maxOrderQuantity);
        int maxValue = selectedProduct.maxOrderQuantity;

        chooseNumView.setMinValue(minValue);
        chooseNumView.setMaxValue(maxValue);

        buyButton.setEnabled(selectedProduct.stockQuantity > 0
                && selectedProduct.minOrderQuantity <= selectedProduct.stockQuantity);
        // The hint is the product's order tips followed by the per-copy price to two decimals.
        buyCopiesHint.setText(AmountFormatter.format(
                StringUtils.emptyIfBlank(selectedProduct.orderTips)
                        + " 每份"
                        + AmountFormatter.formatDecimal(2,
                        selectedProduct.unitPrice)
                        + "元"
        ));
        // The total is recomputed from the chooser's current value after the new range has been
        // applied.
        totalPay.setText(getString(R.string.wf_total_yuan,
                AmountFormatter.formatDecimal(2,
                        chooseNumView.getCurrentNum() * productAdapter.selectedProduct.unitPrice)));
    }

    /**
     * Chip list adapter that also holds the selection state read by the enclosing sheet. popup is
     * the back reference each holder uses to report taps.
     */
    private static class ProductAdapter extends BaseAdapter<ChooseProductModel.Product> {
        ChooseProductModel.Product selectedProduct;
        int selectedPosition = -1;
        ChooseProductPopNew popup;

        static class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ChooseProductModel.Product product;
            ProductAdapter adapter;
            ChooseProductPopNew popup;
            AppCompatTextView textView;

            ProductViewHolder(View itemView, ProductAdapter adapter, ChooseProductPopNew popup) {
                super(itemView);
                this.adapter = adapter;
                this.popup = popup;
                this.textView = (AppCompatTextView) itemView;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Reports the tap with the holder's current adapter position and the product last
                // bound to it.
                popup.selectProduct(getAdapterPosition(), product);
            }
        }

        ProductAdapter(@NonNull BaseActivity activity, ChooseProductPopNew popup) {
            super(activity);
            this.popup = popup;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each chip is a text view built in code with 14 sp text and 8/4 dp padding. The
            // background set here is replaced on every bind.
            AppCompatTextView textView = new AppCompatTextView(getActivity());
            textView.setTextSize(14);
            textView.setPadding(DensityUtils.dp2px(8), DensityUtils.dp2px(4), DensityUtils.dp2px(8),
                    DensityUtils.dp2px(4));
            textView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selector_corner_4_primary_color));
            return new ProductViewHolder(textView, this, popup);
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull ChooseProductModel.Product item) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            AppCompatTextView textView = productViewHolder.textView;
            textView.setText(StringUtils.emptyIfBlank(item.name));
            // Out-of-stock chips are disabled and grayed. The selected position gets the
            // primary-color background and every other chip the light background.
            textView.setEnabled(item.stockQuantity > 0);
            if (item.stockQuantity > 0) {
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_color_gray_4a));
            } else {
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_hint_color_gray_9b));
            }
            if (selectedPosition == position) {
                textView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_corner_4_bg_primary_color));
            } else {
                textView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_corner_4_bg_f5));
            }
            // Stored so that the holder's click can pass this product to selectProduct.
            productViewHolder.product = item;
        }
    }

    private static class ProductPagerAdapter extends BasePagerAdapter<ChooseProductModel.Product> {
        ProductPagerAdapter(BaseActivity context) {
            super(context);
        }

        @NonNull
        @Override
        public View createView(@NonNull ChooseProductModel.Product item) {
            SimpleDraweeView imageView = new SimpleDraweeView(getActivity());
            // Width matches the parent and height wraps (-1 and -2 are MATCH_PARENT and
            // WRAP_CONTENT). The drawee keeps a 1.67 width-to-height ratio, fades in over 300 ms
            // and shows a center-cropped placeholder first.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            GenericDraweeHierarchy draweeHierarchy = new GenericDraweeHierarchyBuilder(getActivity().getResources())
                    .setFadeDuration(300)
                    .setPlaceholderImage(R.drawable.ic_place_holder_default, ScalingUtils.ScaleType.CENTER_CROP)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setDesiredAspectRatio(1.67f)
                    .build();
            imageView.setHierarchy(draweeHierarchy);
            // The image address is taken from reward as the second-to-last piece after splitting
            // on double quotes. For example, a"b"c splits into three pieces and b is loaded. Fewer
            // than two pieces loads nothing, and a null reward passes null to ImageLoader.
            if (item.reward != null) {
                String[] sa = item.reward.split("\"");
                if (sa.length >= 2) {
                    ImageLoader.load(imageView, sa[sa.length - 2]);
                }
            } else {
                ImageLoader.load(imageView, null);
            }
            return imageView;
        }
    }
}
