/*
 * A SwipeRefreshLayout that builds its own header/footer RecyclerView, a back-to-top button and a
 * footer, and turns a pull-down into PullDownRefreshListener.onRefresh and a scroll to the list
 * end into PullUpLoadListener.onLoadMore. The state in pullRefreshing, loadingMore and busy is
 * changed only through setRefreshState. While busy, the swipe gesture is disabled and no new
 * refresh or load is started. A refresh starts from a swipe or startRefresh and ends with
 * stopRefresh, and setMore tells the view whether further pages exist. Empty and network-error
 * views are added as extra children that cover the list and hide their siblings until
 * hideFillViews shows the list again. While attached, a ValueHolder event on RxBus stops the
 * refresh and shows the network-error page.
 */
package com.fendabex.android.invest.ui.common.widget.refresh;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.event.ValueHolder;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.FooterView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.common.widget.recyclerview.UniversalHFRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于SwipeRefreshLayout + RecyclerView 自定义的下拉刷新View
 */

public class SwipedRefreshRecyclerView extends SwipeRefreshLayout {

    /**  SwipeRefreshLayout中的列表: RecyclerView*/
    private UniversalHFRecyclerView recyclerView;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
	/**
	 * refreshStartTime is set when a pull-down refresh starts, and stopRefresh uses it to keep the
	 * spinner up for at least 400 ms.
	 */
	private long refreshStartTime, refreshEndTime;
	/**
	 * Hides the spinner and clears the busy state; stopRefresh posts it either at once or after a
	 * delay.
	 */
	private Runnable stopRefreshRunnable;

	public boolean pullRefreshing = false;
	public boolean loadingMore = false;
	/**
	 * True while either a refresh or a load is running; it blocks new refreshes, new loads and the
	 * swipe gesture.
	 */
	public boolean busy = false;

    private PullDownRefreshListener pullDownListener;
    private PullUpLoadListener pullUpListener;

	private View networkErrorView;
	private View emptyView;
	// The key of this instance's subscription on the bus.
	private final String busKey = getClass().getSimpleName() + "@" + System.identityHashCode(this);

    private ImageButton backToTopBtn;
    private FrameLayout.LayoutParams backToTopParams;

    private FooterView footerView;

	/**
	 * When false, reaching the end calls onLoadMore without showing the loading footer, so busy is
	 * not set for that load.
	 */
	private boolean needPullingUpAnim = true;
    private boolean needPullDown = true;
    private boolean needPullUp = false;
    /**
     * Starts false, so no load is triggered until setMore(true) is called.
     */
    private boolean hasMore = false;
    private boolean needBackToTop = true;
	private boolean stickyHeader = false;

    /**
     * Views that fillView leaves visible and unfillView shows again; when it holds exactly one
     * view, dispatchTouchEvent slides that view away while scrolling.
     */
    private List<View> keepVisibleViews;

    /**
     * The minimum finger travel in pixels for a move to count as a scroll.
     */
    private final int touchSlop;
    private final long animDuration = 150L;
    /**
     * The Y of the previous touch event, so each move is measured against the event before it.
     */
    private float lastTouchY;

	public SwipedRefreshRecyclerView(Context context) {
		super(context);
        touchSlop = ViewConfiguration.get(MiApplication.getInstance()).getScaledTouchSlop();
		stopRefreshRunnable = new Runnable() {
			@Override
			public void run() {
				setRefreshing(false);
				setRefreshState(false, false);
			}
		};
		// init adds the list after SwipeRefreshLayout's own spinner child, so the spinner stays at
		// index 0, which fillView relies on.
		init(context);
	}

