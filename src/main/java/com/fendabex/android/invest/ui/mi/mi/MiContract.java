/*
 * Declares the callback through which MiFragment hands out its carousel's AutoPlayListener.
 */
package com.fendabex.android.invest.ui.mi.mi;

import com.fendabex.android.invest.ui.common.presenter.carousel.AutoPlayListener;

public interface MiContract {

    interface CarouselProvider {
        AutoPlayListener getCarouselPresenter();
    }
}
