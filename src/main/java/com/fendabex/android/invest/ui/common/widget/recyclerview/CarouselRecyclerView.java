/*
 * Horizontal RecyclerView for a carousel. setAdapter starts it far into the adapter's range so it
 * can be swiped both ways, and it attaches a PagerSnapHelper so each fling settles on one page.
 * Every touch event is passed to an optional listener before normal dispatch; the listener cannot
 * consume it.
 */
package com.fendabex.android.invest.ui.common.widget.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fendabex.android.invest.ui.common.adapter.CarouselAdapter;

/**
 * Carousel recyclerview.
 */
public class CarouselRecyclerView extends RecyclerView {

    private OnDispatchTouchListener touchListener;

    public CarouselRecyclerView(Context context) {
        this(context, null);
    }

    public CarouselRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The view's size does not change with the adapter's contents, so item changes skip a full
        // relayout.
        setHasFixedSize(true);
    }

    public void setAdapter(CarouselAdapter adapter) {
        super.setAdapter(adapter);
        // Starts at urlCount * 10000, e.g. 50000 for 5 URLs, leaving many positions to the left;
        // CarouselAdapter decides how positions map to items.
        scrollToPosition(adapter.getUrlCount() * 10000);
        // A new PagerSnapHelper's attachToRecyclerView throws IllegalStateException if a fling
        // listener is already set, so repeated setAdapter calls need this cleared first.
        setOnFlingListener(null);
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(this);
    }

    public int getCurrentPosition() {
        // Rightmost visible position, so while a swipe is in progress it is the page coming in,
        // not the one leaving.
        return getLayoutManager().findLastVisibleItemPosition();
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return (LinearLayoutManager) super.getLayoutManager();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The listener only observes; the return value still comes from the normal dispatch.
        if (touchListener != null) {
            touchListener.onDispatchTouch(e);
        }
        return super.dispatchTouchEvent(e);
    }

    public OnDispatchTouchListener getOnTouchListener() {
        return touchListener;
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        this.touchListener = listener;
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouch(MotionEvent ev);
    }
}
