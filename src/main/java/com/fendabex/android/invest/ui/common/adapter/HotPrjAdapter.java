/*
 * Lists featured projects as cards and opens a project's detail screen when a card is tapped.
 * onCreateViewHolder inflates the card layout. bindItem, which the base adapter calls only for
 * non-null items, fills in the image, name, expected return and return cycle, and stores the
 * project on the holder. The holder's click listener reads that stored project to build the
 * intent. The two rates are inserted into format strings from resources and rendered as HTML.
 */
package com.fendabex.android.invest.ui.common.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.HomepagePrjModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.mi.det.MiPrjDetActivity;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;

public class HotPrjAdapter extends BaseAdapter<HomepagePrjModel.Project> {


    public HotPrjAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrjViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_hot_prj_layout, parent, false));
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull HomepagePrjModel.Project model) {
        PrjViewHolder prjViewHolder = (PrjViewHolder) viewHolder;
        ImageLoader.load(prjViewHolder.image, model.imageUrl);

        if (StringUtils.isNotBlank(model.name)) {
            prjViewHolder.nameView.setText(model.name);
        } else {
            prjViewHolder.nameView.setText("");
        }

        //预期回报
        prjViewHolder.expectRepayView.setText(HtmlUtils.fromHtml(String.format(getActivity().getString(R.string.prefer_profit_in_hot_prj), model.annualizedRateOfReturn)));
        //回报周期
        prjViewHolder.profitCircleView.setText(HtmlUtils.fromHtml(String.format(getActivity().getString(R.string.profit_circle_in_hot_prj), model.investmentCycle)));

        // Stored so onClick reads the id of the project this holder shows now; rebinding a
        // recycled holder replaces it.
        prjViewHolder.project = model;

    }

    /**
     * Non-static so onClick can reach the outer adapter's activity.
     */
    class PrjViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SimpleDraweeView image;
        TextView nameView;
        TextView expectRepayView;
        TextView profitCircleView;
        HomepagePrjModel.Project project;

        PrjViewHolder(View itemView) {
            super(itemView);

            image = (SimpleDraweeView) itemView.findViewById(R.id.prj_pic);
            nameView = (TextView) itemView.findViewById(R.id.prj_name);
            expectRepayView = (TextView) itemView.findViewById(R.id.expect_repay);
            profitCircleView = (TextView) itemView.findViewById(R.id.profit_circle);

            // The listener is set once per holder; which project it opens depends on the project
            // field set in bindItem.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the project id under the key from IntentHelper.getKeyIdName() and starts the
            // detail screen with the activity's fade transition.
            Intent intent = new Intent(HotPrjAdapter.this.getActivity(), MiPrjDetActivity.class);
            intent.putExtra(IntentHelper.getKeyIdName(), project.id);
            HotPrjAdapter.this.getActivity().startActivityWithTransition(BaseActivity.TransitionType.FADE, intent);
        }
    }
}
