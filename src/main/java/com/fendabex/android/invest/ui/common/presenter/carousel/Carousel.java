package com.fendabex.android.invest.ui.common.presenter.carousel;

import android.support.annotation.NonNull;
import android.view.View;

import com.fendabex.android.invest.model.HomepageModel;

import java.util.List;

/**
 * Carousel interface.
 */
public interface Carousel {

  /**
   * Scroll to next item.
   */
  void next();

  /**
   * Indicator container.
   */
  void setIndicatorContainer(@NonNull View indicatorContainer);

  /**
   * Set listener of {@link AutoPlayer}.
   *
   * @param listener Listener.
   */
  void setAutoPlayListener(@NonNull AutoPlayListener listener);

  /**
   * Set banner list to the carousel.
   *
   * @param list Banner list.
   */
  void setBanners(@NonNull List<HomepageModel.Banner> list);

  /**
   * Can carousel scroll?
   *
   * @return true or false
   */
  boolean canScroll();

}