	public SwipedRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
        touchSlop = ViewConfiguration.get(MiApplication.getInstance()).getScaledTouchSlop();
		stopRefreshRunnable = new Runnable() {
			@Override
			public void run() {
				setRefreshing(false);
				setRefreshState(false, false);
			}
		};
		init(context);
	}

	private void init(Context context) {
		setColorSchemeResources(R.color.primary_color);

		recyclerView = new UniversalHFRecyclerView(context);
        // Lets items scroll into the top padding that setListTopPadding adds instead of being
        // clipped there.
        recyclerView.setClipToPadding(false);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(recyclerView, params);

        backToTopBtn = new ImageButton(getContext());
        backToTopBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (SwipedRefreshRecyclerView.this.recyclerView == null) return;

                // Near the top it scrolls smoothly, and farther down it jumps. For a linear list
                // the limit is position 16; for a grid it is 16 rows, so with 3 spans a first
                // visible position of 40 (≤ 48) scrolls smoothly and 60 jumps.
                if (SwipedRefreshRecyclerView.this.recyclerView.getLinearLayoutManager() != null
                        && SwipedRefreshRecyclerView.this.recyclerView.getLinearLayoutManager().findFirstVisibleItemPosition() <= 16) {
                    SwipedRefreshRecyclerView.this.recyclerView.smoothScrollToPosition(0);
                } else if (SwipedRefreshRecyclerView.this.recyclerView.getGridLayoutManager() != null
                        && SwipedRefreshRecyclerView.this.recyclerView.getGridLayoutManager().findFirstVisibleItemPosition()
                        <= SwipedRefreshRecyclerView.this.recyclerView.getGridLayoutManager().getSpanCount() * 16) {
                    SwipedRefreshRecyclerView.this.recyclerView.smoothScrollToPosition(0);
                } else {
                    SwipedRefreshRecyclerView.this.recyclerView.scrollToPosition(0);
                }
            }
        });
        backToTopParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        backToTopBtn.setImageResource(R.drawable.btn_ico_back);
        backToTopBtn.setBackgroundColor(Color.TRANSPARENT);
        // Hidden until the scroll listener finds the list scrolled far enough.
        backToTopBtn.setVisibility(View.GONE);
        addView(backToTopBtn, backToTopParams);

        footerView = new FooterView(getContext());
        footerView.setVisibility(View.GONE);
        // The footer lives inside the list and stays hidden until showLoadingMore or showNoMore
        // shows it.
        recyclerView.addFooterView(footerView);

		refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe is ignored while busy or when no listener is set. The start time
				// recorded here is what stopRefresh measures from.
				if (!busy && pullDownListener != null) {
					refreshStartTime = System.currentTimeMillis();
					setRefreshState(/*pullRefreshing=*/true, /*loadingMore=*/false);
					pullDownListener.onRefresh();
				}
			}
		};

		setOnRefreshListener(refreshListener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

				// pull up
                if (SwipedRefreshRecyclerView.this.needPullUp && hasMore && !busy && pullUpListener != null
                        && ((SwipedRefreshRecyclerView.this.recyclerView.getLinearLayoutManager() != null
                        && SwipedRefreshRecyclerView.this.recyclerView.getLinearLayoutManager().findLastVisibleItemPosition() + 1 >= recyclerView.getAdapter().getItemCount())
                            || (SwipedRefreshRecyclerView.this.recyclerView.getGridLayoutManager() != null
                            && SwipedRefreshRecyclerView.this.recyclerView.getGridLayoutManager().findLastVisibleItemPosition() + 1 >= recyclerView.getAdapter().getItemCount()))) {
					if (needPullingUpAnim) showLoadingMore();
                    pullUpListener.onLoadMore();
                }

				// back to top
                if (SwipedRefreshRecyclerView.this.needBackToTop && SwipedRefreshRecyclerView.this.recyclerView.getLinearLayoutManager() != null
                        && SwipedRefreshRecyclerView.this.recyclerView.getLinearLayoutManager().findLastVisibleItemPosition()
                        > SwipedRefreshRecyclerView.this.recyclerView.getLinearLayoutManager().getChildCount()) {
                    if (!backToTopBtn.isShown()) backToTopBtn.setVisibility(View.VISIBLE);
                } else if (SwipedRefreshRecyclerView.this.needBackToTop && SwipedRefreshRecyclerView.this.recyclerView.getGridLayoutManager() != null
                        && SwipedRefreshRecyclerView.this.recyclerView.getGridLayoutManager().findFirstVisibleItemPosition()
                        > SwipedRefreshRecyclerView.this.recyclerView.getGridLayoutManager().getChildCount()) {
                    if (!backToTopBtn.isShown()) backToTopBtn.setVisibility(View.VISIBLE);
                } else {
                    if (backToTopBtn.isShown()) backToTopBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Image loading pauses while the finger drags and resumes only when idle. A fling
                // (SETTLING) changes nothing, so loading stays paused until the list stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ImageLoader.pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.resume();
                        break;
                }
            }
        });

        keepVisibleViews = new ArrayList<>();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Only a single kept view gets the hide-on-scroll behaviour. The event is always passed to
        // super, so the list still receives the gesture.
        if (keepVisibleViews != null && keepVisibleViews.size() == 1) {
            final View view = keepVisibleViews.get(0);
            if (view == null) return super.dispatchTouchEvent(ev);

            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (isAtTop() && view.getY() < 0) {
                        view.animate().translationY(0).setDuration(animDuration).start();
                        view.setY(0);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Because lastTouchY is updated on every move, the slop is compared per event,
                    // not as a total. With a slop of 8, a move from 300 to 290 (difference 10)
                    // hides the view, while a slow drag of 5 px per event never does.
                    if (lastTouchY - ev.getY() > touchSlop && view.getY() >= 0 && !isAtBottom()) {
                        view.animate().translationY(-view.getHeight()).setDuration(animDuration).start();
                        view.setY(-view.getHeight());
                    } else if (lastTouchY - ev.getY() < -touchSlop && view.getY() < 0 && !isAtTop()) {
                        view.animate().translationY(0).setDuration(animDuration).start();
                        view.setY(0);
                    }

                    lastTouchY = ev.getY();
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // A result of -1 (no item fully visible) also counts as the top, because the test is <= 0.
        return recyclerView != null && ((recyclerView.getLinearLayoutManager() != null
            && recyclerView.getLinearLayoutManager().findFirstCompletelyVisibleItemPosition() <= 0)
            || (recyclerView.getGridLayoutManager() != null
            && recyclerView.getGridLayoutManager().findFirstCompletelyVisibleItemPosition() <= 0));
    }

    private boolean isAtBottom() {
        // True when the last fully visible position is the last item. The header stays visible
        // there, so it is not hidden at the end.
        return recyclerView != null && ((recyclerView.getLinearLayoutManager() != null
            && recyclerView.getLinearLayoutManager().findLastCompletelyVisibleItemPosition()
            >= recyclerView.getLinearLayoutManager().getItemCount() - 1)
            || (recyclerView.getGridLayoutManager() != null
            && recyclerView.getGridLayoutManager().findLastCompletelyVisibleItemPosition()
            >= recyclerView.getLinearLayoutManager().getItemCount() - 1));
    }

    public void setLoadingMoreView(View loadingMoreView) {
        // Replaces the footer's built-in loading view.
        footerView.setCustomLoadingView(loadingMoreView);
    }

    public void setNoMoreView(View noMoreView) {
        footerView.setCustomNoMoreView(noMoreView);
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) { recyclerView.setAdapter(adapter); }

    public void addDivider(int dividerHeight, @ColorInt int dividerColor) {
        addDivider(dividerHeight, dividerColor, false);
    }

    public void addDivider(int dividerHeight, @ColorInt int dividerColor, boolean hasOffset) {
        // With hasOffset, an offset equal to the divider height is passed; otherwise it is 0. The
        // divider is always drawn for a vertical list.
        recyclerView.addItemDecoration(new RecyclerViewLinearDivider(getContext(), LinearLayoutManager.VERTICAL, dividerHeight, dividerColor, hasOffset ? dividerHeight : 0));
    }

    @Override
    public boolean onStartNestedScroll(final View child, final View target, final int axes) {
        // Nested scrolling is declined while the list can still scroll up, so a drag that starts
        // below the top cannot turn into a pull once it reaches the top.
        return !canChildScrollUp() && super.onStartNestedScroll(child, target, axes);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Places the button 77dp above the bottom and 85dp left of the right edge, measured to the
        // button's top-left corner. onLayout reads these margins. For example, at density 3 and
        // height 1920 px, topMargin = 1920 − 231 = 1689.
        backToTopParams.topMargin = getMeasuredHeight() - DensityUtils.dp2px(77.0F);
        backToTopParams.leftMargin = getMeasuredWidth() - DensityUtils.dp2px(85.0F);
        backToTopBtn.requestLayout();
        backToTopBtn.invalidate();
    }

    public void startRefresh() {
        // Does nothing while a refresh or load is running.
        if (busy) return;

        // Showing the spinner is posted so it also works when called before the first layout. The
        // listener below is called at once, in the same call.
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });

        refreshListener.onRefresh();
    }

    public void stopRefresh() {
		// This hides the footer, including a "no more" footer. Call setMore(false) after
		// stopRefresh, or its footer will be hidden here.
		if (recyclerView.getAdapter() != null) hideFooter();

		refreshEndTime = System.currentTimeMillis();
		long during = refreshEndTime - refreshStartTime;

		// Keeps the spinner up for at least 400 ms: a refresh that took 150 ms stops after another
		// 250 ms. A negative or longer duration, such as after a load-more when the start time is
		// from an older refresh, stops on the next frame.
		if (during >= 0 && during < 400) {
			postDelayed(stopRefreshRunnable, 400 - during);
		} else {
			post(stopRefreshRunnable);
		}
    }

	/**
	 * pull up
	 */
    public void showLoadingMore() {
        if (busy) return;

        // Marks the view as loading, which disables the pull-down until the state is cleared.
        setRefreshState(/*pullRefreshing=*/false, /*loadingMore=*/true);

        footerView.setRecyclerView(recyclerView);
        // 0: loading more
        footerView.setType(0);
        footerView.setVisibility(View.VISIBLE);
    }
	 private void hideFooter() {
		 footerView.setVisibility(View.GONE);
	 }

    public void setNeedPullDown(boolean needPullDown) {
        this.needPullDown = needPullDown;
        // The swipe is turned off at once, and setRefreshState keeps it off later because it also
        // checks needPullDown.
        setEnabled(needPullDown);
    }

	public void setMore(boolean isMore) {
		hasMore = isMore;
		// The "no more" footer appears only when pull-up loading is on; showing it also clears
		// busy.
		if (needPullUp && !hasMore) showNoMore();
	}

    /**
     * show "no more" view when load completed without more data to be loaded
     */
    public void showNoMore() {
		// Clears both flags, so pull-down works again, and leaves the footer visible with type 1.
		setRefreshState(/*pullRefreshing=*/false, /*loadingMore=*/false);
        footerView.setRecyclerView(recyclerView);
        // 1: no more data
        footerView.setType(1);
        footerView.setVisibility(View.VISIBLE);
    }

	private void setRefreshState(boolean pullRefreshing, boolean loadingMore) {
		this.pullRefreshing = pullRefreshing;
		this.loadingMore = loadingMore;
		// This is the only place busy and the enabled state change. Swiping is allowed only when
		// not busy and pull-down is wanted. The non-short-circuit | and & give the same result as
		// || and &&.
		this.busy = pullRefreshing | loadingMore;
		setEnabled(!busy & needPullDown);
	}

	public UniversalHFRecyclerView getRecyclerView() { return recyclerView; }

    public void setPullDownRefreshListener(final PullDownRefreshListener refreshListener) {
        pullDownListener = refreshListener;
    }

    public void setPullUpLoadListener(final PullUpLoadListener loadListener) {
        // Setting a listener also turns pull-up on; setNeedPullUp(false) can turn it off later.
        needPullUp = true;
        pullUpListener = loadListener;
    }

    public void setNeedPullingUpAnim(boolean needPullingUpAnim) {
        this.needPullingUpAnim = needPullingUpAnim;
    }

    public ImageButton getBackToTopBtn() { return backToTopBtn; }

	public void setEmptyView(View emptyView) {
		// Only stored here; the view is added as a child the first time showEmptyView calls
		// fillView.
		this.emptyView = emptyView;
	}

	public void showEmptyView() {
		fillView(emptyView);
	}

	public void hideFillViews() {
		// Each view is hidden only if currently visible; the list and kept views are shown again
		// after either one is hidden.
		unfillView(networkErrorView);
		unfillView(emptyView);
	}

	// SwipeRefreshLayout measures and lays out only the list and its spinner: the fill views and
	// the back-to-top button too
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measureChildWithMargins and the cast in onLayout need MarginLayoutParams. init and
		// fillView add these views with FrameLayout.LayoutParams, which provides them.
		for (View fill : new View[]{emptyView, networkErrorView, backToTopBtn}) {
			if (fill != null && fill.getParent() == this) {
				measureChildWithMargins(fill, widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (View fill : new View[]{emptyView, networkErrorView, backToTopBtn}) {
			if (fill != null && fill.getParent() == this) {
				// The views are placed from the top-left by padding plus margins, with no gravity.
				// A fill view's top margin is the list's top padding, and the button's margins
				// come from onSizeChanged.
				int fillTop = getPaddingTop() + ((MarginLayoutParams) fill.getLayoutParams()).topMargin;
				int fillLeft = getPaddingLeft() + ((MarginLayoutParams) fill.getLayoutParams()).leftMargin;
				fill.layout(fillLeft, fillTop, fillLeft + fill.getMeasuredWidth(), fillTop + fill.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// A new subscription is made on each attach and removed in onDetachedFromWindow under the
		// same key.
		registerRxBus(ValueHolder.class, new Consumer<ValueHolder>() {
            @Override
            public void accept(@NonNull final ValueHolder value) throws Exception {
                stopRefresh();
				showNetworkError();
            }
        });
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		unregisterRxBus();
	}

	public <T> void registerRxBus(Class<T> paramClass, Consumer<T> onNext) {
		// Errors from the stream are only logged.
		Disposable disposable = RxBus.getInstance().subscribe(paramClass, onNext, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable error) throws Exception {
                Logger.d(getClass().getName() + " registerRxBus", error.toString());
            }
        });

		// Subscriptions are keyed by the simple class name plus this instance's identity, so
		// detaching one instance removes only its own subscription.
		RxBus.getInstance().addSubscription(busKey, disposable);
	}

	public void unregisterRxBus() {
		RxBus.getInstance().removeSubscription(busKey);
	}

	public void showNetworkError() {
		// The error page is skipped when the empty view is showing or the adapter has any item
		// (the layout manager counts the adapter's items only, not the footer).
		if (recyclerView.getLayoutManager() != null
				&& ((emptyView != null && emptyView.isShown()) || recyclerView.getLayoutManager().getItemCount() >= 1)) return;

		// The error view is built only the first time; later calls show the existing view again.
		if (networkErrorView == null) {
			// The cast needs the view's context to be an Activity.
			EmptyView emptyView = EmptyView.create((Activity) getContext());
			emptyView.setHintImg("/no_network.png");
			emptyView.setHintText(getContext().getString(R.string.net_weak));
			emptyView.getSubHintText().setVisibility(View.GONE);
			emptyView.setButton(getContext().getString(R.string.refresh), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The retry button runs the normal refresh path, which is a no-op while busy.
					startRefresh();
				}
			});
			networkErrorView = emptyView;
		}
		fillView(networkErrorView);
	}

	private void fillView(final View fillView) {
		if (fillView != null) {
			// A view already held by another parent is refused, because adding it here would fail.
			if (fillView.getParent() != null && fillView.getParent() != this) {
				Logger.d("SwipedRefreshRecyclerViewErr", "The fillView already attached to a parent !!");
				return;
			}

			if (fillView.getParent() == null) {
				// The view is added only once. It fills the layout but starts below the list's top
				// padding; for example, with 120 px of padding it starts 120 px down.
				FrameLayout.LayoutParams fillLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				fillLp.topMargin = recyclerView.getPaddingTop();
				addView(fillView, fillLp);
			}
			fillView.setVisibility(View.VISIBLE);

			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				// Hides every other child except kept views and the refresh spinner's circle
				// image, which SwipeRefreshLayout adds as its first child.
				if (v == null || v == fillView || keepVisibleViews.contains(v) || i == 0) continue;
				if (stickyHeader && keepVisibleViews.contains(v)) return;
				// This also hides the list, the back-to-top button and the other fill view.
				v.setVisibility(View.GONE);
			}
		} else Logger.d("SwipedRefreshRecyclerViewErr", "The fillView is null !! --1");
	}

	private void unfillView(final View unfillView) {
		if (unfillView != null) {
			// A view that is not visible is left alone, so kept views and the list are not made
			// visible again.
			if (unfillView.getVisibility() != View.VISIBLE) return;
			unfillView.setVisibility(View.GONE);
			if (!keepVisibleViews.isEmpty()) {
				for (View v : keepVisibleViews) {
					if (v == null) continue;
					v.setVisibility(View.VISIBLE);
				}
			}
			// The back-to-top button stays hidden until the next scroll event sets its visibility
			// again.
			if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
		} else Logger.d("SwipedRefreshRecyclerViewErr", "The fillView is null !! --2");
	}

	/** 粘性显示 head 区域中不想被emptyView隐藏掉的view */
	public void setStickyHeader(boolean flag) { stickyHeader = flag; }

	public View getEmptyView() { return emptyView; }

    public void setNeedPullUp(boolean isNeed) { needPullUp = isNeed; }

    public void setListTopPadding(int dp) {
        if (recyclerView != null) {
            // Adds dp to the current top padding, so repeated calls add up. A value of 0 or less
            // leaves it unchanged. For example, 48dp at density 2 adds 96 px. A fill view that was
            // already added keeps its old top margin.
            recyclerView.setPadding(0, dp <= 0 ? recyclerView.getPaddingTop() : recyclerView.getPaddingTop() + DensityUtils.dp2px(dp),
                0, recyclerView.getPaddingBottom());
        }
    }
}
