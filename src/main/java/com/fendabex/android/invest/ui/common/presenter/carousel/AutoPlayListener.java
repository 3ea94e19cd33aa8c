package com.fendabex.android.invest.ui.common.presenter.carousel;

/**
 * Started and stopped by the carousel's touch handling so a user's swipe pauses auto play.
 */
public interface AutoPlayListener {

  void startPlay();

  void stopPlay();

}
