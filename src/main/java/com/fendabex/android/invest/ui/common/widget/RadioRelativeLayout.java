/*
 * A RelativeLayout that works as a checkable radio item. A click checks it, and checking passes
 * the same state to every direct child that implements Checkable. A check then walks up the parent
 * chain to the nearest RadioLinearLayout so that group can update its selection. An optional
 * listener hears every setChecked call, including toggle.
 */
package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class RadioRelativeLayout extends RelativeLayout implements Checkable, View.OnClickListener {

    /**
     * setChecked writes this before the children and the listener see the change, so isChecked
     * inside the callback already returns the new value.
     */
    private boolean checked = false;

    /**
     * Stays -1 until setPositionInGroup is called; this class only stores it.
     */
    private int positionInGroup = -1;

    private OnCheckedChangeListener listener;

    public RadioRelativeLayout(Context context) {
        this(context, null);
    }

    public RadioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true); //获取焦点
        // The view listens to its own clicks, so a later external setOnClickListener would replace
        // this one and clicks would stop checking it.
        setOnClickListener(this);//设置一个点击事件
    }

    @Override
    public void setChecked(boolean check) {
        this.checked = check;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != null && view instanceof Checkable) {
                ((Checkable) view).setChecked(check);
            }
        }
        // Only a check climbs to the group; an uncheck stays local to this view and its children.
        if (check) { //通知外层 RadioLinearLayout 更新选中项
            findRadioParent(getParent());
        }

        // Fires on every call even if the state did not change, e.g. clicking an already checked
        // item reports true again.
        if(listener != null) {
            listener.onCheckedChanged(this, this.checked);
        }
    }

    /**
     * Recursive walk that stops at the first RadioLinearLayout ancestor. It also stops quietly at
     * the top of the hierarchy when no such ancestor exists, and then nothing outside this view
     * learns of the check.
     */
    private void findRadioParent(ViewParent parent) {
        if (parent == null) {
            return;
        }

        if (parent instanceof RadioLinearLayout) {
            ((RadioLinearLayout) parent).setRadioCheck(this);
        } else {
            if (parent.getParent() != null) {
                findRadioParent(parent.getParent());
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void onClick(View v) {
        // A click never unchecks: it always sets true, as a radio button does.
        setChecked(true);
    }

    public void setPositionInGroup(int position) {
        this.positionInGroup = position;
    }

    public int getPositionInGroup() {
        return positionInGroup;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioRelativeLayout view, boolean isChecked);
    }
}
