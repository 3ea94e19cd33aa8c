/*
 * Shows the detail screen for one transfer listing and lets the user buy it, read its agreement,
 * open the transfer intro, or cancel the transfer if the listing is their own. onCreate wires the
 * views, creates the tab presenter and the detail presenter, and asks the presenter to load the
 * detail. The presenter answers through showDetail, which fills every view and then reveals the
 * bottom buttons, or through onLoadError, which closes the screen. The detail is fetched again
 * whenever a CustomerStatusModel event arrives on RxBus. The image carousel auto-plays only while
 * the activity is resumed.
 */
package com.fendabex.android.invest.ui.transfer.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.CustomerStatusModel;
import com.fendabex.android.invest.model.TransferDetModel;
import com.fendabex.android.invest.ui.common.adapter.CarouselAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.presenter.carousel.AutoPlayListener;
import com.fendabex.android.invest.ui.common.presenter.carousel.AutoPlayer;
import com.fendabex.android.invest.ui.common.presenter.carousel.CarouselViewWrapper;
import com.fendabex.android.invest.ui.common.presenter.tab.TabPresenterImpl;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.recyclerview.CarouselRecyclerView;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.transfer.BuyRecordActivity;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

/**
 * 项目详情
 */
public class MktPrjDetActivity extends BaseActivity implements View.OnClickListener, TransferDetContract.TransferDetView {

    /**
     * Toolbar title whose alpha follows the app bar scroll, so it fades in as the header
     * collapses.
     */
    private TextView centerTitle;
    private AppBarLayout appBarLayout;
    private CarouselRecyclerView recyclerPager;
    private TextView prjName;
    private TextView description;
    private SimpleDraweeView projectOwnerAvatar;
    private TextView projectOwnerName;
    private TextView projectOwnerAddress;
    private TextView projectType;
    private TextView profitCircle;
    private TextView paymentWay;
    private TextView publisherName;
    private TextView prjType;
    private TextView remaining;
    private TextView lastTime;
    private TextView transferIncomePerYear;
    private TextView transferPerCosts;
    private TextView lastRepayCount;
    private TextView preferRepay;
    /**
     * Row of action buttons that showDetail makes visible at its end, after the data is bound.
     */
    private View layoutBottomOptions;
    private View btnTransferIntro;
    private View btnReadProtocol;
    private View btnBuy;
    private View btnCancelTransfer;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView protocolHint;

    /**
     * Handles loading and every button action; it calls back into this activity as the view.
     */
    private TransferDetContract.TransferDetPresenter presenter;
    /**
     * Auto-player for the image carousel; showDetail and onResume start it, and onPause stops it.
     */
    private AutoPlayListener carouselPresenter;
    /**
     * Builds the content tabs under the header; showDetail sets it up again on each load.
     */
    private TabPresenterImpl detailTabPresenter;

