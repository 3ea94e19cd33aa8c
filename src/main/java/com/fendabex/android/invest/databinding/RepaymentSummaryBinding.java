/*
 * Binds five separate variables to a header of five text views: a status code and title, subtitle,
 * value and note strings. Each setter stores its value, sets its own dirty bit (1, 2, 4, 8 or 16)
 * and requests a rebind; invalidateAll sets bit 32. executeBindings takes and clears the bits
 * under the lock, then updates only the views whose masks overlap them. The title depends on
 * status, title and subtitle. The two labels depend on status alone. Note and value each depend
 * only on their own variable. Status also chooses between a plain and a formatted title.
 */
package com.fendabex.android.invest.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.util.AmountFormatter;

public class RepaymentSummaryBinding extends ViewDataBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Defaults to 0 until setStatus runs, which selects the plain title and the paid labels.
   */
  @Nullable
  private int status;
  @Nullable
  private String titleText;
  @Nullable
  private String subtitleText;
  @Nullable
  private String valueText;
  @Nullable
  private String noteText;
  /**
   * Bits 1 to 16 are the five variables in setter order, and 32 is invalidate-all. Starting at -1
   * sets them all; the constructor narrows this to 32.
   */
  private long mDirtyFlags = -1;

  @NonNull
  public final AppCompatTextView titleView;
  @NonNull
  private final RelativeLayout rootLayout;
  @NonNull
  private final AppCompatTextView leftLabelView;
  @NonNull
  private final AppCompatTextView rightLabelView;
  @NonNull
  public final AppCompatTextView noteView;
  @NonNull
  public final AppCompatTextView valueView;

  public RepaymentSummaryBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);

    final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
    // Slots 1 to 5 are, in order, the note, value, title, left label and right label views.
    this.titleView = ((AppCompatTextView) bindings[3]);
    this.titleView.setTag(null);
    this.rootLayout = ((RelativeLayout) bindings[0]);
    this.rootLayout.setTag(null);
    this.leftLabelView = ((AppCompatTextView) bindings[4]);
    this.leftLabelView.setTag(null);
    this.rightLabelView = ((AppCompatTextView) bindings[5]);
    this.rightLabelView.setTag(null);
    this.noteView = ((AppCompatTextView) bindings[1]);
    this.noteView.setTag(null);
    this.valueView = ((AppCompatTextView) bindings[2]);
    this.valueView.setTag(null);
    setRootTag(root);

    this.invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 32 is part of every mask in executeBindings, so this rebinds all views.
      mDirtyFlags = 32;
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
    // The ids are the ones each setter notifies.
    switch (variableId) {
      case 7:
        // The Integer is unboxed for setStatus, so a null passed with id 7 throws
        // NullPointerException.
        setStatus((Integer) variable);
        return true;
      case 1:
        setTitle((String) variable);
        return true;
      case 6:
        setSubtitle((String) variable);
        return true;
      case 5:
        setValue((String) variable);
        return true;
      case 4:
        setNote((String) variable);
        return true;
      default:
        return false;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound.
    return false;
  }

  public void setStatus(int status) {
    this.status = status;
    synchronized (this) {
      mDirtyFlags |= 1;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }
  public void setTitle(@Nullable String title) {
    this.titleText = title;
    synchronized (this) {
      mDirtyFlags |= 2;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  public void setSubtitle(@Nullable String subtitle) {
    this.subtitleText = subtitle;
    synchronized (this) {
      mDirtyFlags |= 4;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }
  public void setValue(@Nullable String value) {
    this.valueText = value;
    synchronized (this) {
      mDirtyFlags |= 8;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }
  public void setNote(@Nullable String note) {
    this.noteText = note;
    synchronized (this) {
      mDirtyFlags |= 16;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // All five variables are read once into locals, so one pass uses a single consistent set of
    // values.
    int status = this.status;
    String title = this.titleText;
    String subtitle = this.subtitleText;
    String value = this.valueText;
    String note = this.noteText;

    String leftLabelText = null;
    String rightLabelText = null;
    boolean statusIsZero = false;
    SpannableStringBuilder titleText = null;
    CharSequence titleValue = null;

    statusIsZero = status == 0;
    // 128 marks the plain title, 64 the formatted one
    if ((dirtyFlags & 39) != 0) {
      if (statusIsZero) {
        dirtyFlags |= 128;
      } else {
        dirtyFlags |= 64;
      }
    }
    // Mask 33 is status and invalidate-all; only these two can change the labels.
    if ((dirtyFlags & 33) != 0) {
      boolean statusIsOne = status == 1;
      if ((dirtyFlags & 33) != 0) {
        if (statusIsOne) {
          dirtyFlags |= 512 | 2048;
        } else {
          dirtyFlags |= 256 | 1024;
        }
      }

      // Only status 1 picks the unpaid_date and unpaid_money strings. Status 0 and every other
      // value pick the paid ones.
      if (statusIsOne) {
        leftLabelText = this.leftLabelView.getResources().getString(R.string.unpaid_date);
      } else {
        leftLabelText = this.leftLabelView.getResources().getString(R.string.paid_date);
      }
      if (statusIsOne) {
        rightLabelText = this.rightLabelView.getResources().getString(R.string.unpaid_money);
      } else {
        rightLabelText = this.rightLabelView.getResources().getString(R.string.paid_money);
      }
    }
    // The spannable is built only when status is nonzero, so status 0 never calls formatWithTips.
    if ((dirtyFlags & 64) != 0) {
      titleText = AmountFormatter.formatWithTips(title, subtitle);
    }
    final String rightLabelTextPes = rightLabelText;
    final String leftLabelTextPes = leftLabelText;
    final boolean statusIsZeroPes = statusIsZero;
    if ((dirtyFlags & 39) != 0) {
      // For example, status 0 with title "A" shows "A" unchanged and ignores subtitle. Status 2
      // shows formatWithTips(title, subtitle).
      titleValue = statusIsZeroPes ? title : titleText;
    }


    if ((dirtyFlags & 39) != 0) {
      TextViewBindingAdapter.setText(this.titleView, titleValue);
    }
    if ((dirtyFlags & 33) != 0) {
      TextViewBindingAdapter.setText(this.leftLabelView, leftLabelTextPes);
      TextViewBindingAdapter.setText(this.rightLabelView, rightLabelTextPes);
    }
    // For example, after only setNote, dirtyFlags is 16. Both 16 & 39 and 16 & 33 are 0, 16 & 48
    // is not, and 16 & 40 is 0, so only noteView is rewritten.
    if ((dirtyFlags & 48) != 0) {
      TextViewBindingAdapter.setText(this.noteView, note);
    }
    if ((dirtyFlags & 40) != 0) {
      TextViewBindingAdapter.setText(this.valueView, value);
    }
  }
}
