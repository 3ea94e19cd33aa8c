/*
 * Adapts either a CarouselRecyclerView or a ViewPager to the Carousel interface, choosing the
 * branch by instanceof on each call. next moves one item forward, and canScroll requires an
 * adapter with more than one item. setAutoPlayListener ties touch events to stopping and
 * restarting auto play. Indicator and banner calls are ignored.
 */
package com.fendabex.android.invest.ui.common.presenter.carousel;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.fendabex.android.invest.model.HomepageModel;
import com.fendabex.android.invest.ui.common.widget.recyclerview.CarouselRecyclerView;

import java.util.List;

public class CarouselViewWrapper implements Carousel {

  private View carouselView;

  public CarouselViewWrapper(View carouselView) {
    this.carouselView = carouselView;
    // Any other view type throws here, so the later instanceof branches always find one of the two
    // types.
    if (!(carouselView instanceof CarouselRecyclerView) && !(carouselView instanceof ViewPager)) {
      throw new RuntimeException("carouselView must be an instance of RecyclerView or ViewPager");
    }
  }

  @Override
  public void setAutoPlayListener(AutoPlayListener listener) {
    this.carouselView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Pressing pauses auto play. Lifting a pointer or a cancelled gesture restarts it with a
        // fresh 3000 ms delay.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_POINTER_DOWN:
            listener.stopPlay();
            break;
          case MotionEvent.ACTION_MOVE:
            break;
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_POINTER_UP:
            listener.startPlay();
            break;
        }
        // Returning false leaves the event unconsumed, so the view still handles its own
        // scrolling.
        return false;
      }
    });
  }

  @Override
  public void next() {
    if (carouselView == null) {
      return;
    }
    if (carouselView instanceof CarouselRecyclerView) {
      CarouselRecyclerView carouselRecyclerView = (CarouselRecyclerView) carouselView;
      // With no adapter or a single item, the position stays unchanged.
      if (carouselRecyclerView.getAdapter() != null && carouselRecyclerView.getAdapter().getItemCount() > 1) {
        int currentPosition = carouselRecyclerView.getCurrentPosition();
        if (currentPosition < carouselRecyclerView.getAdapter().getItemCount()) {
          carouselRecyclerView.smoothScrollToPosition(currentPosition + 1);
        }
      }
    } else if (carouselView instanceof ViewPager) {
      ViewPager viewPager = (ViewPager) carouselView;
      if (viewPager.getAdapter() != null) {
        int currentPosition = viewPager.getCurrentItem();
        if (currentPosition < viewPager.getAdapter().getCount()) {
          viewPager.setCurrentItem(currentPosition + 1);
        }
      }
    }
  }

  @Override
  public boolean canScroll() {
    // This is the same rule that AutoPlayer checks before it schedules next. For example, a
    // ViewPager with an adapter of one page returns false, so auto play never starts.
    if (carouselView instanceof CarouselRecyclerView) {
      CarouselRecyclerView carouselRecyclerView = (CarouselRecyclerView) carouselView;
      if (carouselRecyclerView.getAdapter() != null && carouselRecyclerView.getAdapter().getItemCount() > 1) {
        return true;
      }
    } else if (carouselView instanceof ViewPager) {
      ViewPager viewPager = (ViewPager) carouselView;
      if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setIndicatorContainer(@NonNull View indicatorContainer) {
    // unsupported.
  }

  @Override
  public void setBanners(@NonNull List<HomepageModel.Banner> list) {
    // unsupported.
  }

}
