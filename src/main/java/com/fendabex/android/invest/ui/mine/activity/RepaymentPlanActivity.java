/*
 * Shows a repayment calendar: a horizontal strip of years above a six-column grid of months, with
 * a RepaymentFragment below that lists the repayments of the chosen month. onCreate wires the
 * views and then runs one chained load. That load fetches the calendar of the selected year, then
 * that year's list for the selected month, and applies both. After that, the prev/next buttons
 * scroll the year strip one page, and when scrolling stops the calendar of the new year is fetched
 * again. Tapping a month fetches only that month's list. MonthAdapter holds the shared selection
 * (selectedYear, selectedMonth and the year the month was picked in), which the buttons, the
 * scroll listener and the month cells all read or write.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.CalendarDetModel;
import com.fendabex.android.invest.model.RepaymentModel;
import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.LoadingDialog;
import com.fendabex.android.invest.ui.mine.fragment.RepaymentFragment;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.StringUtils;

import java.util.Calendar;

public class RepaymentPlanActivity extends BaseActivity implements View.OnClickListener {
	private RecyclerView yearRecyclerView;
	private YearAdapter yearAdapter;
	private MonthAdapter monthAdapter;
	private AppCompatTextView repaymentText;
	private AppCompatTextView tipsText;
	private AppCompatImageView prevButton;
	private AppCompatImageView nextButton;
	/**
	 * Found by tag or created in initViews; both the first load and month taps push repayment
	 * lists into it.
	 */
	private RepaymentFragment repaymentFragment;

	/**
	 * Kept in fields because the year-strip scroll listener reuses them for every later calendar
	 * request, so loadCalendar must assign them before any scroll can end.
	 */
	private SuccessCallback<CalendarDetModel> calendarCallback;
	private ErrorCallback<Throwable> errorCallback;
	/**
	 * Calendar from the first request in loadCalendar, held here until the second request returns
	 * so both can be applied together.
	 */
	CalendarDetModel calendarDetModel;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		loadCalendar();
	}

	/**
	 * A press that starts inside the year strip is swallowed before any view sees it, so the strip
	 * can't be dragged by hand and years change only through the prev/next buttons; isTouchInside
	 * decides whether the point falls in the strip.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isTouchInside(yearRecyclerView, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void initViews() {
		showBackNavigation();
		setRightButton("查看详情", v -> {
			Intent intent = new Intent(this, CommonFragmentActivity.class);
			intent.putExtra("page_name", 300);
			startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
		});
		setCenterTitle(getString(R.string.repay_plan));
		setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));
		yearRecyclerView = (RecyclerView) findViewById(R.id.year_recycler_view);
		RecyclerView monthRecyclerView = (RecyclerView) findViewById(R.id.month_recycler_view);
		repaymentText = (AppCompatTextView) findViewById(R.id.repayment);
		tipsText = (AppCompatTextView) findViewById(R.id.tips);
		prevButton = (AppCompatImageView) findViewById(R.id.btn_prev);
		nextButton = (AppCompatImageView) findViewById(R.id.btn_next);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Snapping plus full-width year items (see createYearHolder) make the strip move one year
		// per page.
		new PagerSnapHelper().attachToRecyclerView(yearRecyclerView);
		yearRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// yearAdapter must be assigned here, before MonthAdapter is built further down, because
		// the MonthAdapter constructor reads yearAdapter.baseYear.
		yearRecyclerView.setAdapter(yearAdapter = new YearAdapter(this));
		// Starts on the middle item, which is the current year: position 10 shows baseYear + 10 -
		// 10.
		yearRecyclerView.scrollToPosition(yearAdapter.centerOffset);
		yearRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// 滑动停止后重新加载月份列表
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Both buttons stay disabled until the calendar request ends. errorCallback or
					// calendarCallback turns them back on, so year jumps cannot stack while
					// a request is pending.
					prevButton.setEnabled(false);
					nextButton.setEnabled(false);
					// Only the calendar (month dots, totals and tips) is refetched for the new
					// year; the repayment list below keeps the last loaded month until a month is
					// tapped.
					AccountApis.getAccountService()
							   .getRepaymentCalendar(monthAdapter.selectedYear)
							   .subscribe(RepaymentPlanActivity.this, true, calendarCallback, errorCallback);
				}
			}
		});
		((SimpleItemAnimator) monthRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		// Change animations were turned off just above, so notifyItemChanged and
		// notifyItemRangeChanged redraw month cells in place without a cross-fade.
		monthRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));
		monthRecyclerView.setAdapter(monthAdapter = new MonthAdapter(this));
		// After a recreation the fragment manager already holds the fragment under this tag, so it
		// is reused instead of adding a second copy; commitAllowingStateLoss lets the add go
		// through even after state was saved.
		repaymentFragment = (RepaymentFragment) getSupportFragmentManager().findFragmentByTag("repaymentFragment");
		if (repaymentFragment == null) getSupportFragmentManager().beginTransaction()
								   .add(R.id.fragment_container, repaymentFragment = new RepaymentFragment(), "repaymentFragment")
								   .commitAllowingStateLoss();
	}

	private void loadCalendar() {
		// Applies a calendar to the month grid, the total text and the tips line, and re-enables
		// the year buttons; used by the scroll listener and, with the stored calendarDetModel, by
		// the first load.
		calendarCallback = new SuccessCallback<CalendarDetModel>() {
			@Override public void onSuccess(@NonNull CalendarDetModel response) {
				// An empty or null month list leaves the previous months untouched.
				if (response.data.calendarDetails != null && !response.data.calendarDetails.isEmpty()) {
					monthAdapter.setItems(response.data.calendarDetails);
					monthAdapter.notifyItemRangeChanged(0, monthAdapter.getItemCount());
				}
				prevButton.setEnabled(true);
				nextButton.setEnabled(true);
				// A blank total keeps the previous text instead of clearing it.
				if (StringUtils.isNotBlank(response.data.totalUnDividendAmount)) {
					repaymentText.setText(response.data.totalUnDividendAmount);
				}
				if (StringUtils.isNotBlank(response.data.projectIncomTypeTips)) {
					tipsText.setText(response.data.projectIncomTypeTips);
					tipsText.setVisibility(View.VISIBLE);
				} else {
					tipsText.setVisibility(View.GONE);
				}
			}
		};
		// Only restores the year buttons that the scroll listener disabled; the months and totals
		// of the previous year stay on screen.
		errorCallback = new ErrorCallback<Throwable>() {
			@Override public void onError(Throwable error, int errorCode) {
				super.onError(error, errorCode);
				prevButton.setEnabled(true);
				nextButton.setEnabled(true);
			}
		};
		// Shown when the chain is subscribed and dismissed in both its success and error
		// callbacks.
		LoadingDialog loadingDialog = new LoadingDialog();
		// Two requests run in sequence: concatMap waits for the calendar, then asks for the
		// repayment list of the same year and month, which at this point are the current year and
		// month. In RxJava the subscribeOn nearest the source decides where the requests start (a
		// new thread). The later subscribeOn(mainThread) is where doOnSubscribe runs, so the
		// dialog is shown on the UI thread. The last observeOn delivers results on the main
		// thread.
		AccountApis.getAccountService()
				   .getRepaymentCalendar(monthAdapter.selectedYear)
				   .concatMap((Function<CalendarDetModel, ObservableSource<RepaymentModel>>) calendarDetModel -> {
					   // this. is needed because the lambda parameter has the field's name; the
					   // value is parked there for the success callback below.
					   this.calendarDetModel = calendarDetModel;
					   return AccountApis.getAccountService()
										 .getRepaymentList(monthAdapter.selectedYear, monthAdapter.selectedMonth);
				   })
				   .subscribeOn(Schedulers.newThread())
				   .observeOn(Schedulers.io())
				   .doOnSubscribe((Disposable disposable) -> loadingDialog.showLoading(getSupportFragmentManager()))
				   .subscribeOn(AndroidSchedulers.mainThread())
				   .observeOn(AndroidSchedulers.mainThread())
				   .as(AutoDisposeUtils.autoDisposable(this))
				   .subscribe(new SuccessCallback<RepaymentModel>() {
					   @Override public void onSuccess(@NonNull RepaymentModel response) {
						   // Reuses calendarCallback so the first load updates months, totals and
						   // buttons just as a later year change does, then fills the fragment.
						   calendarCallback.onSuccess(calendarDetModel);
						   repaymentFragment.showRepayments(response.data);
						   loadingDialog.dismiss();
					   }
				   }, new ErrorCallback<Throwable>() {
					   @Override public void onError(@NonNull Throwable error, int errorCode) {
						   super.onError(error, errorCode);
						   loadingDialog.dismiss();
					   }
				   });
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				// Ignored while the strip is still moving, so a second tap can't compute a target
				// from a half-scrolled position.
				if (yearRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
					// With one full-width year per page, the last visible item is the shown year,
					// so adding one targets the next year, clamped to the last index, 20. Example:
					// at the centre, position 10 becomes 11 and selectedYear becomes baseYear + 11
					// - 10, the next year.
					int position = ((LinearLayoutManager) yearRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
					position = position + 1;
					position = position > yearAdapter.getItemCount() - 1 ? yearAdapter.getItemCount() - 1 : position;
					yearRecyclerView.smoothScrollToPosition(position);
					// The year is set now; the calendar request follows from the scroll listener
					// once the smooth scroll settles.
					monthAdapter.selectedYear = yearAdapter.baseYear + position - yearAdapter.centerOffset;
					// Rebinds the selected month's cell so its highlight follows the year check in
					// bindItem.
					monthAdapter.notifyItemChanged(monthAdapter.selectedMonth - 1);
				}
				break;
			case R.id.btn_prev:
				if (yearRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
					// Mirror of btn_next: one before the first visible item, clamped to 0, which
					// is the year baseYear - 10.
					int position = ((LinearLayoutManager) yearRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					position = position - 1;
					position = position < 0 ? 0 : position;
					yearRecyclerView.smoothScrollToPosition(position);
					monthAdapter.selectedYear = yearAdapter.baseYear + position - yearAdapter.centerOffset;
					monthAdapter.notifyItemChanged(monthAdapter.selectedMonth - 1);
				}
				break;
		}
	}

	@Override protected int getLayoutId() {
		return R.layout.repayment_plan_layout;
	}

	/**
	 * Fixed list of 21 years centred on the current year: position p shows baseYear + p -
	 * centerOffset, so 0 is ten years back and 20 ten years ahead.
	 */
	private static class YearAdapter extends RecyclerView.Adapter<YearAdapter.YearViewHolder> {
		final int centerOffset = 10;
		/**
		 * Read once when the adapter is built; the strip keeps that year as its centre for as long
		 * as the adapter lives.
		 */
		final int baseYear = Calendar.getInstance().get(Calendar.YEAR);
		RepaymentPlanActivity activity;

		YearAdapter(RepaymentPlanActivity activity) {
			this.activity = activity;
		}

		@Override public YearAdapter.YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createYearHolder(parent, viewType);
		}

		public YearViewHolder createYearHolder(ViewGroup parent, int viewType) {
			TextView textView = new TextView(activity);
			textView.setTextSize(18);
			textView.setTextColor(ContextCompat.getColor(activity, R.color.primary_text_color_gray_4a));
			textView.getPaint().setFakeBoldText(true);
			textView.setGravity(Gravity.CENTER);
			// MATCH_PARENT width makes each year fill the strip, which with the PagerSnapHelper
			// gives one year per page.
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Placeholder text; bindYear sets the real year for the position.
			textView.setText(activity.getString(R.string.year, baseYear));
			return new YearViewHolder(textView);
		}

		@Override public void onBindViewHolder(YearAdapter.YearViewHolder holder, int position) {
			bindYear(holder, position);
		}

		public void bindYear(YearAdapter.YearViewHolder holder, int position) {
			holder.yearText.setText(activity.getString(R.string.year, baseYear + position - centerOffset));
		}

		@Override public int getItemCount() {
			return 2 * centerOffset + 1;
		}

		static class YearViewHolder extends RecyclerView.ViewHolder {
			TextView yearText;

			YearViewHolder(View itemView) {
				super(itemView);
				yearText = (TextView) itemView;
			}
		}
	}

	/**
	 * Besides the month items it holds the selection shared with the activity: selectedYear is the
	 * year the strip points at, selectedMonth is the 1-based highlighted month, and baseYear is
	 * the year in which that month was picked.
	 */
	private static class MonthAdapter extends BaseAdapter<CalendarDetModel.CalendarDet> {
		/**
		 * Calendar.MONTH is 0-based, so one is added to get 1..12; selectedMonth - 1 is then the
		 * grid position.
		 */
		final int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int selectedMonth = currentMonth;
		int baseYear;
		int selectedYear;

		MonthAdapter(RepaymentPlanActivity activity) {
			super(activity);
			// Needs yearAdapter to exist already; initViews builds it first.
			baseYear = activity.yearAdapter.baseYear;
			selectedYear = baseYear;
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createMonthHolder(parent, viewType);
		}

		public MonthViewHolder createMonthHolder(ViewGroup parent, int viewType) {
			return new MonthViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_repayment_month_layout, parent, false), this);
		}

		@Override public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull CalendarDetModel.CalendarDet item) {
			MonthViewHolder monthHolder = (MonthViewHolder) holder;
			// The highlight needs both the position and the year. Example: March picked in year Y
			// gives selectedMonth 3 and baseYear Y. Moving the strip to Y + 1 sets selectedYear to
			// Y + 1, so position 2 is drawn plain, and moving back restores the highlight.
			if (selectedMonth - 1 == position && baseYear == selectedYear) {
				monthHolder.selectedBackground.setVisibility(View.VISIBLE);
				monthHolder.monthText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_color_gray_4a));
			} else {
				monthHolder.selectedBackground.setVisibility(View.GONE);
				monthHolder.monthText.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_hint_color_gray_9b));
			}
			if (item.hasRepayment) {
				monthHolder.pointView.setVisibility(View.VISIBLE);
			} else {
				monthHolder.pointView.setVisibility(View.GONE);
			}
			// The label comes from the position, not the item, so item i is shown as month i + 1.
			monthHolder.monthText.setText(getActivity().getString(R.string.month, position + 1));
			monthHolder.calendarDet = item;
		}

		static class MonthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			TextView monthText;
			View selectedBackground;
			View pointView;
			MonthAdapter adapter;
			CalendarDetModel.CalendarDet calendarDet;

			MonthViewHolder(View itemView, MonthAdapter adapter) {
				super(itemView);
				this.adapter = adapter;
				monthText = (TextView) itemView.findViewById(R.id.month);
				selectedBackground = itemView.findViewById(R.id.selected_bg);
				pointView = itemView.findViewById(R.id.point);
				itemView.setOnClickListener(this);
			}

			@Override public void onClick(View v) {
				int previousSelected = adapter.selectedMonth - 1;
				// Ties the highlight to the year now shown, so bindItem's year check passes for
				// the tapped cell.
				adapter.baseYear = adapter.selectedYear;
				// Queues a rebind of the old cell; it runs after selectedMonth changes below, so
				// the old cell is drawn plain. The check skips a negative index.
				if (previousSelected >= 0) adapter.notifyItemChanged(previousSelected);
				adapter.selectedMonth = getAdapterPosition() + 1;
				adapter.notifyItemChanged(getAdapterPosition());
				// The cast relies on the item view's context being this activity, as inflated from
				// getActivity() in createMonthHolder.
				RepaymentPlanActivity activity = (RepaymentPlanActivity) itemView.getContext();
				if (activity != null) {
					// Only the repayment list is refetched; the calendar and totals stay as they
					// are.
					AccountApis.getAccountService()
							   .getRepaymentList(adapter.selectedYear, adapter.selectedMonth)
							   .subscribe(activity, true, new SuccessCallback<RepaymentModel>() {
								   @Override public void onSuccess(@NonNull RepaymentModel response) {
									   activity.repaymentFragment.showRepayments(response.data);
								   }
							   }, new ErrorCallback<Throwable>() {
								   @Override public void onError(@NonNull Throwable error, int errorCode) {
									   super.onError(error, errorCode);
								   }
							   });
				}
			}
		}
	}
}
