/*
 * Binds one FixedAssetsModel.Item to a row of four text views: transaction title, time, signed
 * amount and labelled balance. setData stores the item, sets dirty bit 1 and requests a rebind.
 * executeBindings takes and clears the bits under the lock and rewrites all four views when bit 1
 * or the invalidate-all bit 2 is set. The amount and balance texts are assembled from several
 * fields and a string resource.
 */
package com.fendabex.android.invest.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.View;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.FixedAssetsModel;

public class FixedAssetsItemBinding extends ViewDataBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @Nullable
  private FixedAssetsModel.Item data;
  /**
   * Starts with every bit set, then the constructor's invalidateAll narrows it to bit 2.
   */
  private long mDirtyFlags = -1;

  @NonNull
  private final ConstraintLayout rootLayout;
  @NonNull
  private final AppCompatTextView titleText;
  @NonNull
  private final AppCompatTextView dateText;
  @NonNull
  private final AppCompatTextView amountText;
  @NonNull
  private final AppCompatTextView balanceText;

  public FixedAssetsItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // sViewsWithIds is null, so all five slots (the root and four text views) are found without an
    // id table, and each has its tag cleared.
    final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
    this.rootLayout = ((ConstraintLayout) bindings[0]);
    this.rootLayout.setTag(null);
    this.titleText = ((AppCompatTextView) bindings[1]);
    this.titleText.setTag(null);
    this.dateText = ((AppCompatTextView) bindings[2]);
    this.dateText.setTag(null);
    this.amountText = ((AppCompatTextView) bindings[3]);
    this.amountText.setTag(null);
    this.balanceText = ((AppCompatTextView) bindings[4]);
    this.balanceText.setTag(null);
    setRootTag(root);
    this.invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs. Bit 2 alone still rebinds every view because the mask in
      // executeBindings contains it.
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
    // 3 is the id of the data variable, the one setData notifies.
    if (variableId != 3) {
      return false;
    }
    setData((FixedAssetsModel.Item) variable);
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The data variable is a plain object, so no field changes are observed.
    return false;
  }

  public void setData(@Nullable FixedAssetsModel.Item data) {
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
    // The item is read once so that every text in this pass comes from the same object.
    FixedAssetsModel.Item data = this.data;
    String transactionTitle = null;
    String time = null;
    String balance = null;
    String amount = null;
    String txFlag = null;
    if ((dirtyFlags & 3L) != 0) {
      if (data != null) {
        balance = data.balanceText;
        time = data.inpDatTimeText;
        amount = data.amountText;
        txFlag = data.txFlag;
        transactionTitle = data.transactionTitle;
      }
      // The balance is shown after the fixed_assets_balance string resource, read through the
      // balance view's resources.
      balance = this.balanceText.getResources().getString(R.string.fixed_assets_balance) + balance;
      // The sign flag goes in front of the amount; for example, txFlag "-" and amountText "10.00"
      // give "-10.00".
      amount = txFlag + amount;
    }
    // All four views are written together, so a change to any field of the item rewrites the whole
    // row.
    if ((dirtyFlags & 3) != 0) {
      TextViewBindingAdapter.setText(this.titleText, transactionTitle);
      TextViewBindingAdapter.setText(this.dateText, time);
      TextViewBindingAdapter.setText(this.amountText, amount);
      TextViewBindingAdapter.setText(this.balanceText, balance);
    }
  }
}
