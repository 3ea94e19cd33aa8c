/*
 * Binds an AddBankCardModel.Data object to a layout and shows its masked real name and masked ID
 * card number in two text views. setData stores the object, sets dirty bit 1 and requests a
 * rebind. invalidateAll sets bit 2 instead. executeBindings then takes and clears the bits under
 * the lock and copies both strings into their views when either bit is set. The next-step button
 * is only located here and is never written.
 */
package com.fendabex.android.invest.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.AddBankCardModel;

public class AddBankCardBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.btn_next_step, 3);
    }

    @NonNull
    public final AppCompatTextView idCardNumberText;
    @NonNull
    public final AppCompatTextView realNameText;
    @Nullable
    private AddBankCardModel.Data data;
    /**
     * Bit 1 means the data changed and bit 2 means rebind everything. Starting at -1 sets every
     * bit, but the constructor's invalidateAll replaces that with 2.
     */
    private long mDirtyFlags = -1;
    @NonNull
    public final AppCompatTextView nextStepButton;
    @NonNull
    private final LinearLayout rootLayout;

    public AddBankCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        // Unlike the bound views below, nextStepButton keeps its tag.
        this.nextStepButton = ((AppCompatTextView) bindings[3]);
        this.idCardNumberText = ((AppCompatTextView) bindings[2]);
        this.idCardNumberText.setTag(null);
        this.realNameText = ((AppCompatTextView) bindings[1]);
        this.realNameText.setTag(null);
        this.rootLayout = ((LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings writes both texts even if setData
        // is never called.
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
        // 2 is the data variable's id, as notified by setData.
        if (variableId == 2) {
            setData((AddBankCardModel.Data) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }

    public void setData(@Nullable AddBankCardModel.Data data) {
        this.data = data;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The read and the reset happen in one locked step. A setData that arrives during
            // binding sets a fresh bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AddBankCardModel.Data data = this.data;
        String realName = null;
        String identityCard = null;
        // Mask 3 covers the data bit and the invalidate-all bit. With null data, both views are
        // passed null.
        if ((dirtyFlags & 3L) != 0) {
            if (data != null) {
                realName = data.maskedRealName;
                identityCard = data.maskedIdCardNumber;
            }
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.idCardNumberText, identityCard);
            TextViewBindingAdapter.setText(this.realNameText, realName);
        }
    }
}
