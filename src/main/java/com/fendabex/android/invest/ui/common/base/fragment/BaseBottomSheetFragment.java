/*
 * Base bottom-sheet dialog fragment that inflates a subclass layout once and reuses it. It caps
 * the sheet's height at about 91% of the screen and opens the sheet fully expanded. onCreateDialog
 * builds the dialog, attaches the content view and obtains the BottomSheetBehavior from the view's
 * parent. It then posts a height adjustment that runs after layout. Dismissal is done by moving
 * the behavior to its hidden state.
 */
package com.fendabex.android.invest.ui.common.base.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.util.DensityUtils;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    protected Dialog dialog;
    protected BottomSheetBehavior behavior;
    protected View contentView;
    /**
     * Computed once per instance as the larger of 91% of screen height and 100dp. For example, a
     * 2000px screen gives max(1820, 100dp in px), which is 1820 on common densities.
     */
    protected int maxHeight = (int) Math.max(DensityUtils.getScreenHeight() * 0.91, DensityUtils.dp2px(100.0F));

    @Override
    public void onStart() {
        super.onStart();
        // Forces full expansion each time the fragment starts. This relies on onCreateDialog
        // having already assigned behavior.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The content view is kept across dialog instances. Detaching it from its old parent here
        // lets a later setContentView re-add it, since Android refuses a child that already has a
        // parent.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        parent.removeView(contentView);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // Inflation and initView run only the first time; later dialogs reuse the same view and
        // its state.
        if (contentView == null) {
            contentView = View.inflate(getActivity(), getLayoutId(), null);

            initView(contentView);
        }
        // Subclass hook that runs before the content is attached, so it can configure the fresh
        // Dialog.
        onDialogCreated(dialog);

        // Only posts a callback. By the time it runs, the code below has already assigned
        // behavior, so the callback can use it.
        adjustPeekHeight();
        dialog.setContentView(contentView);
        // setContentView has wrapped the view in the sheet container. That parent is what carries
        // the behavior and what the background and gravity changes apply to.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        behavior.setHideable(true);
        ((View) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        // Starts hidden; the posted adjustment and onStart then move the sheet to expanded.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        return dialog;
    }

    protected void adjustPeekHeight() {
        if (contentView != null) {
            // Posted so that getHeight returns the measured height after layout, not 0.
            contentView.post(() -> {
                /** 重新设置View的高度 */
                int realHeight = contentView.getHeight() < maxHeight ? contentView.getHeight() : maxHeight;
                // Pins the view to the capped height, for example min(2200, 1820) = 1820. The peek
                // height is set to the same value, so the sheet shows all of it.
                contentView.getLayoutParams().height = realHeight;
                behavior.setPeekHeight(realHeight);
                View parent = (View) contentView.getParent();
                if (parent != null) {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                    // Anchors the container at the top and centered horizontally inside the
                    // CoordinatorLayout.
                    params.gravity = Gravity.TOP | Gravity.CENTER;
                    parent.setLayoutParams(params);
                }
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            });
        }
    }

    public abstract void initView(View view);

    public abstract int getLayoutId();

    protected BaseActivity getBaseActivity() {
        // Returns null when the fragment is detached or hosted by an activity that is not a
        // BaseActivity, so callers must check.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        }
        return null;

    }

    public void show(FragmentManager manager) {
        // Uses the class name as the fragment tag, so each subclass has one predictable tag.
        super.show(manager, getClass().getName());
    }

    @Override
    public void dismiss() {
        // Does nothing while detached from an activity or before a behavior exists. Otherwise it
        // only hides the sheet through the behavior.
        if (getActivity() == null || getActivity().getSupportFragmentManager() == null) {
            return;
        }
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Empty by default; subclasses override it to adjust the dialog before the content is
     * attached.
     */
    public void onDialogCreated(@NonNull Dialog dialog) {

    }
}
