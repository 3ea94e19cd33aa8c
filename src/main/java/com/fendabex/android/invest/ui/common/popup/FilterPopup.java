/*
 * A full-width drop-down popup with two radio choices, "all" and "transferable", each styled with
 * a check mark when selected. Every check or uncheck restyles the button and, unless selectTab is
 * setting it, notifies the FilterListener. On API 24 and later, showing it below an anchor resizes
 * the popup to fill the screen below that anchor.
 */
package com.fendabex.android.invest.ui.common.popup;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

public class FilterPopup extends PopupWindow implements CompoundButton.OnCheckedChangeListener {

    private BaseActivity activity;
    private AppCompatRadioButton allRadio, transferableRadio;
    private FilterListener listener;

    private boolean notifyEnabled = true;

    public FilterPopup(@NonNull BaseActivity activity) {
        this.activity = activity;
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // -2 is WRAP_CONTENT; on API 24 and later showAsDropDown overrides it.
        setHeight(-2);
        setBackgroundDrawable(ContextCompat.getDrawable(this.activity, R.color.pop_bg));
        View contentView = LayoutInflater.from(this.activity).inflate(R.layout.filter_pop_layout, null, false);
        allRadio = (AppCompatRadioButton) contentView.findViewById(R.id.r_btn_all);
        transferableRadio = (AppCompatRadioButton) contentView.findViewById(R.id.r_btn_transferable);
        allRadio.setOnCheckedChangeListener(this);
        transferableRadio.setOnCheckedChangeListener(this);
        contentView.findViewById(R.id.blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        // Runs before any listener can be set, so it only applies the checked styling to "all".
        allRadio.setChecked(true);
    }

    /**
     * 在anchor下方显示
     *
     * @param anchor
     * @param xoff
     * @param yoff
     */
    public void show(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) { //如果是在7.0系统上面，设置PopWindow的高度占满剩余屏幕
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect); //得到anchor最新的坐标信息。

            // The height is the screen height minus the anchor's bottom edge. For example, 1920 -
            // 400 gives 1520 px, filling the screen down to the bottom.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;//高度=屏幕高度-bottom
            setHeight(h);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setTextColor(ContextCompat.getColor(activity, R.color.primary_text_color_gray_4a));
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_check_mark);
            buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            buttonView.setTextColor(ContextCompat.getColor(activity, R.color.dark_hint_color_gray_9b));
            buttonView.setCompoundDrawables(null, null, null, null);
        }
        // Called for both checking and unchecking, so a listener may get two calls for one switch.
        if (listener != null && notifyEnabled) { //以通知监听
            listener.onFilterChecked(buttonView, isChecked);
        }
    }

    public void setOnCheckedChangeListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * 选中指定项，不触发监听
     */
    public void selectTab(int position) {
        // Turning notifications off around setChecked lets code sync the selection without calling
        // back into the listener. Position 0 picks "all" and any other value picks "transferable".
        notifyEnabled = false;//标识不触发监听
        if (position == 0) {
            allRadio.setChecked(true);
        } else {
            transferableRadio.setChecked(true);
        }
        notifyEnabled = true; //恢复监听
    }

    public interface FilterListener {

        /**
         * 状态被改变
         *
         * @param buttonView
         * @param isChecked
         */
        void onFilterChecked(CompoundButton buttonView, boolean isChecked);
    }
}
