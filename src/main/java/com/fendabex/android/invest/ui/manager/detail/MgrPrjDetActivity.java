/*
 * Shows the detail page of one invested project. onCreate binds the views, passes the id from the
 * launching intent to the presenter, and sets up an auto-playing image carousel and a tab pager.
 * The presenter fetches the detail and calls back either showProjectDetail, which fills the texts,
 * carousel, per-level status list and tab titles, or onLoadError, which closes the screen. Button
 * clicks go to the presenter, which keeps the loaded model, so share, protocol and transfer
 * actions depend on a finished load. The carousel plays only between onResume and onPause.
 */
package com.fendabex.android.invest.ui.manager.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.InvestPrjDetModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.adapter.CarouselAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.presenter.carousel.AutoPlayListener;
import com.fendabex.android.invest.ui.common.presenter.carousel.AutoPlayer;
import com.fendabex.android.invest.ui.common.presenter.carousel.CarouselViewWrapper;
import com.fendabex.android.invest.ui.common.presenter.tab.TabPresenter;
import com.fendabex.android.invest.ui.common.presenter.tab.TabPresenterImpl;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.recyclerview.CarouselRecyclerView;
import com.fendabex.android.invest.ui.manager.GearDetailActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;

/**
 * Acts as the view of the contract, and also as the click listener for its own share, protocol,
 * transfer and back buttons.
 */