    /**
     * Views must exist before the presenter is created, because the detail callback writes into
     * them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        detailTabPresenter = new TabPresenterImpl();
        presenter = new TransferDetPresenterImpl(this);
        presenter.loadDetail(this);
        // Any customer status change triggers a fresh detail load, so certification or activation
        // state shown on the screen stays current. onDestroy removes the subscription.
        registerRxBus(CustomerStatusModel.class, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onCustomerStatusChanged((CustomerStatusModel) o);
            }

            public void onCustomerStatusChanged(CustomerStatusModel model) throws Exception {
                presenter.loadDetail(MktPrjDetActivity.this);
            }
        });
        // The wrapper and the player reference each other: the wrapper reports to the player as
        // its auto-play listener, and the player drives the wrapper.
        CarouselViewWrapper carouselViewWrapper = new CarouselViewWrapper(recyclerPager);
        carouselPresenter = new AutoPlayer(carouselViewWrapper);
        carouselViewWrapper.setAutoPlayListener(carouselPresenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        carouselPresenter.startPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        carouselPresenter.stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRxBus();
    }

    /**
     * Looks up every view, routes all four buttons to onClick, and links the toolbar's
     * transparency to the app bar scroll.
     */
    private void initViews() {
        showBackNavigation();
        setCenterTitle(getString(R.string.project_detail));
        setRootBackgroundColor(ContextCompat.getColor(this, R.color.root_bg_gray_f8));
        centerTitle = (TextView) getToolbar().findViewById(R.id.center_title);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        recyclerPager = (CarouselRecyclerView) findViewById(R.id.recycler_view_pager);

        prjName = (AppCompatTextView) findViewById(R.id.prj_name);
        description = (AppCompatTextView) findViewById(R.id.description);
        projectOwnerAvatar = (SimpleDraweeView) findViewById(R.id.project_owner_avatar);
        projectOwnerName = (AppCompatTextView) findViewById(R.id.project_owner_name);
        projectOwnerAddress = (AppCompatTextView) findViewById(R.id.project_owner_address);
        projectType = (AppCompatTextView) findViewById(R.id.project_type);
        profitCircle = (AppCompatTextView) findViewById(R.id.profit_circle);
        paymentWay = (AppCompatTextView) findViewById(R.id.payment_way);
        publisherName = (AppCompatTextView) findViewById(R.id.publisher_name);
        prjType = (AppCompatTextView) findViewById(R.id.prj_type);
        remaining = (AppCompatTextView) findViewById(R.id.remaining);
        lastTime = (AppCompatTextView) findViewById(R.id.last_time);
        transferIncomePerYear = (AppCompatTextView) findViewById(R.id.transfer_income_per_year);
        transferPerCosts = (AppCompatTextView) findViewById(R.id.transfer_per_costs);
        lastRepayCount = (AppCompatTextView) findViewById(R.id.last_repay_count);
        preferRepay = (AppCompatTextView) findViewById(R.id.prefer_repay);
        btnTransferIntro = findViewById(R.id.btn_transfer_intro);
        btnReadProtocol = findViewById(R.id.btn_read_protocol);
        btnBuy = findViewById(R.id.btn_buy);
        btnCancelTransfer = findViewById(R.id.btn_cancel_transfer);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        layoutBottomOptions = findViewById(R.id.layout_bottom_options);
        protocolHint = (TextView) findViewById(R.id.protocol_hint);

        btnReadProtocol.setOnClickListener(this);
        btnTransferIntro.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        btnCancelTransfer.setOnClickListener(this);
        remaining.setOnClickListener(this);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Read once when the listener is created, so later changes to the toolbar height are
            // not picked up.
            final int headerHeight = getToolbarHeight();

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range over which the fade happens: the carousel height minus the
                // toolbar height.
                int diff = recyclerPager.getHeight() - headerHeight;
                float rate = 0;
                // At offset 0 (fully expanded) the rate stays 0 and the toolbar is fully
                // transparent; past diff, or when diff is zero or negative, the rate is capped at
                // 1.
                if (Math.abs(verticalOffset) != 0) {
                    if (Math.abs(verticalOffset) <= diff) {
                        rate = 1f * Math.abs(verticalOffset) / diff;
                    } else {
                        rate = 1;
                    }
                }
                // Example: carousel 600 px, toolbar 150 px, so diff is 450; offset -225 gives rate
                // 0.5, background alpha 127 and title alpha 0.5.
                getToolbar().getBackground().setAlpha((int) (255 * rate));
                centerTitle.setAlpha(rate);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mkt_prj_det_layout;
    }

