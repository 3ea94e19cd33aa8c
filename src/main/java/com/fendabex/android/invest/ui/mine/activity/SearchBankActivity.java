/*
 * Lists bank branches for a card number passed in the intent, with paging and keyword search, and
 * returns the branch the user taps. onCreate builds the views, then the request parameters and
 * callbacks, then starts a refresh. The refresh and load-more listeners share one parameter map
 * and page counter, and both feed the same success and error callbacks. A search action stores the
 * trimmed keyword and refreshes, and each row highlights that keyword in its name and address.
 * Tapping a row posts an OpenBankDetailEvent on RxBus and closes the screen; a failed load closes
 * it as well.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.model.OpenBankModel;
import com.fendabex.android.invest.api.WithdrawApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.OpenBankDetailEvent;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.widget.refresh.PullDownRefreshListener;
import com.fendabex.android.invest.ui.common.widget.refresh.PullUpLoadListener;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;

import java.util.Map;

public class SearchBankActivity extends BaseActivity implements View.OnClickListener {
	private EditText searchEditText;
	private ImageView clearButton;
	private SwipedRefreshRecyclerView refreshRecyclerView;

	private SuccessCallback<OpenBankModel> bankCallback;
	private ErrorCallback<Throwable> errorCallback;

	private BankAdapter bankAdapter;

	/**
	 * One map reused for every request: bankCard is set once, pageIndex is rewritten each time,
	 * and keyWord is present only while keyword is non-empty.
	 */
	private Map<String, Object> requestParams;
	/**
	 * Page last requested; reset to 0 on refresh and advanced before each load-more.
	 */
	private int pageIndex;
	private String bankLogo;
	/**
	 * Starts empty rather than null, so keyword.length() and highlightKeyword work before any
	 * search.
	 */
	private String keyword = "";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Must run before the refresh below, because the listeners read requestParams and the
		// callbacks created here.
		initData();
		// trigger the initial load
		refreshRecyclerView.startRefresh();
	}

	private void initData() {
		String bankNo = getIntent().getStringExtra("bankCard");
		bankLogo = getIntent().getStringExtra("bankLogo");
		requestParams = new ArrayMap<>();
		requestParams.put("bankCard", bankNo);

		bankCallback = new SuccessCallback<OpenBankModel>() {
			@Override public void onSuccess(@NonNull OpenBankModel response) {
				refreshRecyclerView.stopRefresh();
				// Only an empty first page shows the empty view; an empty later page goes to the
				// else branch, where hasNextPage decides whether loading continues.
				if (response.data.pageIndex == 0 && (response.data.bankNumberList == null || response.data.bankNumberList.isEmpty())) {
					refreshRecyclerView.showEmptyView();
				} else {
					refreshRecyclerView.hideFillViews();
					AdapterDataUtils.appendOrReplace(response.data.bankNumberList, bankAdapter, response.data.pageIndex);
					refreshRecyclerView.setMore(response.data.hasNextPage);
				}
			}
		};
		errorCallback = new ErrorCallback<Throwable>() {
			@Override public void onError(Throwable error, int errorCode) {
				super.onError(error, errorCode);
				// Any failed request, including a load-more, closes the screen rather than showing
				// an error in the list.
				finish();
			}
		};
	}

	private void initViews() {
		setSearchMargins(12, 54);
		setRightButton(getString(R.string.withdraw_cancel), this);
		setTransitionType(TransitionType.FADE);
		clearButton = (ImageView) findViewById(R.id.search_btn_clear);
		searchEditText = (EditText) findViewById(R.id.search_edit_text);
		searchEditText.setHint(getString(R.string.withdraw_input_keyword));
		refreshRecyclerView = (SwipedRefreshRecyclerView) findViewById(R.id.swipe_view);
		refreshRecyclerView.setRecyclerViewAdapter(bankAdapter = new BankAdapter(this));
		refreshRecyclerView.addDivider(DensityUtils.dp2px(1.0F), getResources().getColor(R.color.gray_ee));
		refreshRecyclerView.setEmptyView(getLayoutInflater().inflate(R.layout.list_empty_layout, null, false));
		ImageLoader.loadAsset((SimpleDraweeView) refreshRecyclerView.getEmptyView().findViewById(R.id.hint_img), "/empty_default.png");
		final AppCompatTextView hintText = (AppCompatTextView) refreshRecyclerView.getEmptyView().findViewById(R.id.hint_text);
		Drawable drawableRight = getResources().getDrawable(R.drawable.ic_icon_question_16);
		// setCompoundDrawables uses the drawable's own bounds, so they are set here; without them
		// the icon would have zero size.
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
		hintText.setCompoundDrawables(null, null, drawableRight, null);
		hintText.setCompoundDrawablePadding(DensityUtils.dp2px(2.0F));
		hintText.setText(HtmlUtils.fromHtml(getString(R.string.input_bank_no)));
		hintText.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				Drawable drawableRight = hintText.getCompoundDrawables()[2];
				if (drawableRight == null) return false;
				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
				// Index 2 of the compound drawables is the right one. A press counts as on the
				// icon when x lies within the icon's width before the right padding. Example:
				// width 300, right padding 0 and a 16-pixel icon send x > 284 to the hint dialog,
				// and anything left of that to the bank query screen.
				if (event.getX() > hintText.getWidth() - hintText.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
					showBankNoHint();
				} else {
					openQueryBank();
				}
				return false;
			}
		});
		refreshRecyclerView.getEmptyView().findViewById(R.id.btn).setVisibility(View.GONE);
		refreshRecyclerView.getEmptyView().findViewById(R.id.sub_hint_text).setVisibility(View.GONE);
		// Pull-down is switched off; refreshes come from startRefresh in onCreate and in
		// setKeyword.
		refreshRecyclerView.setNeedPullDown(false);
		refreshRecyclerView.setPullDownRefreshListener(new PullDownRefreshListener() {
			@Override public void onRefresh() {
				// Starts over from page 0; an empty keyword removes keyWord so the request is
				// unfiltered.
				requestParams.put("pageIndex", pageIndex = 0);
				if (keyword.length() > 0) requestParams.put("keyWord", keyword);
				else requestParams.remove("keyWord");
				WithdrawApi.getService()
						   .getBankNumber(requestParams)
						   .subscribe(SearchBankActivity.this, false, bankCallback, errorCallback);
			}
		});
		refreshRecyclerView.setPullUpLoadListener(new PullUpLoadListener() {
			@Override public void onLoadMore() {
				// Pre-increment: the first load-more after a refresh asks for page 1.
				requestParams.put("pageIndex", ++pageIndex);
				if (keyword.length() > 0) requestParams.put("keyWord", keyword);
				else requestParams.remove("keyWord");
				WithdrawApi.getService()
						   .getBankNumber(requestParams)
						   .subscribe(SearchBankActivity.this, false, bankCallback, errorCallback);
			}
		});
		clearButton.setOnClickListener(this);
		// Typing only toggles the clear button; a search runs only on the keyboard's search
		// action.
		searchEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					setKeyword(searchEditText.getText().toString().trim());
					hideKeyboard();
					return true;
				}
				return false;
			}
		});
	}

	private void setKeyword(String keyword) {
		this.keyword = keyword;
		refreshRecyclerView.startRefresh();
	}

	private void openQueryBank() {
		Intent intent = new Intent(this, QueryBankActivity.class);
		startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
	}

	private void showBankNoHint() {
		AlertDialogs.showMessageDialog(SearchBankActivity.this, "", getString(R.string.input_bank_no_hint), getString(R.string.confirm), (dialog, which) -> {});
	}

	@Override protected int getLayoutId() {
		return R.layout.activity_list_layout;
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_btn_clear:
				// Clearing the box leaves keyword and the listed results as they were until the
				// next search action.
				if (searchEditText != null) searchEditText.setText("");
				break;
			case R.id.tool_bar_right_btn:
				finish();
				break;
		}
	}

	/**
	 * Colours only the first occurrence of keyword. Example: content "City Branch" with keyword
	 * "Branch" gives start 5 and end 11. When content lacks the keyword, start and end stay 0, and
	 * the zero-length span colours nothing; an empty keyword also gives 0..0.
	 */
	private static SpannableStringBuilder highlightKeyword(String content, String keyword) {
		int start = 0;
		int end = 0;
		if (content.contains(keyword)) {
			start = content.indexOf(keyword);
			end = start + keyword.length();
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MiApplication.getContext(), R.color.hint_red)),
				start,
				end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ssb;
	}

	private static class BankAdapter extends BaseAdapter<OpenBankModel.OpenBankDetailModel> {
		BankAdapter(BaseActivity activity) {
			super(activity);
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new BankViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_open_bank_layout, parent, false));
		}

		@Override public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull OpenBankModel.OpenBankDetailModel item) {
			BankViewHolder bankViewHolder = (BankViewHolder) holder;
			SearchBankActivity activity = (SearchBankActivity) getActivity();
			// Every row shows the single logo passed in the intent.
			ImageLoader.load(bankViewHolder.logoView, activity.bankLogo);
			if (StringUtils.isNotBlank(item.branchName)) {
				// Uses the activity's current keyword, so rows bound after a search highlight the
				// new term.
				bankViewHolder.bankNameView.setText(highlightKeyword(item.branchName, activity.keyword));
			} else {
				// Blank fields are cleared explicitly so a recycled row doesn't keep an older
				// row's text.
				bankViewHolder.bankNameView.setText("");
			}
			if (StringUtils.isNotBlank(item.address)) {
				bankViewHolder.bankAddressView.setText(highlightKeyword(item.address, activity.keyword));
			} else {
				bankViewHolder.bankAddressView.setText("");
			}
			// Kept on the holder for its click handler.
			bankViewHolder.bankDetail = item;
		}

		static class BankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			SimpleDraweeView logoView;
			TextView bankNameView;
			TextView bankAddressView;
			OpenBankModel.OpenBankDetailModel bankDetail;

			public BankViewHolder(View itemView) {
				super(itemView);
				logoView = (SimpleDraweeView) itemView.findViewById(R.id.ivLogo);
				bankNameView = (TextView) itemView.findViewById(R.id.tvBankName);
				bankAddressView = (TextView) itemView.findViewById(R.id.tvBankAddress);
				itemView.setOnClickListener(this);
			}

			@Override public void onClick(View v) {
				// Hands the bound branch to listeners of OpenBankDetailEvent before the next line
				// closes this screen; that cast relies on the row's context being this activity.
				RxBus.getInstance().post(new OpenBankDetailEvent(bankDetail));
				((SearchBankActivity) itemView.getContext()).finish();
			}
		}
	}
}