public class MgrPrjDetActivity extends BaseActivity
        implements View.OnClickListener, MgrPrjDetContract.DetailView {
    private SimpleDraweeView ownerAvatar;

    private TextView prjName;

    private TextView ownerName;

    private TextView ownerAddress;

    private TextView prjType;

    private TextView paymentMethod;

    private TextView revenueCircle;

    private TextView dates;

    private TextView expectedToGet;

    private TextView incomeCategory;

    private TextView investInAmount;

    private TextView hasRepaid;

    private TextView expectedRepay;

    private TextView protocolHint;

    private TextView transferText;

    private RecyclerView investLevelList;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private CarouselRecyclerView carouselRecyclerView;

    private View shareButton;

    private View readProtocolButton;

    private View transferButton;

    private View projectDetWebLayout;

    private View backButton;

    private View bottomOptions;

    /**
     * Created in onCreate after the load request is sent; showProjectDetail sets its titles and
     * loads its first tab, so it must exist before the success callback runs.
     */
    private TabPresenter tabPagerPresenter;

    /**
     * Shared by the lifecycle methods and showProjectDetail, which all start or stop playback
     * through it; like the tab presenter it must be set before the load callback arrives.
     */
    private AutoPlayListener carouselController;

    /**
     * Holds the loaded model, so every button action goes through it rather than through fields of
     * this activity.
     */
    private MgrPrjDetContract.Presenter presenter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so every field is bound before the presenter, carousel or tab pager can touch
        // it.
        initViews();

        presenter = new MgrPrjDetPresenter(this);
        // A missing id extra is sent as 0. The request starts here, before the carousel controller
        // and tab presenter below are created, so showProjectDetail relies on the callback
        // arriving after onCreate returns.
        presenter.loadProjectDetail(getIntent().getIntExtra(IntentHelper.getKeyIdName(), 0), this);

        // The wrapper and the AutoPlayer hold references to each other: the player is built on the
        // wrapper and is then registered as the wrapper's listener.
        final CarouselViewWrapper carouselViewWrapper =
                new CarouselViewWrapper(carouselRecyclerView);
        carouselController = new AutoPlayer(carouselViewWrapper);
        carouselViewWrapper.setAutoPlayListener(carouselController);

        tabPagerPresenter = new TabPresenterImpl();
        tabPagerPresenter.setupWithPager(viewPager, tabLayout, this, false);

    }

    /**
     * Binds every view by id and attaches the click listener. The casts assume the ids in the
     * layout are of these types, so a changed layout fails here at startup.
     */
    private void initViews() {
        showBackNavigation();
        setCenterTitle(getString(R.string.project_detail));
        setRootBackgroundColor(ContextCompat.getColor(this, R.color.root_bg_gray_f8));
        carouselRecyclerView = (CarouselRecyclerView) findViewById(R.id.recycler_view_pager);
        prjName = (AppCompatTextView) findViewById(R.id.prj_name);
        ownerAvatar = (SimpleDraweeView) findViewById(R.id.project_owner_avatar);
        ownerName = (AppCompatTextView) findViewById(R.id.project_owner_name);
        ownerAddress = (AppCompatTextView) findViewById(R.id.project_owner_address);
        prjType = (AppCompatTextView) findViewById(R.id.prj_type);
        paymentMethod = (AppCompatTextView) findViewById(R.id.payment_method);
        revenueCircle = (AppCompatTextView) findViewById(R.id.revenue_circle);
        dates = (AppCompatTextView) findViewById(R.id.dates);
        expectedToGet = (AppCompatTextView) findViewById(R.id.expected_to_get);
        incomeCategory = (AppCompatTextView) findViewById(R.id.income_category);
        investInAmount = (AppCompatTextView) findViewById(R.id.invest_in_amount);
        hasRepaid = (AppCompatTextView) findViewById(R.id.has_repaid);
        expectedRepay = (AppCompatTextView) findViewById(R.id.expected_repay);
        investLevelList = (RecyclerView) findViewById(R.id.invest_level_info_list);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        projectDetWebLayout = findViewById(R.id.project_det_web_layout);
        shareButton = findViewById(R.id.btn_share);
        readProtocolButton = findViewById(R.id.btn_read_protocol);
        transferButton = findViewById(R.id.btn_transfer);
        backButton = findViewById(R.id.btn_back);
        protocolHint = (TextView) findViewById(R.id.protocol_hint);
        bottomOptions = findViewById(R.id.layout_bottom_options);
        transferText = (TextView) findViewById(R.id.transfer_text);
        shareButton.setOnClickListener(this);
        readProtocolButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        investLevelList.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size tells the RecyclerView that adapter changes won't change its own size, so it
        // can skip relayout when the list content changes.
        investLevelList.setHasFixedSize(true);
        // Top padding equal to the toolbar height keeps the web-content area from starting under
        // the toolbar.
        projectDetWebLayout.setPadding(0, getToolbarHeight(), 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback each time the screen returns; showProjectDetail also starts it once
        // slides are loaded.
        carouselController.startPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback while the screen is hidden, so the carousel doesn't keep advancing in the
        // background.
        carouselController.stopPlay();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                presenter.goBack(this);
                break;
            case R.id.btn_read_protocol:
                presenter.openProtocol(this);
                break;
            case R.id.btn_share:
                presenter.share(this);
                break;
            case R.id.btn_transfer:
                // a dimmed transfer label marks the project as not transferable
                if (transferText.getAlpha() == 0.2f) {
                    // The exact float comparison holds because showProjectDetail sets this same
                    // literal; the presenter then shows the stored refusal reason or a generic
                    // message.
                    presenter.showTransferUnavailable();
                } else {
                    // Opens the gear picker, which does nothing until the detail has loaded.
                    presenter.openGearPicker(this);
                }
                break;
        }
    }

    @Override
    public void showProjectDetail(@NonNull InvestPrjDetModel detail) {

        // Without data or the amount block nothing is filled in, and the method returns before the
        // bottom options are made visible at its end.
        if (detail.data == null || detail.data.investAndRepaymentAmountInfo == null) {
            return;
        }

        if (!detail.data.canTransfer) {
            // Alpha is only ever lowered here, and onClick reads it back to decide whether
            // transfer is allowed.
            transferText.setAlpha(0.2f);
        }

        protocolHint.setText(getString(R.string.original_protocol));

        final CarouselAdapter adapter = new CarouselAdapter(this);

        // A null or empty URL list leaves the adapter without URLs but still attaches it.
        if (detail.data.slideImageUrls != null && !detail.data.slideImageUrls.isEmpty()) {
            adapter.setUrls(detail.data.slideImageUrls);
        }

        carouselRecyclerView.setAdapter(adapter);
        // Autoplay starts only with two or more slides; with one image, for example, the carousel
        // stays still.
        if (adapter.getItemCount() > 1) {
            carouselController.startPlay();
        }

        prjName.setText(StringUtils.emptyIfBlank(detail.data.name));

        ImageLoader.load(ownerAvatar, detail.data.financierAvatarUrl);

        ownerName.setText(StringUtils.emptyIfBlank(detail.data.financierName));

        ownerAddress.setText(StringUtils.emptyIfBlank(detail.data.address));

        // Each format resource takes the field as its argument, and HtmlUtils.fromHtml turns the
        // formatted string into styled text; wf_dates takes two arguments, the interest start and
        // end dates.
        prjType.setText(HtmlUtils.fromHtml(getString(R.string.wf_prj_type, StringUtils.emptyIfBlank(detail.data.projectType))));

        paymentMethod.setText(HtmlUtils.fromHtml(getString(R.string.wf_payment_method, StringUtils.emptyIfBlank(detail.data.repaymentType))));

        revenueCircle.setText(
                HtmlUtils.fromHtml(getString(R.string.wf_revenue_circle, StringUtils.emptyIfBlank(detail.data.investmentCycle))));

        dates.setText(HtmlUtils
                .fromHtml(getString(R.string.wf_dates, StringUtils.emptyIfBlank(detail.data.lastEndProductInterestStartDate),
                        StringUtils.emptyIfBlank(detail.data.lastEndProductInterestEndDate))));

        expectedToGet.setText(HtmlUtils.fromHtml(
                getString(R.string.wf_expect_to_get, StringUtils.emptyIfBlank(detail.data.projectExpectedRateOfReturn))));

        incomeCategory.setText(HtmlUtils.fromHtml(getString(R.string.wf_income_category, StringUtils.emptyIfBlank(detail.data.dividendType))));

        // The three amounts read investAndRepaymentAmountInfo, which the guard at the top already
        // checked for null.
        investInAmount.setText(AmountFormatter.formatDecimal(2, Double.valueOf(detail.data.investAndRepaymentAmountInfo.totalRealPayAmount)));

        hasRepaid.setText(AmountFormatter.formatDecimal(2, Double.valueOf(detail.data.investAndRepaymentAmountInfo.totalAlreadyRepaymentAmount)));

        expectedRepay.setText(AmountFormatter.formatDecimal(2, Double.valueOf(detail.data.investAndRepaymentAmountInfo.totalWaitRepaymentAmount)));

        // The status list gets an adapter only when there are entries; an empty or null list
        // leaves it without one.
        if (detail.data.invesProductStatusInfoList != null && !detail.data.invesProductStatusInfoList.isEmpty()) {
            InvestStatusAdapter adapter1 = new InvestStatusAdapter(this);
            adapter1.setItems(detail.data.invesProductStatusInfoList);
            investLevelList.setAdapter(adapter1);
        }

        // Titles are passed in a fixed order: memo, description, financier description, FAQ.
        tabPagerPresenter.setTitles(detail.data.projectMemo, detail.data.projectDescription,
                detail.data.financierDescription, detail.data.faq);

        // Only the first tab's content is loaded at this point.
        tabPagerPresenter.loadTabContent(0);

        // Reached only after a fully successful fill, so the action bar appears only for a loaded
        // project.
        bottomOptions.setVisibility(View.VISIBLE);

    }

    @Override
    public void onLoadError() {
        // Called after the presenter's error callback has run its default handling, and leaves the
        // screen.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mgr_det_layout;
    }

    /**
     * Static, so it keeps no hidden reference to the outer activity; it gets the activity through
     * the constructor and passes it on to each holder for launching screens.
     */
    private static class InvestStatusAdapter
            extends BaseAdapter<InvestPrjDetModel.InvestProductStatusInfo> {

        InvestStatusAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
            return new InvestStatusViewHolder(
                    LayoutInflater.from(getActivity()).inflate(R.layout.item_invest_info_layout, parent, false),
                    getActivity());
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position,
                                   @NonNull InvestPrjDetModel.InvestProductStatusInfo item) {
            final InvestStatusViewHolder viewHolder = (InvestStatusViewHolder) holder;
            // Joins the non-blank parts with commas: name "A", blank cycle and dividend "B" gives
            // "A,B", while a blank name with cycle "12" gives ",12".
            StringBuilder stringBuilder = new StringBuilder();
            if (StringUtils.isNotBlank(item.productName)) {
                stringBuilder.append(item.productName);
            }
            if (StringUtils.isNotBlank(item.investmentCycle)) {
                stringBuilder.append(",").append(item.investmentCycle);
            }
            if (StringUtils.isNotBlank(item.dividendType)) {
                stringBuilder.append(",").append(item.dividendType);
            }
            // The info text is set when at least one part was present, and cleared otherwise.
            if (StringUtils.isNotBlank(stringBuilder.toString())) {
                viewHolder.infoText.setText(stringBuilder.toString());
            } else {
                viewHolder.infoText.setText("");
            }

            if (StringUtils.isNotBlank(item.statusStr)) {
                // A status containing this marker substring shows the dot and the darker text
                // color; any other status hides the dot and uses the gray hint color.
                if (item.statusStr.contains("待支付")) {
                    viewHolder.pointView.setVisibility(View.VISIBLE);
                    viewHolder.statusText
                            .setTextColor(this.getColor(R.color.primary_text_color_gray_4a));
                } else {
                    viewHolder.pointView.setVisibility(View.GONE);
                    viewHolder.statusText
                            .setTextColor(this.getColor(R.color.dark_hint_color_gray_9b));
                }
                viewHolder.statusText.setText(item.statusStr);
            } else {
                viewHolder.pointView.setVisibility(View.GONE);
                viewHolder.statusText.setText("");
            }
            // Stores the bound item so the row's click handler knows which product to open.
            viewHolder.statusInfo = item;
        }

        /**
         * Makes the whole row clickable and opens GearDetailActivity for the product bound last.
         */
        static class InvestStatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View pointView;

            TextView infoText;

            TextView statusText;

            BaseActivity activity;

            InvestPrjDetModel.InvestProductStatusInfo statusInfo;

            InvestStatusViewHolder(View itemView, BaseActivity activity) {
                super(itemView);
                this.activity = activity;
                pointView = itemView.findViewById(R.id.point);
                infoText = (TextView) itemView.findViewById(R.id.info);
                statusText = (TextView) itemView.findViewById(R.id.status);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // Does nothing for a row that has no item yet or whose product guid is blank.
                if (activity == null || statusInfo == null || StringUtils.isBlank(statusInfo.productGuid)) {
                    return;
                }

                Intent intent = new Intent(activity, GearDetailActivity.class);
                // Uses the same id key as the activity's own extra, but here it carries the string
                // guid.
                intent.putExtra(IntentHelper.getKeyIdName(), statusInfo.productGuid);
                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);

            }

        }


    }

}
