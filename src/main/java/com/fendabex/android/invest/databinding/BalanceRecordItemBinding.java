/*
 * Binds one BalanceRecordModel.JxbTransactionList entry to a row of four text views: description,
 * time, signed amount and balance. setData stores the entry, sets dirty bit 1 and requests a
 * rebind. executeBindings then takes and clears the dirty bits under the lock. It rewrites all
 * four views whenever bit 1 or the invalidate-all bit 2 is set. Two of the four texts are built by
 * concatenation rather than copied directly.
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
import com.fendabex.android.invest.model.BalanceRecordModel;

public class BalanceRecordItemBinding extends ViewDataBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @Nullable
  private BalanceRecordModel.JxbTransactionList data;
  /**
   * Starts with every bit set. The constructor's invalidateAll narrows this to bit 2 before any
   * binding runs.
   */
  private long mDirtyFlags = -1;

  @NonNull
  private final ConstraintLayout rootLayout;
  @NonNull
  private final AppCompatTextView describeText;
  @NonNull
  private final AppCompatTextView dateText;
  @NonNull
  private final AppCompatTextView amountText;
  @NonNull
  private final AppCompatTextView balanceText;

  public BalanceRecordItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // Five slots hold the root and the four text views. sViewsWithIds is null, so no slot comes
    // from an id table, and each view has its tag cleared once it is taken.
    final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
    this.rootLayout = ((ConstraintLayout) bindings[0]);
    this.rootLayout.setTag(null);
    this.describeText = ((AppCompatTextView) bindings[1]);
    this.describeText.setTag(null);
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
      // This assigns 2 rather than OR-ing it in, so a pending data bit is dropped. Everything is
      // still rebound because the mask in executeBindings includes bit 2.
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
    setData((BalanceRecordModel.JxbTransactionList) variable);
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The data variable is a plain object, so no field changes are observed.
    return false;
  }

  public void setData(@Nullable BalanceRecordModel.JxbTransactionList data) {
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
    // The field is read once into a local so that all four texts come from the same entry.
    BalanceRecordModel.JxbTransactionList data = this.data;
    String time = null;
    String balance = null;
    String amount = null;
    String describe = null;
    String txFlag = null;
    if ((dirtyFlags & 3L) != 0) {
      if (data != null) {
        balance = data.balanceText;
        time = data.inpDatTimeText;
        amount = data.amountText;
        describe = data.customizeDescribe;
        txFlag = data.txFlag;
      }
      // Prefixes the balance with the bank_balance string resource, read through the view's
      // resources.
      balance = this.balanceText.getResources().getString(R.string.bank_balance) + balance;
      // Prefixes the amount with txFlag; for example, txFlag "+" and amountText "25.00" give
      // "+25.00".
      amount = txFlag + amount;
    }
    // Uses the same mask as above, so views are touched only when a dirty bit was set.
    if ((dirtyFlags & 3) != 0) {
      TextViewBindingAdapter.setText(this.describeText, describe);
      TextViewBindingAdapter.setText(this.dateText, time);
      TextViewBindingAdapter.setText(this.amountText, amount);
      TextViewBindingAdapter.setText(this.balanceText, balance);
    }
  }
}
