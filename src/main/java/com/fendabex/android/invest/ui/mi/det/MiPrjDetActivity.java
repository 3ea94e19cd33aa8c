/*
 * Opens a project detail screen for a project id taken from the launching intent, fetches the
 * project through ProjectApi and hands it to a MiPrjDetPresenter. A successful load also builds
 * the tab presenter and an AutoPlayer carousel, which onResume and onPause start and stop. An
 * IndexEvent with index 36 on the Rx bus triggers the same load again. An unresolved id or an
 * empty response closes the screen with a toast.
 */
package com.fendabex.android.invest.ui.mi.det;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.event.IndexEvent;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.HomepagePrjModel;
import com.fendabex.android.invest.api.ProjectApi;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.presenter.carousel.AutoPlayListener;
import com.fendabex.android.invest.ui.common.presenter.carousel.AutoPlayer;
import com.fendabex.android.invest.ui.common.presenter.tab.TabPresenter;
import com.fendabex.android.invest.ui.common.presenter.tab.TabPresenterImpl;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.NumberUtils;
import com.fendabex.android.invest.util.ToastUtils;

public class MiPrjDetActivity extends BaseActivity implements MiPrjDetContract.View2 {

    private MiPrjDetContract.Presenter presenter;
    private TabPresenter infoPresenter;
    private AutoPlayListener carouselPresenter;

    /**
     * Zero means no id was resolved; only a positive id is ever loaded.
     */
    private int projectId = 0;

    @Override
    protected int getLayoutId() {

        return R.layout.mi_prj_det_layout_new;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            ToastUtils.showShort("非法项目");
            finish();
            return;
        }
        // A VIEW intent carries the id as a projectId query parameter of its data URI; other
        // intents carry it in extras.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                projectId = NumberUtils.parseInt(uri.getQueryParameter("projectId"));
            }
        } else {
            if (getIntent().getExtras() != null) {
                projectId = NumberUtils.parseIntOrDefault(getIntent().getExtras().getString("projectId"), 0);
            }
            // If the string extra left the id at 0, the integer extra under
            // IntentHelper.getKeyIdName() is tried next, and that lookup also defaults to 0.
            if (projectId == 0) {
                projectId = getIntent().getIntExtra(IntentHelper.getKeyIdName(), 0);
            }
        }

        if (projectId > 0) {
            loadProject(projectId);
        } else {
            ToastUtils.showShort("非法项目");
            finish();
        }

        // Later matching events reload the project using the projectId already resolved here.
        subscribeRefreshEvent();
    }

    private void subscribeRefreshEvent() {

        registerRxBus(IndexEvent.class, indexEvent -> {
            if (indexEvent.getIndex() == 36) {
                if (projectId > 0) {
                    loadProject(projectId);
                } else {
                    ToastUtils.showShort("非法项目");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        // carouselPresenter stays null until the first successful load, hence the check here and
        // in onPause.
        if (carouselPresenter != null) {
            carouselPresenter.startPlay();
        }
    }

    private void loadProject(int projectId) {

        ProjectApi.getService()
                .getProjectDetail(projectId)
                .subscribe(this, true, new SuccessCallback<BaseModel<HomepagePrjModel.Project>>() {
                    @Override
                    public void onSuccess(BaseModel<HomepagePrjModel.Project> model) {

                        if (model != null && model.data != null) {
                            infoPresenter = new TabPresenterImpl();
                            presenter = new MiPrjDetPresenter(MiPrjDetActivity.this, MiPrjDetActivity.this, model.data.isCompliance);
                            // A reload replaces the carousel, so the previous AutoPlayer is
                            // stopped first to keep it from playing alongside the new one.
                            if (carouselPresenter != null) {
                                carouselPresenter.stopPlay();
                            }
                            // The presenter must be created before this line because the
                            // AutoPlayer is built around its carousel.
                            carouselPresenter = new AutoPlayer(presenter.getCarousel());
                            presenter.bindProject(MiPrjDetActivity.this, model.data);
                        } else {
                            ToastUtils.showShort("错误的项目");
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (carouselPresenter != null) {
            carouselPresenter.stopPlay();
        }
    }

    @Override
    public AutoPlayListener onLoadError() {

        // Returns null before the first successful load.
        return carouselPresenter;
    }

    @Override
    public TabPresenter getTabsPresenter() {

        // This is also null until a project has loaded.
        return infoPresenter;
    }
}
