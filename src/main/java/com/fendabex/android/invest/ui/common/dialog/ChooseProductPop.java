/*
 * Shows a bottom sheet where the user picks one product from a list, chooses how many copies to
 * buy and moves on to the order check screen. newInstance stores the product list as a
 * serializable argument and onCreate reads it back. onDialogCreated gives that same list to a
 * picture pager and to a label list laid out with FlowLayoutManager. Tapping a label calls
 * selectProduct, which adjusts the product's order limits, moves the highlight, syncs the pager
 * and hints, sets the copies picker range and recomputes the total. The selection lives on
 * productAdapter and is shared by the picker listener, onClick and onDismiss.
 */
package com.fendabex.android.invest.ui.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.ChooseProductModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.adapter.BasePagerAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseBottomSheetFragment;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.listener.OnPageChangeWrapper;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.ChooseCopiesNumView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.FlowLayoutManager;
import com.fendabex.android.invest.ui.mi.MiCheckOrderActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.NumberUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

public class ChooseProductPop extends BaseBottomSheetFragment implements View.OnClickListener {
    private AppCompatImageView closeButton;
    private RecyclerView productList;
    private ChooseCopiesNumView copiesNumView;
    private AppCompatTextView productNameText;
    private AppCompatTextView buyHintText;
    private AppCompatTextView leftCopiesHint;
    private AppCompatTextView buyCopiesHint;
    private AppCompatTextView totalPayText;
    private AppCompatTextView buyButton;
    private AppCompatTextView positionHint;
    private ViewPager picturePager;
    private NestedScrollView scrollView;
    private View picHintLayout;

    /**
     * Filled from the arguments in onCreate or replaced through setData, and read again by the
     * page listener and by onDialogCreated.
     */
    private ChooseProductModel.Data data;
    /**
     * Besides feeding the label list, this adapter holds the current selection in selectedProduct
     * and selectedPosition.
     */
    private ProductAdapter productAdapter;
    private ProductPagerAdapter pagerAdapter;

    public static ChooseProductPop newInstance(ChooseProductModel.Data data) {
        ChooseProductPop pop = new ChooseProductPop();
        Bundle bundle = new Bundle();
        // The key must match the one onCreate uses in getSerializable, or the dialog dismisses
        // itself straight away.
        bundle.putSerializable(IntentHelper.getDataIdName(), data);
        pop.setArguments(bundle);
        return pop;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment inside the condition sets data as a side effect, so a missing bundle and
        // a null entry both end in a short toast and a dismiss.
        if (getArguments() == null || (data = (ChooseProductModel.Data) getArguments().getSerializable(IntentHelper.getDataIdName())) == null) {
            ToastUtils.showShort("加载出错");
            dismissAllowingStateLoss();
        }
    }

    /**
     * This only swaps the reference without touching any view, so the new list shows up only where
     * data is read later, such as in onDialogCreated.
     */
    public void setData(ChooseProductModel.Data data) {
        this.data = data;
    }

