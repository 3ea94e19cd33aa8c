/*
 * Lists the user's points transactions grouped by month and filtered by a type chosen from a popup
 * menu. Loads start from swipeView.startRefresh and the pull-down listener, which requests
 * getPointsTransactions for the current pointType. The result goes to dataCallback or
 * errorCallback. dataCallback rebuilds one RVCellAdapter as a flat list in which each MonthCell is
 * followed by the TransactionCells of that month, and updates the type label; errorCallback closes
 * the screen. Type 1 rows open RedemptionDetActivity for their transaction id.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.MemberApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.PointRecordModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.multi.BaseCell;
import com.fendabex.android.invest.ui.common.widget.multi.RVCellAdapter;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.common.widget.refresh.PullDownRefreshListener;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;

public class PointRecordActivity extends BaseActivity implements View.OnClickListener {

	private SwipedRefreshRecyclerView swipeView;
	private RecyclerView recyclerView;
	private RVCellAdapter adapter;
	/**
	 * -1 无限制 1-消费积分 2-获得积分
	 */
	private int pointType = -1;

	/**
	 * Its label is set from pointType only after a successful load; the arrow beside it rotates
	 * with the popup.
	 */
	private TextView typeButton;
	private ImageView arrowView;
	private PopupMenu typePopupMenu;
	/**
	 * Both callbacks are built in loadData and reused for every refresh, so the refresh listener
	 * must not run before they are set.
	 */
	private SuccessCallback<PointRecordModel> dataCallback;
	private ErrorCallback<Throwable> errorCallback;

	@Override
	protected int getLayoutId() {
		return R.layout.point_record_layout;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews installs the refresh listener, and loadData then sets the callbacks and starts
		// the first refresh, which is why this order is kept.
		initViews();
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_type:
			case R.id.arrow:
				// The arrow turns to -90 degrees while the menu is open, and the dismiss listener
				// turns it back to 90.
				arrowView.setRotation(-90);
				typePopupMenu.show();
				break;
			default:
				break;
		}
	}

	private void initViews() {
		showBackNavigation();
		setCenterTitle(getString(R.string.point_record));
		setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));

		/*初始化布局*/
		swipeView = (SwipedRefreshRecyclerView) findViewById(R.id.swipe_view);
		typeButton = (TextView) findViewById(R.id.btn_type);
		arrowView = (ImageView) findViewById(R.id.arrow);
		typeButton.setOnClickListener(this);
		arrowView.setOnClickListener(this);
		recyclerView = swipeView.getRecyclerView();
		RecyclerViewLinearDivider recyclerViewLinearDivider = new RecyclerViewLinearDivider
				(PointRecordActivity.this, LinearLayoutManager.VERTICAL, DensityUtils.dp2px
						(0.5F),
						getResColor(R.color.gray_ee));
		recyclerViewLinearDivider.setMargin(12);
		recyclerView.addItemDecoration(recyclerViewLinearDivider);
		// Each refresh reads pointType at the time it runs, so a menu choice must change the field
		// before calling startRefresh.
		swipeView.setPullDownRefreshListener(new PullDownRefreshListener() {
			@Override
			public void onRefresh() {
				MemberApis.getMemberService().getPointsTransactions(pointType).subscribe
						(PointRecordActivity.this, false, dataCallback, errorCallback);
			}
		});

		//初始化PopupMenu
		typePopupMenu = new PopupMenu(this, typeButton);
		typePopupMenu.getMenuInflater().inflate
				(R.menu.point_record_inflate_menu, typePopupMenu.getMenu());
		typePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.all:
						// Choosing the type already in effect does nothing; a new type is stored
						// and a refresh reloads the list. For example, picking the get item while
						// on all sets pointType to 2 and refreshes, and picking it again changes
						// nothing.
						if (pointType != -1) {
							pointType = -1;
							swipeView.startRefresh();
						}
						break;
					case R.id.use:
						if (pointType != 1) {
							pointType = 1;
							swipeView.startRefresh();
						}
						break;
					case R.id.get:
						if (pointType != 2) {
							pointType = 2;
							swipeView.startRefresh();
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
		typePopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
				arrowView.setRotation(90);
			}
		});
		//默认全部
		typeButton.setText(getString(R.string.all));
	}

	private void loadData() {

		//成功回调
		dataCallback = new SuccessCallback<PointRecordModel>() {
			@Override
			public void onSuccess(PointRecordModel o) {
				// The label changes here, after the data arrives, so it names the type of the rows
				// on screen.
				swipeView.stopRefresh();

				//加载成功后显示当前类型
				switch (pointType) {
					case 1:
						typeButton.setText(getString(R.string.use));
						break;
					case 2:
						typeButton.setText(getString(R.string.get));
						break;
					case -1:
						typeButton.setText(getString(R.string.all));
						break;
					default:
						break;
				}
				// 初始化adapter
				if (adapter == null) {
					adapter = new RVCellAdapter();
				} else {
					adapter.clearCells();
				}
				// For two months with 2 and 1 transactions, the list becomes month, trans, trans,
				// month, trans: five cells in all.
				for (PointRecordModel.TransMonthly transMonthly : o.data.transMonthlyList) {
					adapter.addCell(new MonthCell(transMonthly, 18, PointRecordActivity.this));
					for (PointRecordModel.Trans trans : transMonthly.transList) {
						adapter.addCell(new TransactionCell(trans, 36, PointRecordActivity
								.this));
					}
				}
				//防止重复设置adapter
				if (recyclerView.getAdapter() == null) {
					recyclerView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		};

		//失败回调
		errorCallback = new ErrorCallback<Throwable>() {
			@Override
			public void onError(Throwable e, int errorCode) {
				// Any load error, including one on a later refresh, stops the spinner and closes
				// the screen.
				super.onError(e, errorCode);
				swipeView.stopRefresh();
				finish();
			}
		};
		swipeView.startRefresh();
	}

	/**
	 * Binds one transaction row and also stores the Trans in the holder, so a click can read its
	 * id.
	 */
	private static class TransactionCell extends BaseCell<PointRecordModel.Trans> {
		TransactionCell(PointRecordModel.Trans data, int xw, PointRecordActivity baseActivity) {
			super(data, xw, baseActivity);
		}

		@Override
		public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout
					.item_point_record_layout, parent,
					false);
			return new TransactionViewHolder
					(view);
		}

		@Override
		public void bindViewHolder(RecyclerView.ViewHolder holder, int position,
		                             PointRecordModel.Trans data) {

			TransactionViewHolder mHolder = (TransactionViewHolder) holder;
			// Blank fields clear the view, so a recycled holder shows no text from an earlier
			// record.
			if (StringUtils.isNotBlank(data.transMemo)) {
				mHolder.recordName.setText(data.transMemo);
			} else {
				mHolder.recordName.setText("");
			}
			if (StringUtils.isNotBlank(data.addTime)) {
				mHolder.recordDate.setText(data.addTime);
			} else {
				mHolder.recordDate.setText("");
			}
			// Type 1 rows get a minus sign, a next arrow and a click target; type 2 rows get a
			// plus sign, no arrow and no click. For 50 points of type 1, AmountFormatter receives
			// "-50".
			if (data.type == 1) {
				//消费积分
				Drawable nextArrow = getActivity().getResources().getDrawable(R.drawable
						.ic_arrow_next);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set from its own minimum size.
				nextArrow.setBounds(0, 0, nextArrow.getMinimumWidth(), nextArrow
						.getMinimumHeight());
				mHolder.pointText.setText(AmountFormatter.format("-" + data.points));
				mHolder.pointText.setCompoundDrawables(null, null, nextArrow, null);
				mHolder.itemView.setClickable(true);
			} else if (data.type == 2) {
				//获得积分
				mHolder.pointText.setCompoundDrawables(null, null, null, null);
				mHolder.pointText.setText(AmountFormatter.format("+" + data.points));
				mHolder.itemView.setClickable(false);
			}
			mHolder.transaction = data;

		}

		/**
		 * Listens on the whole row, while bindViewHolder turns clicking off for type 2 rows.
		 */
		static class TransactionViewHolder extends RecyclerView.ViewHolder implements View
				.OnClickListener {
			TextView recordName;
			TextView recordDate;
			TextView pointText;
			PointRecordModel.Trans transaction;


			TransactionViewHolder(View itemView) {
				super(itemView);
				//初始化布局
				recordName = (TextView) itemView.findViewById(R.id.record_name);
				recordDate = (TextView) itemView.findViewById(R.id.record_date);
				pointText = (TextView) itemView.findViewById(R.id.point_record);
				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// The item's context is cast to PointRecordActivity to start the detail screen
				// with a side slide; the id comes from the Trans bound last to this holder.
				PointRecordActivity activity = (PointRecordActivity) itemView
						.getContext();
				Intent intent = new Intent(activity, RedemptionDetActivity.class);
				intent.putExtra(IntentHelper.getKeyIdName(), transaction.id);
				activity.startActivityWithTransition(BaseActivity.TransitionType
						.SLIDE_SIDE, intent);
			}
		}
	}

	/**
	 * Header row for a month, showing its label and that month's gained and used totals formatted
	 * into string resources.
	 */
	private static class MonthCell extends BaseCell<PointRecordModel.TransMonthly> {
		MonthCell(PointRecordModel.TransMonthly data, int xw, PointRecordActivity baseActivity) {
			super(data, xw, baseActivity);
		}

		@Override
		public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout
					.item_point_record_title_layout, parent,
					false);
			return new MonthViewHolder
					(view);
		}

		@Override
		public void bindViewHolder(RecyclerView.ViewHolder holder, int position,
		                             PointRecordModel.TransMonthly data) {
			MonthViewHolder mHolder = (MonthViewHolder) holder;
			// A blank month label clears the text, so a recycled holder shows no earlier month.
			if (StringUtils.isNotBlank(data.monthStr)) {
				mHolder.monthText.setText(data.monthStr);
			} else {
				mHolder.monthText.setText("");
			}
			mHolder.gainText.setText(getActivity().getString(R.string.get_unknown, data
					.monthlyGainPoints));
			mHolder.usedText.setText(getActivity().getString(R.string.used_unknown, data
					.monthlyUsedPoints));

		}

		static class MonthViewHolder extends RecyclerView.ViewHolder {
			AppCompatTextView monthText;
			AppCompatTextView usedText;
			AppCompatTextView gainText;

			MonthViewHolder(View itemView) {
				super(itemView);
				//初始化布局
				monthText = (AppCompatTextView) itemView.findViewById(R.id.date);
				usedText = (AppCompatTextView) itemView.findViewById(R.id.used);
				gainText = (AppCompatTextView) itemView.findViewById(R.id.get);
			}
		}
	}
}
