/*
 * Drives the project detail screen in two steps. The constructor looks up the activity's views
 * once, wires the click, scroll and tab listeners, and keeps the bottom options bar hidden.
 * bindProject then fills the views from one project, hands titles to the view's TabPresenter and
 * shows that bar. The carousel built in the constructor is shared with callers through
 * getCarousel. Clicks on the four buttons need a resolvable activity and a passed login check.
 * They then go to customer service, sharing, the investor list or a buy flow that steps from
 * identity certification to risk assessment to a product picker.
 */
package com.fendabex.android.invest.ui.mi.det;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.ProjectApi;
import com.fendabex.android.invest.app.CustomerServiceManager;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.ActivityUtils;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.model.ChooseProductModel;
import com.fendabex.android.invest.model.HomepageModel;
import com.fendabex.android.invest.model.HomepagePrjModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.ChooseProductPop;
import com.fendabex.android.invest.ui.common.dialog.ChooseProductPopNew;
import com.fendabex.android.invest.ui.common.dialog.ShareDialog;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.presenter.carousel.Carousel;
import com.fendabex.android.invest.ui.common.presenter.carousel.ViewPagerCarouselWrapper;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.recyclerview.FlowLayoutManager;
import com.fendabex.android.invest.ui.mi.InvestNoteNewActivity;
import com.fendabex.android.invest.ui.mi.adapter.PrjTagsAdapter;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves both as the contract's presenter and as the single click listener for the
 * buttons registered in the constructor; the project stored by bindProject is what later clicks
 * act on.
 */
public class MiPrjDetPresenter implements View.OnClickListener, MiPrjDetContract.Presenter {
    /**
     * Supplies the TabPresenter used for the pager and titles, and the AutoPlayListener that the
     * carousel is given and that bindProject starts.
     */
    private MiPrjDetContract.View2 view;

    /**
     * Every view field below is assigned once in the constructor and reused by each bindProject
     * call.
     */
    private AppCompatTextView titleView;
    private ViewPager carouselView;
    private LinearLayout indicatorPoints;
    private SimpleDraweeView ownerAvatar;
    private AppCompatTextView ownerName;
    private AppCompatTextView prjName;
    private AppCompatTextView ownerAddress;
    private RecyclerView tagsView;

    private AppCompatTextView prjType;
    private AppCompatTextView expectedToGet;
    private AppCompatTextView paymentMethod;
    private AppCompatTextView revenueCircle;
    private AppCompatTextView incomeCategory;

    private ProgressBar progressBar;
    private AppCompatTextView prjPercentage;
    private View buyRecordButton;

    private TabLayout tabLayout;
    private AppBarLayout appBar;
    private ViewPager viewPager;

    private AppCompatTextView introHint;
    private View transferIntroButton;
    private AppCompatTextView protocolHint;
    private View readProtocolButton;
    private AppCompatTextView buyButton;

    /**
     * Stays GONE from the constructor until the last step of bindProject makes it visible.
     */
    private View bottomOptionsLayout;
    private RecyclerView investRecyclerView;
    private View divider;
    private AppCompatTextView expectedToGetFloat;
    private AppCompatTextView targetAmountView;
    private AppCompatTextView buyAmountView;
    private AppCompatTextView startAmountView;

    /**
     * Both pickers are created on first use and then reused; later calls only pass them new data.
     */
    private ChooseProductPop chooseProductPop;
    private ChooseProductPopNew chooseProductPopNew;

    private Carousel carousel;
    /**
     * Null until bindProject runs; the buy-record and buy branches of onClick return early while
     * it is null.
     */
    private HomepagePrjModel.Project project;
    /**
     * Rebuilt on every bindProject so its parameters carry the id of the project most recently
     * bound.
     */
    private ShareDialog shareDialog;
    /**
     * Created by the first bind that has orders and reused afterwards, so a rebind refreshes it
     * instead of replacing it.
     */
    private InvestAdapter investAdapter;

