/*
 * Binds a RepaymentListNewModel.PaymentResult to a row. The row shows its time, the paid and
 * unpaid transaction counts, the paid amount, and a summary built from the unpaid amount plus
 * tips. setData sets dirty bit 1 and requests a rebind. executeBindings takes and clears the bits
 * under the lock, derives the display strings through AmountFormatter, and writes all five text
 * views when bit 1 or the invalidate-all bit 2 is set. itemContent is located by id only and is
 * never written here.
 */
package com.fendabex.android.invest.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.RepaymentListNewModel;
import com.fendabex.android.invest.util.AmountFormatter;

public class RepaymentItemBinding extends ViewDataBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 6 is found through this id and becomes itemContent.
    sViewsWithIds.put(R.id.item_content, 6);
  }

  @Nullable
  private RepaymentListNewModel.PaymentResult data;
  /**
   * Every bit is set at first; the constructor's invalidateAll narrows this to bit 2.
   */
  private long mDirtyFlags = -1;

  @NonNull
  public final LinearLayoutCompat itemContent;
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  private final AppCompatTextView dateText;
  @NonNull
  private final AppCompatTextView unpaidCountText;
  @NonNull
  private final AppCompatTextView summaryText;
  @NonNull
  private final AppCompatTextView paidCountText;
  @NonNull
  private final AppCompatTextView paidAmountText;

  public RepaymentItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // Seven slots hold the root, five text views and itemContent. Only the first six have their
    // tags cleared.
    final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
    this.itemContent = ((LinearLayoutCompat) bindings[6]);
    this.rootLayout = ((LinearLayout) bindings[0]);
    this.rootLayout.setTag(null);
    this.dateText = ((AppCompatTextView) bindings[1]);
    this.dateText.setTag(null);
    this.unpaidCountText = ((AppCompatTextView) bindings[2]);
    this.unpaidCountText.setTag(null);
    this.summaryText = ((AppCompatTextView) bindings[3]);
    this.summaryText.setTag(null);
    this.paidCountText = ((AppCompatTextView) bindings[4]);
    this.paidCountText.setTag(null);
    this.paidAmountText = ((AppCompatTextView) bindings[5]);
    this.paidAmountText.setTag(null);
    setRootTag(root);
    this.invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // 3 is the data variable's id, as notified by setData.
    if (variableId == 3) {
      setData((RepaymentListNewModel.PaymentResult) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound.
    return false;
  }

  public void setData(@Nullable RepaymentListNewModel.PaymentResult data) {
    this.data = data;
    synchronized (this) {
      mDirtyFlags |= 1;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    RepaymentListNewModel.PaymentResult data = this.data;
    // Counts and amounts start at zero. With null data the row still shows zero counts and
    // formatted zero amounts, while time and tips stay null.
    int unPayTxCount = 0;
    int payTxCount = 0;
    float unPayTotalAmount = 0f;
    float payTotalAmount = 0f;
    String time = null;
    String projectIncomeTypeTips = null;
    String unpaidAmount = null;
    String unpaidText = null;
    SpannableStringBuilder summaryText = null;
    String paidText = null;
    String paidAmount = null;
    if ((dirtyFlags & 3L) != 0) {
      if (data != null) {
        unPayTotalAmount = data.totalUnPayAmount;
        payTxCount = data.totalPayAmountCount;
        payTotalAmount = data.totalPayAmount;
        projectIncomeTypeTips = data.projectIncomTypeTips;
        time = data.time;
        unPayTxCount = data.totalUnPayAmountCount;
      }
      // Both amounts use two decimals through AmountFormatter.formatDecimal.
      unpaidAmount = AmountFormatter.formatDecimal(2, unPayTotalAmount);
      // Each count label is built in two steps: prefix and count here, then the suffix appended
      // below. A paid count of 3 gives "已收款(3笔)：".
      paidText = "已收款(" + payTxCount;
      paidAmount = AmountFormatter.formatDecimal(2, payTotalAmount);
      unpaidText = "待收款(" + unPayTxCount;
      // The summary is a spannable from AmountFormatter.formatWithTips. It combines the already
      // formatted unpaid amount with the tips text, so formatDecimal must run first.
      summaryText = AmountFormatter.formatWithTips(unpaidAmount, projectIncomeTypeTips);
      paidText = paidText + "笔)：";
      unpaidText = unpaidText + "笔)：";
    }
    if ((dirtyFlags & 3) != 0) {
      TextViewBindingAdapter.setText(this.dateText, time);
      TextViewBindingAdapter.setText(this.unpaidCountText, unpaidText);
      // The local summaryText spannable shadows the view field of the same name, so
      // this.summaryText is needed to reach the view.
      TextViewBindingAdapter.setText(this.summaryText, summaryText);
      TextViewBindingAdapter.setText(this.paidCountText, paidText);
      TextViewBindingAdapter.setText(this.paidAmountText, paidAmount);
    }
  }
}