    @Override
    public void initView(View view) {
        closeButton = view.findViewById(R.id.btn_close);
        leftCopiesHint = view.findViewById(R.id.left_copies_hint);
        productList = view.findViewById(R.id.products_view);
        buyHintText = view.findViewById(R.id.buy_hint);
        copiesNumView = view.findViewById(R.id.choose_num_view);
        buyCopiesHint = view.findViewById(R.id.buy_copies_hint);
        totalPayText = view.findViewById(R.id.total_pay);
        buyButton = view.findViewById(R.id.btn_buy);
        picturePager = view.findViewById(R.id.view_pager);
        scrollView = view.findViewById(R.id.scroll_view);
        positionHint = view.findViewById(R.id.current_position_hint);
        productNameText = view.findViewById(R.id.pic_product_name);
        picHintLayout = view.findViewById(R.id.pic_hint_layout);
        closeButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        picturePager.setOffscreenPageLimit(1);
        // Keeps the product name and the "page of count" hint in step when the user swipes. The
        // count check skips positions past the list; with 3 products, position 2 gives page 3, and
        // 3 >= 3 lets it through.
        picturePager.addOnPageChangeListener(new OnPageChangeWrapper() {
            @Override
            public void onPageSelected(int position) {
                if (data != null && data.products != null) {
                    int count = data.products.size();
                    int pageNumber = position + 1;
                    if (count >= pageNumber) {
                        ChooseProductModel.Product product = data.products.get(position);
                        if (product != null) {
                            productNameText.setText(StringUtils.emptyIfBlank(product.name));
                        }
                        positionHint.setText(HtmlUtils.fromHtml(getString(R.string.wfd_hint_pos, pageNumber, data.products.size())));
                    }
                }
            }
        });

        // Posted so the pager already has its measured width; the height becomes width / 1.67, so
        // 1002 px wide gives 600 px, matching the 1.67 aspect ratio set on each page image.
        picturePager.post(() -> {
            picturePager.getLayoutParams().height = (int) (picturePager.getWidth() / 1.67F);
            picturePager.requestLayout();
        });

        productList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each label gets 8 dp above and below and 6 dp left and right, so two neighbours
                // end up 12 dp apart horizontally.
                outRect.top = outRect.bottom = DensityUtils.dp2px(8);
                outRect.left = outRect.right = DensityUtils.dp2px(6);
            }
        });
        productList.setLayoutManager(new FlowLayoutManager(productList));

        // Total = copies × selected unit price, formatted with two decimals through
        // AmountFormatter. Blank picker text or no selected product clears the total instead of
        // showing a zero amount.
        copiesNumView.setOnDataChangeListener(pickerData -> {
            if (StringUtils.isBlank(pickerData)
                    || productAdapter == null
                    || productAdapter.selectedProduct == null) {
                totalPayText.setText("");
                return;
            }
            int num = NumberUtils.parseInt(pickerData);
            totalPayText.setText(getString(R.string.wf_total_yuan, AmountFormatter.formatDecimal(2, num * productAdapter.selectedProduct.unitPrice)));
        });

        // While the copies picker has focus, the pager, label list and picture hint are hidden.
        // When focus leaves, they come back and the scroll view jumps to its bottom after 400 ms,
        // which gives the layout time to settle after the views reappear.
        copiesNumView.setOnFocusListener(hasFocus -> {
            if (hasFocus) {
                picturePager.post(() -> {
                    picturePager.setVisibility(View.GONE);
                    productList.setVisibility(View.GONE);
                    picHintLayout.setVisibility(View.GONE);
                });
            } else {
                picturePager.post(() -> {
                    picturePager.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.VISIBLE);
                    picHintLayout.setVisibility(View.VISIBLE);
                });
                scrollView.postDelayed(() -> scrollView.fullScroll(View.FOCUS_DOWN), 400);
            }
        });

        // Until selectProduct sets a real range, the picker allows only 0 and buying stays
        // disabled.
        copiesNumView.setMinValue(0);
        copiesNumView.setMaxValue(0);
        buyButton.setEnabled(false);
    }

    /**
     * Creates both adapters the first time and only refreshes them afterwards. A still-valid,
     * in-stock selection is kept; otherwise the first product with stock above zero is selected.
     * If no product has stock, nothing is selected.
     */
    @Override
    public void onDialogCreated(@NonNull Dialog dialog) {
        picturePager.setVisibility(View.VISIBLE);
        if (data != null && data.products != null) {
            if (pagerAdapter == null) {
                // The host activity is cast to BaseActivity, so this dialog can only be shown from
                // such an activity.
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

            // The kept selection must be inside the list bounds, non-null and have at least one
            // unit in stock; a product that sold out since the last showing fails this check and
            // is replaced.
            if (productAdapter.selectedPosition > -1
                    && data.products.size() - 1 >= productAdapter.selectedPosition
                    && data.products.get(productAdapter.selectedPosition) != null
                    && data.products.get(productAdapter.selectedPosition).stockQuantity >= 1) {
                return;
            }
        } else {
            return;
        }

        // This loop is reached only when data and its product list are both non-null, because
        // every other path above has already returned.
        for (int i = 0; i < data.products.size(); i++) {
            ChooseProductModel.Product product = data.products.get(i);
            if (product.stockQuantity > 0) {
                selectProduct(i, product);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismissAllowingStateLoss();
                break;
            // The buy button is enabled only inside selectProduct, which also sets
            // selectedProduct. The extras carry that product's id and the picker's current number.
            case R.id.btn_buy:
                Intent intent = new Intent(getBaseActivity(), MiCheckOrderActivity.class);
                intent.putExtra("product_id", productAdapter.selectedProduct.id);
                intent.putExtra("product_num", copiesNumView.getCurrentNum());
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Clearing the selection makes the keep-selection check in onDialogCreated fail, so the next
     * showing picks the first in-stock product again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (productAdapter != null) {
            productAdapter.selectedProduct = null;
            productAdapter.selectedPosition = -1;
        }
    }

    /**
     * The early return compares references, so tapping the already selected label does nothing.
     * The limit changes below write into the shared model object, so they persist across showings.
     */
    private void selectProduct(int position, @NonNull ChooseProductModel.Product product) {
        if (productAdapter.selectedProduct == product) {
            return;
        }

        // A maximum of 0 is treated as "up to stock" and a minimum of 0 as 1. With stock 5, min 0
        // and max 10, the result is min 1 and max 5.
        if (product.maxOrderQuantity == 0) {
            product.maxOrderQuantity = product.stockQuantity;
        }

        if (product.minOrderQuantity == 0) {
            product.minOrderQuantity = 1;
        }

        if (product.stockQuantity < product.maxOrderQuantity) {
            product.maxOrderQuantity = product.stockQuantity;
        }

        // When the minimum exceeds stock the product is marked as not orderable; the buy button
        // below is then disabled as well.
        if (product.minOrderQuantity > product.stockQuantity) {
            product.canOrder = false;
        }

        // The old and new rows are both redrawn so the highlight moves; -1 means there was no
        // earlier row to redraw.
        int previousPosition = productAdapter.selectedPosition;
        productAdapter.selectedPosition = position;
        productAdapter.selectedProduct = product;

        if (previousPosition > -1) {
            productAdapter.notifyItemChanged(previousPosition);
        }
        productAdapter.notifyItemChanged(position);
        // Moving the pager also fires onPageSelected, but the texts are set here directly as well.
        picturePager.setCurrentItem(position);

        if (data != null && data.products != null) {
            int count = data.products.size();
            int pageNumber = position + 1;
            if (count >= pageNumber) {
                // Uses the selected product's name rather than reading it back from the list.
                productNameText.setText(StringUtils.emptyIfBlank(product.name));
                positionHint.setText(HtmlUtils.fromHtml(getString(R.string.wfd_hint_pos, pageNumber, data.products.size())));
            }
        }

        leftCopiesHint.setText(getString(R.string.wf_left_copies_hint, product.stockQuantity, product.targetQuantity));
        // Taking the smaller value keeps the picker minimum at or below its maximum even for a
        // product that cannot be ordered. With stock 2 and min 3, the range becomes 2..2 while the
        // buy button is disabled.
        int minValue = Math.min(product.minOrderQuantity, product.maxOrderQuantity);
        int maxValue = product.maxOrderQuantity;
        // The maximum goes first: the picker still holds 0..0 from initView, and a minimum above
        // the old maximum would make it fall back to its default range.
        copiesNumView.setMaxValue(maxValue);
        copiesNumView.setMinValue(minValue);

        // 可以购买
        buyButton.setEnabled(product.stockQuantity > 0 && product.minOrderQuantity <= product.stockQuantity);

        // 购买要求
        if (StringUtils.isNotBlank(product.customerLevelText)) {
            // The customer-level requirement is shown only when the product has non-blank text for
            // it; otherwise the line is removed from the layout.
            buyHintText.setText(product.customerLevelText);
            buyHintText.setVisibility(View.VISIBLE);
        } else {
            buyHintText.setVisibility(View.GONE);
        }

        // 购买说明
        buyCopiesHint.setText(AmountFormatter.format(
                StringUtils.emptyIfBlank(product.orderTips)
                        + " 每份" + AmountFormatter.formatDecimal(2, product.unitPrice) + "元"));

        // 总支付金额
        totalPayText.setText(getString(R.string.wf_total_yuan, AmountFormatter.formatDecimal(2, copiesNumView.getCurrentNum() * productAdapter.selectedProduct.unitPrice)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.mi_prj_det_pop_layout;
    }

    /**
     * Renders each product as a rounded text label. It also holds the selection shared with the
     * dialog, and selectedPosition -1 means nothing is selected.
     */
    private static class ProductAdapter extends BaseAdapter<ChooseProductModel.Product> {
        ChooseProductModel.Product selectedProduct;
        int selectedPosition = -1;

        /**
         * Lets each view holder send taps back to the dialog's selectProduct.
         */
        ChooseProductPop pop;

        ProductAdapter(BaseActivity activity, ChooseProductPop pop) {
            super(activity);
            this.pop = pop;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Labels are built in code rather than inflated: 14 sp text, 8 dp horizontal and 4 dp
            // vertical padding.
            AppCompatTextView textView = new AppCompatTextView(getActivity());
            textView.setTextSize(14);
            textView.setPadding(DensityUtils.dp2px(8), DensityUtils.dp2px(4),
                    DensityUtils.dp2px(8), DensityUtils.dp2px(4));
            textView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selector_corner_4_primary_color));
            return new ProductViewHolder(textView, this, pop);
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull ChooseProductModel.Product item) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            productViewHolder.label.setText(StringUtils.emptyIfBlank(item.name));
            // Out-of-stock labels are disabled and drawn in the gray hint color, so taps on them
            // do not reach the click listener.
            productViewHolder.label.setEnabled(item.stockQuantity > 0);

            if (item.stockQuantity > 0) {
                productViewHolder.label.setTextColor(
                        ContextCompat.getColor(getActivity(), R.color.primary_text_color_gray_4a));
            } else {
                productViewHolder.label.setTextColor(
                        ContextCompat.getColor(getActivity(), R.color.dark_hint_color_gray_9b));
            }

            // Only the row at selectedPosition gets the primary-color background, which is why
            // selectProduct redraws both the old and the new row.
            if (selectedPosition == position) {
                productViewHolder.label.setBackgroundDrawable(
                        ContextCompat.getDrawable(getActivity(), R.drawable.shape_corner_4_bg_primary_color));
            } else {
                productViewHolder.label.setBackgroundDrawable(
                        ContextCompat.getDrawable(getActivity(), R.drawable.shape_corner_4_bg_f5));
            }
            // Stored here so onClick passes the exact object shown in this row to selectProduct.
            productViewHolder.product = item;
        }


        /**
         * Holds one label and forwards its taps to the dialog.
         */
        static class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            AppCompatTextView label;
            ProductAdapter adapter;
            ChooseProductModel.Product product;

            ChooseProductPop pop;

            ProductViewHolder(View itemView, ProductAdapter adapter, ChooseProductPop pop) {
                super(itemView);
                this.adapter = adapter;
                this.pop = pop;
                this.label = (AppCompatTextView) itemView;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Passes the holder's current adapter position along with the product stored
                // during the last bind.
                pop.selectProduct(getAdapterPosition(), product);
            }
        }
    }

    /**
     * Builds one image page per product for the picture pager.
     */
    private static class ProductPagerAdapter extends BasePagerAdapter<ChooseProductModel.Product> {

        ProductPagerAdapter(BaseActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public View createView(@NonNull ChooseProductModel.Product item) {
            // Each page fades in over 300 ms, shows a center-cropped placeholder, fits the real
            // image inside and asks for a 1.67 aspect ratio.
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getActivity());
            simpleDraweeView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            simpleDraweeView.setHierarchy(new GenericDraweeHierarchyBuilder(getActivity().getResources())
                    .setFadeDuration(300)
                    .setPlaceholderImage(R.drawable.ic_place_holder_default, ScalingUtils.ScaleType.CENTER_CROP)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setDesiredAspectRatio(1.67f)
                    .build());

            // The reward text is split on double quotes and the second-to-last piece is loaded as
            // the image. A value shaped like a"b"c splits into a, b, c and loads b. With fewer
            // than two pieces nothing is loaded, and the placeholder stays.
            if (item.reward != null) {
                String[] sdf = item.reward.split("\"");
                if (sdf.length >= 2) {
                    ImageLoader.load(simpleDraweeView, sdf[sdf.length - 2]);
                }
            } else {
                ImageLoader.load(simpleDraweeView, null);
            }
            return simpleDraweeView;
        }
    }
}
