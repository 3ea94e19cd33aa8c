/*
 * Binds a FixedAssetsModel.Detail to a header that shows its dateStr in one text view. It also
 * exposes a second layout, detailLayout, which this class never writes. setData sets dirty bit 1
 * and requests a rebind. executeBindings takes and clears the bits under the lock and sets the
 * date text when bit 1 or the invalidate-all bit 2 is present.
 */
package com.fendabex.android.invest.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.FixedAssetsModel;

public class FixedAssetsDetailBinding extends ViewDataBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 2 is found through this id, which is how detailLayout is located.
    sViewsWithIds.put(R.id.detail_layout, 2);
  }

  @Nullable
  private FixedAssetsModel.Detail data;
  /**
   * Every bit is set at first; the constructor's invalidateAll narrows it to 2.
   */
  private long mDirtyFlags = -1;

  @NonNull
  public final LinearLayoutCompat detailLayout;
  @NonNull
  private final LinearLayoutCompat rootLayout;
  @NonNull
  public final TextView dateText;

  public FixedAssetsDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
    // detailLayout keeps its tag, unlike the root and date views below.
    this.detailLayout = ((LinearLayoutCompat) bindings[2]);
    this.rootLayout = ((LinearLayoutCompat) bindings[0]);
    this.rootLayout.setTag(null);
    this.dateText = ((TextView) bindings[1]);
    this.dateText.setTag(null);
    setRootTag(root);
    // Ensures the first binding pass writes the date even before setData.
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
    // 3 is the id of the data variable, the one setData notifies.
    if (variableId != 3) {
      return false;
    }
    setData((FixedAssetsModel.Detail) variable);
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The data variable is a plain object, so no field changes are observed.
    return false;
  }

  public void setData(@Nullable FixedAssetsModel.Detail data) {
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
      // The read and the reset are done together under the lock, so a setData during binding is
      // not lost.
      mDirtyFlags = 0;
    }
    FixedAssetsModel.Detail data = this.data;
    String time = null;
    if ((dirtyFlags & 3L) != 0) {
      if (data != null) {
        time = data.dateStr;
      }
    }
    // If data is null, time stays null and the date view is passed null.
    if ((dirtyFlags & 3) != 0) {
      TextViewBindingAdapter.setText(this.dateText, time);
    }
  }
}
