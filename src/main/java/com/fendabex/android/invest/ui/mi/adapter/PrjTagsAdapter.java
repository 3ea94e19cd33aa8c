/*
 * Renders project tags as small text labels in a RecyclerView. onCreateViewHolder builds each row
 * in code as a single-line, centered AppCompatTextView with a fixed background and horizontal
 * padding. bindItem sets the tag name and applies one of two styles depending on isSpecial: a fire
 * icon with red text, or the plain gray style.
 */
package com.fendabex.android.invest.ui.mi.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.HomepagePrjModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;

public class PrjTagsAdapter extends BaseAdapter<HomepagePrjModel.PrjTag> {

    public PrjTagsAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull HomepagePrjModel.PrjTag item) {

        // The cast holds because onCreateViewHolder wraps only AppCompatTextView instances, which
        // TagViewHolder takes as its itemView.
        TagViewHolder viewHolder = (TagViewHolder) holder;
        viewHolder.tagView.setText(StringUtils.emptyIfBlank(item.name));
        if (item.isSpecial) {
            viewHolder.tagView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fire), null, null, null);
            viewHolder.tagView.setCompoundDrawablePadding(DensityUtils.dp2px(2.0F));
            viewHolder.tagView.setTextColor(ContextCompat.getColor(getActivity(), R.color.hint_red));
        } else {
            viewHolder.tagView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewHolder.tagView.setCompoundDrawablePadding(0);
            viewHolder.tagView.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_color_gray_4a));
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        AppCompatTextView tagView = new AppCompatTextView(getActivity());
        // The value is in scaled pixels, which is the default unit of setTextSize(float).
        tagView.setTextSize(10f);
        tagView.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_color_gray_4a));
        tagView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_stroke_ffde00_bg_ffefa6));
        tagView.setMaxLines(1);
        // Long tag names are cut to one line with an ellipsis at the end rather than wrapping.
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setPadding(DensityUtils.dp2px(4.0F), 0, DensityUtils.dp2px(4.0F), 0);
        tagView.setGravity(Gravity.CENTER);
        return new TagViewHolder(tagView);
    }

    private static class TagViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView tagView;

        TagViewHolder(View itemView) {
            super(itemView);
            tagView = (AppCompatTextView) itemView;
        }
    }
}