    /**
     * Buy, intro, protocol and cancel go to the presenter; only the buy path is checked here
     * first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_transfer_intro:
                presenter.openIntro(this);
                break;
            case R.id.btn_read_protocol:
                presenter.openProtocol(this);
                break;
            case R.id.btn_buy:
                // Users who are not certified go to certification and stop there, so the
                // activation check and the buy dialog are never reached.
                if (!UserPrefs.isIdentity()) {
                    Intent intent = new Intent(MktPrjDetActivity.this, CertificationNameActivity.class);
                    // The paymentId extra is 64 when AppConfig.jxbPayComplianceEnabled is set and 32 otherwise.
                    if (AppConfig.jxbPayComplianceEnabled) {
                        intent.putExtra("paymentId", 64);
                    } else {
                        intent.putExtra("paymentId", 32);
                    }
                    startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                    return;
                }
                // Certified but not activated users get the activation page in a web view instead
                // of the buy dialog.
                if (!UserPrefs.isJxbPayMemberCreated()) {
                    Intent intent = new Intent(MktPrjDetActivity.this, TBSWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", AppConstants.ACCOUNT_ACTIVATION_URL);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    presenter.showBuyDialog(this);
                }
                break;
            case R.id.btn_cancel_transfer:
                presenter.cancelTransfer(this);
                break;
            case R.id.remaining: // 已成交份数：这笔转让的购买记录
                startActivityWithTransition(TransitionType.SLIDE_SIDE, new Intent(this, BuyRecordActivity.class)
                        .putExtra(IntentHelper.getKeyIdName(), getIntent().getIntExtra(IntentHelper.getKeyIdName(), -1)));
                break;
            default:
                return;
        }
    }


    /**
     * Binds one loaded TransferDetModel to the screen; it may run more than once, because status
     * events reload it.
     */
    @Override
    public void showDetail(@NonNull TransferDetModel detailModel) {
        // Without the transfer sub-model nothing is bound and the bottom buttons stay as they
        // were.
        if (detailModel.data == null || detailModel.data.transferApplyInProjectDetailModel == null)
            return;
        // On the user's own listing, the buy button is replaced by cancel, and the protocol hint
        // names the transfer agreement instead of the original one.
        if (detailModel.data.isMyTransferApply) {
            btnBuy.setVisibility(View.GONE);
            btnCancelTransfer.setVisibility(View.VISIBLE);
            // The cancel button is only dimmed, not disabled; tapping it still reaches the
            // presenter, which then shows why it cannot be cancelled.
            if (!detailModel.data.transferApplyInProjectDetailModel.canCancel) {
                btnCancelTransfer.findViewById(R.id.text_transfer).setAlpha(0.2f);
            }
            // Both the intro and protocol buttons get the same weight of 1.167 in their
            // LinearLayoutCompat.
            LinearLayoutCompat.LayoutParams layoutParams1 = (LinearLayoutCompat.LayoutParams) btnTransferIntro.getLayoutParams();
            layoutParams1.weight = 1.167f;
            btnTransferIntro.setLayoutParams(layoutParams1);
            LinearLayoutCompat.LayoutParams layoutParams2 = (LinearLayoutCompat.LayoutParams) btnReadProtocol.getLayoutParams();
            layoutParams2.weight = 1.167f;
            btnReadProtocol.setLayoutParams(layoutParams2);
            protocolHint.setText(getString(R.string.transfer_protocol));
        } else {
            protocolHint.setText(getString(R.string.original_protocol));
        }
        // A new adapter is built on every load, so a reload replaces the carousel contents.
        CarouselAdapter carouselAdapter = new CarouselAdapter(this); //轮播图
        if (detailModel.data.slideImageUrls != null && !detailModel.data.slideImageUrls.isEmpty())
            carouselAdapter.setUrls(detailModel.data.slideImageUrls);
        recyclerPager.setAdapter(carouselAdapter);
        // Auto-play starts only when there is more than one image to cycle through.
        if (carouselAdapter.getItemCount() > 1)
            carouselPresenter.startPlay();

        // Blank or null text fields are skipped, so the view keeps its layout default or the value
        // from an earlier load.
        if (StringUtils.isNotBlank(detailModel.data.name)) {
            prjName.setText(detailModel.data.name);
        }
        if (StringUtils.isNotBlank(detailModel.data.productName)) {
            description.setText(detailModel.data.productName);
        }
        ImageLoader.load(projectOwnerAvatar, detailModel.data.financierAvatarUrl);
        if (StringUtils.isNotBlank(detailModel.data.financierName)) {
            projectOwnerName.setText(detailModel.data.financierName);
        }
        if (StringUtils.isNotBlank(detailModel.data.address)) {
            projectOwnerAddress.setText(detailModel.data.address);
        }
        if (StringUtils.isNotBlank(detailModel.data.projectType)) {
            projectType.setText(HtmlUtils.fromHtml(getString(R.string.wf_prj_type_1, detailModel.data.projectType)));
        }
        if (StringUtils.isNotBlank(detailModel.data.investmentCycle)) {
            profitCircle.setText(HtmlUtils.fromHtml(getString(R.string.wf_revenue_circle, detailModel.data.investmentCycle)));
        }
        if (StringUtils.isNotBlank(detailModel.data.repaymentType)) {
            paymentWay.setText(HtmlUtils.fromHtml(getString(R.string.wf_payment_method_1, detailModel.data.repaymentType)));
        }
        // Annual return text with the income-type tip appended by AmountFormatter.formatWithTips.
        transferIncomePerYear.setText(AmountFormatter.formatWithTips(detailModel.data.transferApplyInProjectDetailModel.annualizedReturnStr, detailModel.data.transferApplyInProjectDetailModel.projectIncomTypeTips));
        // transferAmount is parsed with Double.valueOf and shown with two decimals.
        transferPerCosts.setText(AmountFormatter.formatDecimal(2, Double.valueOf(detailModel.data.transferApplyInProjectDetailModel.transferAmount)));
        if (StringUtils.isNotBlank(detailModel.data.transferApplyInProjectDetailModel.remainingDividendDateTimeStr)) {
            lastTime.setText(detailModel.data.transferApplyInProjectDetailModel.remainingDividendDateTimeStr);
        }
        // The remaining dividend count is shown with the 期 suffix appended.
        lastRepayCount.setText(AmountFormatter.format(String.valueOf(detailModel.data.transferApplyInProjectDetailModel.leftDividendTimes) + "期"));
        preferRepay.setText(AmountFormatter.formatWithTips(detailModel.data.transferApplyInProjectDetailModel.expectedRepaymentAmountPerShareStr, detailModel.data.transferApplyInProjectDetailModel.projectIncomTypeTips));
        if (StringUtils.isNotBlank(detailModel.data.transferApplyInProjectDetailModel.customerName)) {
            publisherName.setText(detailModel.data.transferApplyInProjectDetailModel.customerName);
        }
        if (StringUtils.isNotBlank(detailModel.data.transferApplyInProjectDetailModel.remainingTime)) {
            prjType.setText(AmountFormatter.format(getString(R.string.left_time) + " : " + detailModel.data.transferApplyInProjectDetailModel.remainingTime));
        }
        // Sold shares are transferCount minus excess; for example, transferCount 10 and excess 3
        // gives 已成交7份/剩余3份.
        remaining.setText("已成交" + (detailModel.data.transferApplyInProjectDetailModel.transferCount - detailModel.data.transferApplyInProjectDetailModel.excess) + "份/剩余" + detailModel.data.transferApplyInProjectDetailModel.excess + "份");
        // isCompliance is passed to the tab presenter's setup.
        detailTabPresenter.setupWithPager(viewPager, tabLayout, this, detailModel.data.isCompliance);
        detailTabPresenter.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab collapses the app bar with animation, so the tab content gets
                // the full screen.
                appBarLayout.setExpanded(false, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The four text sources become the tab contents, and the first tab is loaded right away.
        detailTabPresenter.setTitles(detailModel.data.projectMemo, detailModel.data.projectDescription, detailModel.data.financierDescription, detailModel.data.productNews);
        detailTabPresenter.loadTabContent(0);
        layoutBottomOptions.setVisibility(View.VISIBLE);
    }

    /**
     * Failing to load leaves nothing to show, so the screen closes.
     */
    @Override
    public void onLoadError() {
        finish();
    }
}
