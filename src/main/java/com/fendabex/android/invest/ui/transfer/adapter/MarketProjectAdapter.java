/*
 * Binds each transfer listing (a TransferApplyModel) into a card row of a RecyclerView list, and
 * opens that listing's detail screen when the row is tapped. onCreateViewHolder inflates the row
 * and builds a ProjectViewHolder, which looks up its views once and registers itself as the row's
 * click listener. bindItem writes the model's fields into those views and stores the model and its
 * adapter position on the holder. The click handler reads that stored pair to log a
 * position-specific analytics event for the first ten rows and to start MktPrjDetActivity with the
 * project id.
 */
package com.fendabex.android.invest.ui.transfer.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.TransferApplyModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.transfer.detail.MktPrjDetActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

public class MarketProjectAdapter extends BaseAdapter<TransferApplyModel> {

  public MarketProjectAdapter(BaseActivity activity) {
    super(activity);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ProjectViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_market_project_layout, parent, false), getActivity());
  }

  @Override
  public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull TransferApplyModel model) {
    ProjectViewHolder realHolder = (ProjectViewHolder) holder;

    if (StringUtils.isNotBlank(model.customerName)) {
      realHolder.publisherView.setText(model.customerName);
    } else {
      realHolder.publisherView.setText("");
    }

    // The label comes from a string resource, so it needs a non-null activity; the shown text has
    // the form "label : remainingTime".
    if (StringUtils.isNotBlank(model.remainingTime) && getActivity() != null) {
      realHolder.projectTypeView.setText(AmountFormatter.format(getActivity().getString(R.string.left_time) + " : " + model.remainingTime));
    } else {
      realHolder.projectTypeView.setText("");
    }

    ImageLoader.load(realHolder.projectImage, model.projectImageUrl);

    if (StringUtils.isNotBlank(model.projectName)) {
      realHolder.projectNameView.setText(model.projectName);
    } else {
      realHolder.projectNameView.setText("");
    }

    if (StringUtils.isNotBlank(model.productName)) {
      realHolder.productView.setText(model.productName);
    } else {
      realHolder.productView.setText("");
    }

    if (StringUtils.isNotBlank(model.annualizedRate)) {
      realHolder.expectedReturnView.setText(HtmlUtils.fromHtml(getString(R.string.wfd_expected_return, model.annualizedRate)));
      // The tips view is updated inside the rate branch and hidden when there is no rate.
      if (StringUtils.isEmpty((CharSequence) model.projectIncomTypeTips)) {
        realHolder.expectedReturnTipsView.setVisibility(View.GONE);
      } else {
        realHolder.expectedReturnTipsView.setVisibility(View.VISIBLE);
        realHolder.expectedReturnTipsView.setText(model.projectIncomTypeTips);
      }
    } else {
      realHolder.expectedReturnView.setText("");
      realHolder.expectedReturnTipsView.setVisibility(View.GONE);
    }

    // The period and investment lines are written on every bind, with no blank check, from HTML
    // string templates filled with the raw model values.
    realHolder.remainingPeriodView.setText(HtmlUtils.fromHtml(getString(R.string.wfd_remaining_period, model.remainingDividendDays)));
    realHolder.remainingInvestmentView.setText(HtmlUtils.fromHtml(getString(R.string.wfd_remaining_investment, model.transferAmount, model.excess)));
    // Model and position are stored last, so a click always acts on the item most recently bound
    // into this holder.
    realHolder.model = model;
    realHolder.position = position;
  }

  /**
   * Holds one row's views and the item last bound into it, and handles taps on the whole row.
   */
  private static class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TransferApplyModel model;
    BaseActivity activity;
    SimpleDraweeView projectImage;
    TextView publisherView;
    TextView projectTypeView;
    TextView projectNameView;
    TextView productView;
    TextView expectedReturnTipsView;
    TextView expectedReturnView;
    TextView remainingPeriodView;
    TextView remainingInvestmentView;
    TextView flagView;
    /**
     * -1 matches no key in eventNames, so a tap before the first bind logs no analytics event.
     */
    int position = -1;
    // analytics event name for each of the first ten list positions
    SparseArray<String> eventNames = new SparseArray<>(10);
    /**
     * Index i of this array becomes key i in eventNames, so row 0 maps to
     * "TrackingTransferProjectListFirst".
     */
    String[] eventKeys = new String[]{"TrackingTransferProjectListFirst", "TrackingTransferProjectListSecond", "TrackingTransferProjectListThird", "TrackingTransferProjectListFourth", "TrackingTransferProjectListFifth", "TrackingTransferProjectListSixth", "TrackingTransferProjectListSeventh", "TrackingTransferProjectListEighth", "TrackingTransferProjectListNinth", "TrackingTransferProjectListTenth"};

    ProjectViewHolder(View itemView, BaseActivity activity) {
      super(itemView);
      this.activity = activity;
      this.projectImage = (SimpleDraweeView) itemView.findViewById(R.id.prj_pic);
      this.publisherView = (TextView) itemView.findViewById(R.id.publisher);
      this.projectTypeView = (TextView) itemView.findViewById(R.id.prj_type);
      this.projectNameView = (TextView) itemView.findViewById(R.id.prj_name);
      this.productView = (TextView) itemView.findViewById(R.id.product);
      this.expectedReturnTipsView = (TextView) itemView.findViewById(R.id.expected_return_tips);
      this.expectedReturnView = (TextView) itemView.findViewById(R.id.expected_return);
      this.remainingPeriodView = (TextView) itemView.findViewById(R.id.remaining_period);
      this.remainingInvestmentView = (TextView) itemView.findViewById(R.id.remaining_investment);
      this.flagView = (TextView) itemView.findViewById(R.id.flag);
      itemView.setOnClickListener(this);
      eventNames.clear();
      // Each holder builds its own copy of the position-to-event table when it is constructed.
      for (int i = 0; i < this.eventKeys.length; i++) {
        eventNames.append(i, this.eventKeys[i]);
      }
    }

    @Override
    public void onClick(View view) {
      if (model == null) {
        ToastUtils.showShort("数据出错");
      }
      // Worked case: position 3 is a key and 3 < 10, so the event
      // "TrackingTransferProjectListFourth" is sent. Position 10 or higher has no key, so no event
      // is logged.
      if (eventNames.indexOfKey(this.position) >= 0 && this.position < eventNames.size()) {
        // The event carries the project id as its string label.
        MobclickAgent.onEvent(activity, eventNames.get(this.position), String.valueOf(this.model.id));
      }
      Intent intent = new Intent(activity, MktPrjDetActivity.class);
      // The detail activity reads the project id under the key returned by IntentHelper.getKeyIdName().
      intent.putExtra(IntentHelper.getKeyIdName(), this.model.id);
      activity.startActivityWithTransition(BaseActivity.TransitionType.FADE, intent);
    }

  }


}
