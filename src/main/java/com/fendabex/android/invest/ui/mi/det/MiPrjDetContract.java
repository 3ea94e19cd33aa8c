/*
 * Defines the two sides of the project detail screen: the view supplies a tab presenter and an
 * AutoPlayListener, and the presenter exposes its carousel and fills the screen from one project
 * bound with an activity.
 */
package com.fendabex.android.invest.ui.mi.det;

import android.support.annotation.NonNull;

import com.fendabex.android.invest.model.HomepagePrjModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.presenter.tab.TabPresenter;
import com.fendabex.android.invest.ui.common.presenter.carousel.AutoPlayListener;
import com.fendabex.android.invest.ui.common.presenter.carousel.Carousel;

public interface MiPrjDetContract {
    interface View2 {

        TabPresenter getTabsPresenter();

        AutoPlayListener onLoadError();
    }

    interface Presenter {
        Carousel getCarousel();

        void bindProject(@NonNull BaseActivity activity, HomepagePrjModel.Project project);
    }
}
