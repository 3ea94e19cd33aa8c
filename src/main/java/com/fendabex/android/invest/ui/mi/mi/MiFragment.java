/*
 * Shows the Mi home tab as a swipe-to-refresh list that is built once and kept in a field.
 * HomeMiPresenter loads the homepage into that list, and an AutoPlayer drives the presenter's
 * carousel. The carousel starts in onResume and stops in onPause, and other code reaches it
 * through getCarouselPresenter via MiContract.CarouselProvider. The homepage reloads whenever an
 * IndexEvent with index 36 or 72 is posted. When a token is stored, CustomerStatusModel posts
 * trigger a full refresh.
 */
package com.fendabex.android.invest.ui.mi.mi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.model.CustomerStatusModel;
import com.fendabex.android.invest.model.HomepageModel;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.IndexEvent;
import com.fendabex.android.invest.ui.common.presenter.carousel.AutoPlayListener;
import com.fendabex.android.invest.ui.common.presenter.carousel.AutoPlayer;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.main.fragment.BaseMainFragment;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

import io.reactivex.functions.Consumer;

public class MiFragment extends BaseMainFragment implements MiContract.CarouselProvider {

    private HomeMiPresenter presenter;
    private AutoPlayListener carouselPresenter;
    private SwipedRefreshRecyclerView recyclerView;

    public static MiFragment newInstance(){
        return new MiFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed by unregisterRxBus in onDestroy. The presenter null
        // check covers events that arrive before onCreateView has built the presenter.
        registerRxBus(IndexEvent.class, (event) -> {
            if(event.getIndex() == 36 || event.getIndex() == 72){
                if(presenter != null){
                    presenter.loadHomepage(getBaseActivity(), (HomepageModel.Data) null);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is created only on the first call and later calls return the same instance. So
        // the presenter, the carousel player and the first homepage load are set up once per
        // fragment instance.
        if(recyclerView == null){
            recyclerView = new SwipedRefreshRecyclerView(getContext());

            presenter = new HomeMiPresenter(this, getBaseActivity(), recyclerView);
            carouselPresenter = new AutoPlayer(presenter.getCarousel());

            // Same call with a null HomepageModel.Data that the IndexEvent handler uses, made here
            // for the first load.
            presenter.loadHomepage(getBaseActivity(), (HomepageModel.Data) null);
            presenter.startRefresh();

            // The status subscription (removed with the fragment) is set up only if a non-empty token is stored when the view
            // is first created. A token stored later does not add it here.
            if (!StringUtils.isEmpty(UserPrefs.getToken())) {
                registerRxBus(CustomerStatusModel.class, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onStatusChanged((CustomerStatusModel) o);
                    }
                    public void onStatusChanged(CustomerStatusModel event) throws Exception {
                        presenter.refreshAll(getBaseActivity());
                    }
                });
            }
        }
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having run, because that is where carouselPresenter is assigned.
        carouselPresenter.startPlay();
        if(presenter != null){
            // The risk test is only considered while the fragment is visible, so a resume while it
            // is hidden skips it.
            if(isVisible()){
                presenter.showRiskTestIfNeeded(getBaseActivity());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        carouselPresenter.stopPlay();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.destroyDrawingCache();
        recyclerView.clearAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRxBus();
    }

    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    @Override
    public AutoPlayListener getCarouselPresenter() {
        return carouselPresenter;
    }
}
