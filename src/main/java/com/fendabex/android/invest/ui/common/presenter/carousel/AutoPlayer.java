/*
 * Advances a Carousel every 3000 ms through a Handler that posts its own next message after each
 * step. startPlay arms the cycle only when the carousel can scroll, and stopPlay clears every
 * pending message. The constructor registers this player with the carousel, so the carousel can
 * call back on touch.
 */
package com.fendabex.android.invest.ui.common.presenter.carousel;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

/**
 * Auto play.
 */
public class AutoPlayer implements AutoPlayListener {

  private Carousel carousel;
  private PlayHandler handler = new PlayHandler(this);

  public AutoPlayer(@NonNull Carousel carousel) {
    this.carousel = carousel;
    this.carousel.setAutoPlayListener(this);
  }

  @Override
  public void startPlay() {
    if (carousel.canScroll()) {
      // Clearing first means repeated startPlay calls restart one timer instead of stacking
      // several.
      handler.removeCallbacksAndMessages(null);
      handler.sendEmptyMessageDelayed(0, 3000);
    }
  }

  @Override
  public void stopPlay() {
    handler.removeCallbacksAndMessages(null);
  }

  private static class PlayHandler extends Handler {

    AutoPlayer player;

    PlayHandler(AutoPlayer autoPlayer) {
      player = autoPlayer;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      player.carousel.next();
      // Re-posting after each step keeps the cycle going until stopPlay removes the pending
      // message.
      sendEmptyMessageDelayed(0, 3000);
    }

  }

}