    /**
     * Needs the activity's layout already inflated, because every view is looked up here once and
     * used directly afterwards; isOkToBuy is only passed on to the tabs presenter.
     */
    MiPrjDetPresenter(final BaseActivity activity, MiPrjDetContract.View2 view, boolean isOkToBuy) {
        this.view = view;

        activity.showBackNavigation();
        // The title is searched inside the toolbar rather than the content view, since it is part
        // of the toolbar's own layout.
        titleView = (AppCompatTextView) activity.getToolbar().findViewById(R.id.center_title);
        carouselView = (ViewPager) activity.findViewById(R.id.carousel_view);
        indicatorPoints = (LinearLayout) activity.findViewById(R.id.indicator_points);
        ownerAvatar = (SimpleDraweeView) activity.findViewById(R.id.project_owner_avatar);
        ownerName = (AppCompatTextView) activity.findViewById(R.id.project_owner_name);
        prjName = (AppCompatTextView) activity.findViewById(R.id.prj_name);
        ownerAddress = (AppCompatTextView) activity.findViewById(R.id.project_owner_address);
        tagsView = (RecyclerView) activity.findViewById(R.id.tags_view);

        prjType = (AppCompatTextView) activity.findViewById(R.id.prj_type);
        expectedToGet = (AppCompatTextView) activity.findViewById(R.id.expected_to_get);
        paymentMethod = (AppCompatTextView) activity.findViewById(R.id.payment_method);
        revenueCircle = (AppCompatTextView) activity.findViewById(R.id.revenue_circle);
        incomeCategory = (AppCompatTextView) activity.findViewById(R.id.income_category);

        progressBar = (ProgressBar) activity.findViewById(R.id.progress_view);
        prjPercentage = (AppCompatTextView) activity.findViewById(R.id.prj_percentage);
        buyRecordButton = activity.findViewById(R.id.btn_buy_record);
        tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
        appBar = (AppBarLayout) activity.findViewById(R.id.app_bar);
        viewPager = (ViewPager) activity.findViewById(R.id.view_pager);

        introHint = (AppCompatTextView) activity.findViewById(R.id.intro_hint);
        transferIntroButton = activity.findViewById(R.id.btn_transfer_intro);
        protocolHint = (AppCompatTextView) activity.findViewById(R.id.protocol_hint);
        readProtocolButton = activity.findViewById(R.id.btn_read_protocol);
        buyButton = (AppCompatTextView) activity.findViewById(R.id.btn_buy);

        bottomOptionsLayout = activity.findViewById(R.id.layout_bottom_options);
        investRecyclerView = (RecyclerView) activity.findViewById(R.id.invest_recycler_view);
        divider = activity.findViewById(R.id.divider);
        expectedToGetFloat = (AppCompatTextView) activity.findViewById(R.id.expected_to_get_float);
        targetAmountView = (AppCompatTextView) activity.findViewById(R.id.target_amount);
        buyAmountView = (AppCompatTextView) activity.findViewById(R.id.buy_amount);
        startAmountView = (AppCompatTextView) activity.findViewById(R.id.start_amount);

        // All four buttons share onClick, which tells them apart by view id.
        buyRecordButton.setOnClickListener(this);
        transferIntroButton.setOnClickListener(this);
        readProtocolButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        tagsView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every tag gets 4dp on each side, so two neighbouring tags end up 8dp apart, both
                // across and down.
                outRect.top = outRect.bottom = DensityUtils.dp2px(4.0F);
                outRect.left = outRect.right = DensityUtils.dp2px(4.0F);
            }
        });
        tagsView.setLayoutManager(new FlowLayoutManager(tagsView));

        // Keeps the action bar off screen until bindProject has filled in the data.
        bottomOptionsLayout.setVisibility(View.GONE);
        titleView.setText(activity.getString(R.string.project_detail));
        titleView.setVisibility(View.VISIBLE);

        // The intro hint and button are relabelled as customer service; in onClick,
        // btn_transfer_intro opens customer service.
        introHint.setText(activity.getString(R.string.customer_service));
        Drawable leftDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_service);
        // setCompoundDrawables draws nothing without bounds, so each icon is given its own minimum
        // size before it is attached.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        introHint.setCompoundDrawables(leftDrawable, null, null, null);

        // Likewise the protocol hint becomes the share entry; btn_read_protocol opens the share
        // dialog in onClick.
        protocolHint.setText(activity.getString(R.string.share));
        Drawable leftDrawable1 = ContextCompat.getDrawable(activity, R.drawable.ic_share);
        leftDrawable1.setBounds(0, 0, leftDrawable1.getMinimumWidth(), leftDrawable1.getMinimumHeight());
        protocolHint.setCompoundDrawables(leftDrawable1, null, null, null);

        // Fades the toolbar background and the centered title in as the app bar collapses over the
        // carousel.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Read once when the listener is created, not on every scroll callback.
            final int toolbarHeight = activity.getToolbarHeight();

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // offsetPre is the scroll distance at which the carousel's bottom meets the
                // toolbar. Example: a carousel of 600px and a toolbar of 150px give 450; an offset
                // of -225 gives percent 0.5, so background alpha 127 and title alpha 0.5; any
                // offset past 450 gives 255 and 1.
                int offsetPre = carouselView.getHeight() - toolbarHeight;
                float percent = 0;
                if (Math.abs(verticalOffset) == 0) {
                    percent = 0;
                } else if (Math.abs(verticalOffset) <= offsetPre) {
                    percent = (float) Math.abs(verticalOffset) / offsetPre;
                } else {
                    percent = 1;
                }

                activity.getToolbar().getBackground().setAlpha((int) (255 * percent));
                titleView.setAlpha(percent);
            }
        });

        // The wrapper drives carouselView and its indicator dots; autoplay is only started later
        // by bindProject, through the view's listener.
        carousel = new ViewPagerCarouselWrapper(carouselView);
        carousel.setAutoPlayListener(view.onLoadError());
        carousel.setIndicatorContainer(indicatorPoints);

        // The third argument reverses the layout, so the first order's avatar sits at the right
        // end and later ones extend to the left.
        investRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager
                .HORIZONTAL, true));
        investRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The avatar strip is configured for display only; no click handling is attached to it
        // here.
        investRecyclerView.setClickable(false);
        investRecyclerView.setEnabled(false);
        investRecyclerView.setFocusable(false);
        investRecyclerView.setFocusableInTouchMode(false);
        investRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item after the first gets a -4dp right offset. With the reversed layout,
                // each avatar is pulled over its right-hand neighbour, so 26dp avatars step by
                // 22dp.
                if (parent.getChildLayoutPosition(view) > 0) {
                    outRect.set(0, 0, -DensityUtils.dp2px(4.0F), 0);
                }
            }
        });

        // The tabs presenter binds the pager to the tab layout; the tab titles and first content
        // come later, from bindProject.
        view.getTabsPresenter().setupWithPager(viewPager, tabLayout, activity, isOkToBuy);
        view.getTabsPresenter().addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Collapsing the app bar on any tab selection also drives the offset listener
                // above, so the toolbar fades fully in.
                appBar.setExpanded(false, true);
                // Positions 0 to 3 each log their own analytics event; any other position logs
                // nothing.
                switch (tab.getPosition()) {
                    case 0:
                        MobclickAgent.onEvent(activity, "TrackingProjectDetailProjectMemo");
                        break;
                    case 1:
                        MobclickAgent.onEvent(activity, "TrackingProjectDetailProjectDes");
                        break;
                    case 2:
                        MobclickAgent.onEvent(activity, "TrackingProjectDetailFinancierDes");
                        break;
                    case 3:
                        MobclickAgent.onEvent(activity, "TrackingProjectDetailFaq");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void bindProject(@NonNull BaseActivity activity, HomepagePrjModel.Project project) {
        this.project = project;

        // Tags stay hidden until the user has passed the identity check, and a rebind after
        // verification shows them again.
        if (!UserPrefs.isIdentity()) {
            tagsView.setVisibility(View.GONE);
        } else {
            tagsView.setVisibility(View.VISIBLE);
        }

        // The empty case adds one entry to the project's own list, so the carousel always gets at
        // least one banner, and a rebind of the same object sees that entry.
        List<HomepageModel.Banner> banners = new ArrayList<>(this.project.slideImageUrls.size());
        if (this.project.slideImageUrls.size() <= 0) {
            this.project.slideImageUrls.add("");
        }
        for (String slideImageUrl : this.project.slideImageUrls) {
            HomepageModel.Banner banner = new HomepageModel.Banner();
            banner.pictureUrl = slideImageUrl;
            banners.add(banner);
        }
        carousel.setBanners(banners);
        // Autoplay is started only with two or more banners; a single banner stays still.
        if (banners.size() > 1) {
            view.onLoadError().startPlay();
        }

        prjName.setText(StringUtils.emptyIfBlank(this.project.name));
        ImageLoader.load(ownerAvatar, this.project.financierAvatarUrl);
        ownerName.setText(StringUtils.emptyIfBlank(this.project.financierName));
        ownerAddress.setText(StringUtils.emptyIfBlank(this.project.address));

        // Each line fills one project field into an HTML string resource and renders it with
        // HtmlUtils.fromHtml, so the resource controls the styling.
        prjType.setText(HtmlUtils.fromHtml(activity.getString(R.string.wf_prj_type_1, StringUtils.emptyIfBlank(this
                .project.projectType))));
        paymentMethod.setText(HtmlUtils.fromHtml(activity.getString(R.string.wf_payment_method_1, StringUtils
                .emptyIfBlank(this.project.repaymentType))));
        revenueCircle.setText(HtmlUtils.fromHtml(activity.getString(R.string.wf_revenue_circle_new, StringUtils
                .emptyIfBlank(this.project.investmentCycle))));
        expectedToGet.setText(HtmlUtils.fromHtml(activity.getString(R.string.wf_expect_to_get_1, StringUtils
                .emptyIfBlank(this.project.roiValue))));
        // The tip line is shown only when the tip text is non-empty, and hidden otherwise, so an
        // earlier bind's tip does not linger.
        if (!StringUtils.isEmpty((CharSequence) this.project.projectIncomTypeTips)) {
            expectedToGetFloat.setVisibility(View.VISIBLE);
            expectedToGetFloat.setText(this.project.projectIncomTypeTips);
        } else {
            expectedToGetFloat.setVisibility(View.GONE);
        }
        incomeCategory.setText(HtmlUtils.fromHtml(activity.getString(R.string.wf_income_category, StringUtils
                .emptyIfBlank(this.project.dividendType))));

        HomepagePrjModel.Project p1 = this.project;
        // The ratio is scaled to 0-100 and truncated for the bar. A ratio of 0.305 gives progress
        // 30, while the status labels below format 30.5 with one decimal.
        double percentage = p1.raisedAmount / p1.targetAmount;
        progressBar.setProgress((int) (100 * percentage));

        // Statuses 10 and 30 share the about-to-start label, 20 and 40 show the percentage with
        // different drawables, and 50 shows the completed label. Any other id, 60 included, leaves
        // the bar drawable and label as they were.
        switch (p1.projectStatusId) {
            case 10:
                progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable
                        .progress_bg_pre));
                prjPercentage.setText(activity.getString(R.string.about_to_start));
                break;
            case 20:
                progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable
                        .progress_bg_pre));
                prjPercentage.setText(activity.getString(R.string.pre_selling, AmountFormatter.formatDecimal
                        (1, percentage * 100)));
                break;
            case 30:
                progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable
                        .progress_bg_pre));
                prjPercentage.setText(activity.getString(R.string.about_to_start));
                break;
            case 40:
                progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable
                        .progress_bg_finace));
                prjPercentage.setText(activity.getString(R.string.buying, AmountFormatter.formatDecimal(1,
                        percentage * 100)));
                break;
            case 50:
                progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable
                        .progress_bg_complete));
                prjPercentage.setText(activity.getString(R.string.buy_suc_1));
                break;
            default:
                break;
        }

        // Target and raised amounts are always shown divided by 10000 with the 万 suffix. The
        // minimum uses the 元 suffix as-is below 10000; for example, 5000 stays as it is, while
        // 20000 is divided by 10000 and takes 万.
        targetAmountView.setText(String.valueOf(p1.targetAmount / 10000).concat("万"));
        buyAmountView.setText(String.valueOf(p1.raisedAmount / 10000).concat("万"));
        startAmountView.setText(p1.minInvestAmount < 10000 ? String.valueOf(p1
                .minInvestAmount).concat("元") : String.valueOf(p1.minInvestAmount / 10000)
                .concat("万"));

        // Special tags go to the front and the rest keep their original order. The list is walked
        // forwards; each special tag is inserted just after the special tags already placed and
        // the others are appended, so both groups keep their order. For example, [a, S1, b, S2]
        // becomes [S1, S2, a, b]. A null or empty list gives no tags.
        List<HomepagePrjModel.PrjTag> tags = new ArrayList<>((p1.projectTags == null ? 0 : p1
                .projectTags.size()) + 2);
        if (null != p1.projectTags && !p1.projectTags.isEmpty()) {
            int specialCount = 0;
            for (int i = 0; i < p1.projectTags.size(); i++) {
                HomepagePrjModel.PrjTag tag = p1.projectTags.get(i);
                if (!tag.isSpecial) {
                    tags.add(tag);
                } else {
                    tags.add(specialCount++, tag);
                }
            }
        }
        // A fresh adapter is built on each bind, unlike the invest adapter below.
        PrjTagsAdapter tagsAdapter = new PrjTagsAdapter(activity);
        tagsAdapter.setItems(tags);
        tagsView.setAdapter(tagsAdapter);

        // The share dialog is parameterised only by the project id.
        Map<String, Object> params = new HashMap<>();
        params.put("projectId", p1.id);
        shareDialog = ShareDialog.newInstance(params);

        // The buy-record button and divider appear only when there are orders; a later bind
        // without orders hides them but leaves the adapter and its old items in place.
        if (p1.orders != null && !p1.orders.isEmpty()) {
            buyRecordButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            if (investAdapter == null) {
                investAdapter = new InvestAdapter(activity);
                investAdapter.setItems(p1.orders);
                investRecyclerView.setAdapter(investAdapter);
            } else {
                investAdapter.setItems(p1.orders);
                investAdapter.notifyDataSetChanged();
            }
        } else {
            buyRecordButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // Enabled state follows availability. An available project shows one label for status 20
        // and another for every other status. An unavailable one takes a label per status, where
        // 50 also sets the green1 background and an unknown status gives an empty label.
        buyButton.setEnabled(p1.isAvailableForInvestment);
        if (p1.isAvailableForInvestment) {
            if (p1.projectStatusId == 20) {
                buyButton.setText("提前投");
            } else {
                buyButton.setText("立即认购");
            }
        } else {
            String bottomLabel = "";
            switch (p1.projectStatusId) {
                case 10:
                    bottomLabel = "预售即将开始";
                    break;
                case 20:
                    bottomLabel = "预售中";
                    break;
                case 30:
                    bottomLabel = "即将开始";
                    break;
                case 40:
                    bottomLabel = "\b\b立即购买";
                    break;
                case 50:
                    bottomLabel = "认购完成";
                    buyButton.setBackgroundResource(R.color.green1);
                    break;
                case 60:
                    bottomLabel = "已退出";
                    break;
                default:
                    break;
            }
            buyButton.setText(bottomLabel);
        }
        // Titles go to the tabs presenter in this fixed order, and the content of the first tab is
        // loaded right away.
        view.getTabsPresenter().setTitles(project.projectMemo, project.projectDescription,
                project.financierDescription, project.productNews);
        view.getTabsPresenter().loadTabContent(0);

        // Revealed last, so the bar first appears only after every field above has been filled.
        bottomOptionsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public Carousel getCarousel() {
        return carousel;
    }

    @Override
    public void onClick(View v) {
        // The activity is resolved from the clicked view; if none can be found, the click is
        // ignored.
        final BaseActivity activity = ActivityUtils.getActivity(v);
        if (activity == null) {
            return;
        }
        // A failed login check ends the click here; what happens instead is left to IntentHelper.
        if (!IntentHelper.checkLoginOrRedirect(activity)) {
            return;
        }
        // Buy record logs its event only after the project check, while the buy button logs before
        // it, so a buy tap before binding is still counted.
        switch (v.getId()) {
            case R.id.btn_transfer_intro:
                MobclickAgent.onEvent(activity, "TrackingProjectDetailCustomerService");
                CustomerServiceManager.getInstance().startCustomerService(activity);
                break;
            case R.id.btn_read_protocol:
                MobclickAgent.onEvent(activity, "TrackingProjectDetailShare");
                shareDialog.show(activity.getSupportFragmentManager());
                break;
            case R.id.btn_buy_record:
                if (project == null) {
                    return;
                }
                MobclickAgent.onEvent(activity, "TrackingProjectDetailInvestPersonList");
                Intent intent = new Intent(activity, InvestNoteNewActivity.class);
                intent.putExtra("projectId", this.project.id);
                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            case R.id.btn_buy:
                MobclickAgent.onEvent(activity, "TrackingProjectDetailBottomProjectStatusButton");
                if (project == null) {
                    return;
                }
                // The buy flow is gated in order: identity certification first, then risk
                // assessment in a web page, and only then the product picker. The paymentId extra
                // depends only on the compliance flag.
                if (!UserPrefs.isIdentity()) {
                    Intent intent1 = new Intent(activity, CertificationNameActivity.class);
                    if (AppConfig.jxbPayComplianceEnabled) {
                        intent1.putExtra("paymentId", 64);
                    } else {
                        intent1.putExtra("paymentId", 32);
                    }
                    activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent1);
                } else if (!UserPrefs.isAssessment()) {
                    Intent intent1 = new Intent(activity, TBSWebViewActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("url", AppConstants.RISK_ASSESSMENT_URL);
                    intent1.putExtras(bundle1);
                    activity.startActivity(intent1);
                } else {
                    // Products already on the project are used directly. Otherwise they are
                    // fetched by project id, and the picker opens only in the success callback.
                    // Equity income projects use the new picker in both paths.
                    if (project.products != null) {
                        ChooseProductModel.Data data = new ChooseProductModel.Data();
                        data.products = project.products;
                        if (project.isEquityIncomeProject) {
                            showChooseProductPopNew(activity, data);
                        } else {
                            showChooseProductPop(activity, data);
                        }
                    } else {
                        // The request is subscribed with the activity; on success the same
                        // equity-income choice picks which popup shows result.data.
                        ProjectApi.getService().getProducts(project.id).subscribe(activity, new SuccessCallback<ChooseProductModel>() {
                            @Override
                            public void onSuccess(ChooseProductModel result) {
                                if (project.isEquityIncomeProject) {
                                    showChooseProductPopNew(activity, result.data);
                                } else {
                                    showChooseProductPop(activity, result.data);
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first call creates the popup with the data; later calls hand it the new data. It is
     * shown only when not already added, so a repeat tap while it is open only refreshes the data.
     */
    private void showChooseProductPop(BaseActivity activity, ChooseProductModel.Data data) {
        if (chooseProductPop == null) {
            chooseProductPop = ChooseProductPop.newInstance(data);
        } else {
            chooseProductPop.setData(data);
        }
        if (!chooseProductPop.isAdded()) {
            chooseProductPop.show(activity.getSupportFragmentManager());

        }
    }
    /**
     * Same create-or-update-then-show sequence as showChooseProductPop, kept on its own field for
     * equity income projects.
     */
    private void showChooseProductPopNew(BaseActivity activity, ChooseProductModel.Data data) {
        if (chooseProductPopNew == null) {
            chooseProductPopNew = ChooseProductPopNew.newInstance(data);
        } else {
            chooseProductPopNew.setData(data);
        }
        if (!chooseProductPopNew.isAdded()) {
            chooseProductPopNew.show(activity.getSupportFragmentManager());

        }
    }


    /**
     * Shows up to eight investor avatars from the project's orders; it can only be built inside
     * this presenter, through its private constructor.
     */
    protected static class InvestAdapter extends BaseAdapter<HomepagePrjModel.Order> {

        private InvestAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public int getItemCount() {
            // Caps the visible avatars at eight: twelve orders show eight, and five orders fall
            // through to the base count.
            if (getItems().size() > 8) {
                return 8;
            } else {
                return super.getItemCount();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Item views are built in code with no layout inflation; each item is a single drawee
            // that serves as the holder's whole view.
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getActivity());
            simpleDraweeView.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));

            // Avatars are drawn as circles with a 2dp white border, which keeps them apart where
            // the decoration makes them overlap.
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setBorder(Color.WHITE, DensityUtils.dp2px(2.0F));
            // 代码中完成圆形图的设置
            roundingParams.setRoundAsCircle(true);

            simpleDraweeView.setHierarchy(new GenericDraweeHierarchyBuilder(getActivity().getResources())
                    //设置渐显时长
                    .setFadeDuration(300)
                    //设置loading图，以及显示方式
                    .setPlaceholderImage(R.drawable.ic_place_holder_with_border, ScalingUtils.ScaleType.CENTER_CROP)
                    //设置实际图片显示方式（居中剪裁显示）
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    //实际图片圆形化
                    .setRoundingParams(roundingParams)
                    .build());

            // The final size is a fixed 26dp square; this replaces the params set just after
            // creation, and with the -4dp decoration sets the overlap.
            simpleDraweeView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dp2px(26.0F), DensityUtils.dp2px(26.0F)));
            return new AvatarViewHolder(simpleDraweeView);
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull HomepagePrjModel.Order item) {
            // Only the investor avatar URL is used from each order.
            ImageLoader.load(((AvatarViewHolder) viewHolder).avatar, item.investorAvatarUrl);
        }

        /**
         * The item view is the drawee itself, so the holder simply casts it back.
         */
        private static class AvatarViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatar;

            private AvatarViewHolder(View itemView) {
                super(itemView);
                avatar = (SimpleDraweeView) itemView;
            }
        }
    }
}
