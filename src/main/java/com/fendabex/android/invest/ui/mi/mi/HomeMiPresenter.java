/*
 * Builds a home screen from a header view and a project list inside a pull-to-refresh recycler:
 * the header holds a banner carousel, a notice marquee, up to four navigation entries and a
 * balance panel. refreshAll fetches the customer profile, reloads homepage data after the first
 * call and restarts recommended projects at page 0. Pull-up keeps paging recommended projects
 * while the server reports more, then inserts a footer row once and pages past projects below it.
 * Homepage data goes through loadHomepage into bindHomepage, which fills each header part and may
 * show a risk-test dialog. Page indexes, firstLoad, hasMorePages, homeData and bulletins are
 * shared state changed by request callbacks and pull listeners.
 */
package com.fendabex.android.invest.ui.mi.mi;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mzule.activityrouter.router.Routers;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.HomepageApis;
import com.fendabex.android.invest.api.ProjectApi;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.event.IdEvent;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.ActivityUtils;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.TimeUtils;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.model.CustomerStatusModel;
import com.fendabex.android.invest.model.HomepageModel;
import com.fendabex.android.invest.model.HomepagePrjModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.common.presenter.carousel.Carousel;
import com.fendabex.android.invest.ui.common.presenter.carousel.ViewPagerCarouselWrapper;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.MarqueeView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.UniversalHFRecyclerView;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.mi.det.MiPrjDetActivity;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.web.InviteFriendsWebViewActivity;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on header buttons: the notice close icon and the two halves of the logged-in
 * balance panel. The project list adapter nested below renders project rows and the footer.
 */
public class HomeMiPresenter implements View.OnClickListener {
    private MiContract.CarouselProvider view;
    private SwipedRefreshRecyclerView refreshView;
    private ViewPager carouselView;
    private LinearLayout indicatorPoints;
    private AppCompatTextView balanceText;
    private AppCompatTextView loginValueText;
    private AppCompatTextView loginHintText;
    private LinearLayoutCompat navigationLayout;
    private LinearLayoutCompat loginToShowLayout;
    private LinearLayoutCompat navigationSection;
    private android.widget.LinearLayout noticeLayout;
    private MarqueeView noticeMarquee;
    private MarqueeView marqueeView;
    private View infoSection;
    private View recommendedTitle;
    private Carousel carousel;
    /**
     * Request map reused for every recommended-projects call; pageSize stays 20 and loadProjects
     * overwrites pageIndex before each request.
     */
    private Map<String, Object> projectParams;
    /**
     * Current recommended page; bindProjects replaces the list when it is 0 and appends otherwise,
     * so it must be set before the matching response arrives.
     */
    private int projectPageIndex;
    /**
     * Current page of past projects, requested only after the recommended pages run out.
     */
    private int fallbackPageIndex;
    /**
     * Copied from the last recommended response; decides whether pull-up asks for the next
     * recommended page or for past projects.
     */
    private boolean hasMorePages = false;
    /**
     * True until pull-up first switches to past projects, which is when the footer row is
     * inserted; refreshAll sets it back to true.
     */
    private boolean firstLoad = true;
    private boolean isIdentityVerified;
    /**
     * False until the first refreshAll, which skips the homepage request; every later refreshAll
     * fetches the homepage again.
     */
    private boolean initialized = false;
    private Map<String, Object> moreParams;
    private SuccessCallback<HomepagePrjModel> projectCallback;
    private SuccessCallback<HomepagePrjModel> moreProjectCallback;
    private ErrorCallback<Throwable> errorCallback;
    private HomepageModel.Data homeData;
    private AlertDialog riskTestDialog;
    private ProjectListAdapter projectAdapter;
    /**
     * Bulletins left after filtering, in marquee order, so a marquee item position indexes
     * straight into this list.
     */
    private List<HomepageModel.HomeBulletin> bulletins = new ArrayList<>();


    /**
     * Inflates the header and finds all its views first, because the listeners and layout
     * callbacks below read these fields.
     */
    HomeMiPresenter(@NonNull MiContract.CarouselProvider view, @NonNull final BaseActivity activity,
                    @NonNull SwipedRefreshRecyclerView refreshRecyclerView) {
        this.view = view;
        this.refreshView = refreshRecyclerView;

        UniversalHFRecyclerView recyclerView = this.refreshView.getRecyclerView();

        View viewHeader = LayoutInflater.from(activity).inflate(R.layout.mi_header_layout, null, false);

        this.carouselView = viewHeader.findViewById(R.id.carousel_view);
        this.indicatorPoints = viewHeader.findViewById(R.id.indicator_points);
        this.balanceText = viewHeader.findViewById(R.id.my_balance);
        this.loginValueText = viewHeader.findViewById(R.id.login_value);
        this.loginHintText = viewHeader.findViewById(R.id.login_hint);
        this.loginToShowLayout = viewHeader.findViewById(R.id.login_to_show_layout);
        this.navigationLayout = viewHeader.findViewById(R.id.navigation_layout);
        this.navigationSection = viewHeader.findViewById(R.id.navigation_section);
        this.marqueeView = viewHeader.findViewById(R.id.marquee_view);
        this.infoSection = viewHeader.findViewById(R.id.info_section);
        this.recommendedTitle = viewHeader.findViewById(R.id.recommended_title);

        noticeLayout = viewHeader.findViewById(R.id.mi_ll_notice);
        // The notice bar's parent is a FrameLayout, and the top margin set to the status bar
        // height keeps the bar below the status bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noticeLayout.getLayoutParams();
        params.topMargin = activity.getStatusBarHeight();
        noticeLayout.setLayoutParams(params);
        noticeMarquee = viewHeader.findViewById(R.id.mi_mv_notice);
        viewHeader.findViewById(R.id.mi_iv_cancel).setOnClickListener(this);

        // Tapping a notice opens its URL; a position past the end of bulletins is ignored.
        noticeMarquee.setOnItemClickListener((position, itemView) -> {
            if (bulletins != null && bulletins.size() > position) {
                android.content.Intent intent = null;
                HomepageModel.HomeBulletin bulletin = bulletins.get(position);
                // A bulletin with a blank URL does nothing when tapped.
                if (!StringUtils.isNotBlank(bulletin.bulletinUrl))
                    return;
                // URLs containing "ymhd" are resolved through the router; any other URL opens in
                // the web view activity under the "url" extra.
                if (bulletin.bulletinUrl.contains("ymhd")) {
                    intent = Routers.resolve(activity, android.net.Uri.parse(bulletin.bulletinUrl));
                } else {
                    intent = new Intent(activity, TBSWebViewActivity.class);
                    android.os.Bundle bundle = new android.os.Bundle();
                    bundle.putString("url", bulletin.bulletinUrl);
                    intent.putExtras(bundle);
                }
                // No activity starts when the router finds no match and returns null.
                if (intent != null)
                    activity.startActivity(intent);

            }
        });

        viewHeader.findViewById(R.id.login_to_show_layout_left).setOnClickListener(this);
        viewHeader.findViewById(R.id.login_to_show_layout_right).setOnClickListener(this);

        recyclerView.setAdapter(new ProjectListAdapter(activity));
        recyclerView.addHeaderView(viewHeader);
        // Each time the carousel is laid out, the sections stacked over it are placed by its
        // height. For example, with a 600 px carousel and dp2px(12) = 36 px, the navigation
        // section starts at 564 px and overlaps the banner bottom; the info section starts exactly
        // at 600 px.
        carouselView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            FrameLayout.LayoutParams navigationSectionLP = (FrameLayout.LayoutParams) navigationSection.getLayoutParams();
            navigationSectionLP.topMargin = carouselView.getHeight() - DensityUtils.dp2px(12);
            navigationSection.requestLayout();

            FrameLayout.LayoutParams indicatorPointsLP = (FrameLayout.LayoutParams) indicatorPoints.getLayoutParams();
            indicatorPointsLP.topMargin = carouselView.getHeight() - DensityUtils.dp2px(22);
            indicatorPoints.requestLayout();

            FrameLayout.LayoutParams infoSectionLP = (FrameLayout.LayoutParams) infoSection.getLayoutParams();
            infoSectionLP.topMargin = carouselView.getHeight();
            infoSection.requestLayout();

            FrameLayout.LayoutParams recommendedTitleLP = (FrameLayout.LayoutParams) recommendedTitle.getLayoutParams();
            recommendedTitleLP.topMargin = carouselView.getHeight() + DensityUtils.dp2px(188);
            recommendedTitle.requestLayout();
        });

        // Autoplay of the banners is driven by the view's carousel presenter, and the page
        // indicator dots go into indicatorPoints.
        this.carousel = new ViewPagerCarouselWrapper(this.carouselView, 2.08f);
        this.carousel.setAutoPlayListener(this.view.getCarouselPresenter());
        this.carousel.setIndicatorContainer(this.indicatorPoints);

        this.projectParams = new HashMap<>();
        this.projectParams.put("pageSize", 20);
        // Stops the refresh spinner before binding, so the spinner ends even when the page holds
        // no projects.
        this.projectCallback = new SuccessCallback<HomepagePrjModel>() {
            @Override
            public void onSuccess(HomepagePrjModel response) {
                HomeMiPresenter.this.refreshView.stopRefresh();
                HomeMiPresenter.this.bindProjects(activity, response.data);
            }
        };

        this.moreParams = new HashMap<>();
        this.moreParams.put("pageSize", 20);
        // Same as projectCallback, but appends past projects below the footer row.
        this.moreProjectCallback = new SuccessCallback<HomepagePrjModel>() {
            @Override
            public void onSuccess(HomepagePrjModel response) {
                HomeMiPresenter.this.refreshView.stopRefresh();
                HomeMiPresenter.this.appendProjects(activity, response.data);
            }
        };

        // Shared by every list and profile request; stopping the refresh here keeps the spinner
        // from staying up after a failed request.
        this.errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable e, int code) {
                super.onError(e, code);
                HomeMiPresenter.this.refreshView.stopRefresh();
            }
        };


        // Pull-down restarts the whole screen; pull-up decides between the two project sources
        // below.
        refreshRecyclerView.setPullDownRefreshListener(() -> refreshAll(activity));
        // For example: recommended pages 0 and 1 load, and page 1 reports no next page. The next
        // pull-up has firstLoad true, so it inserts the footer and asks for past page 0; pulls
        // after that ask for past pages 1, 2 and so on.
        refreshRecyclerView.setPullUpLoadListener(() -> {
            if (hasMorePages) {
                projectPageIndex++;
                loadProjects(activity, projectPageIndex);
            } else {
                if (firstLoad) {
                    firstLoad = false;
                    // Inserts the footer entry once, before the first past project arrives.
                    projectAdapter.showFooter(1);
                    fallbackPageIndex = 0;
                    loadMoreProjects(activity, fallbackPageIndex);
                } else {
                    fallbackPageIndex++;
                    loadMoreProjects(activity, fallbackPageIndex);

                }
            }
        });

        ((android.support.v7.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        // Replaces the adapter set earlier; this instance is the one every bind method below
        // updates.
        projectAdapter = new ProjectListAdapter(activity);
        recyclerView.setAdapter(projectAdapter);
    }


    /**
     * Profile flags are stored in UserPrefs, where showRiskTestDialog reads them. The adapter is
     * redrawn because its rows depend on identity verification. The profile is fetched only when a
     * token is present.
     */
    public void refreshAll(BaseActivity activity) {
        if (!StringUtils.isEmpty(UserPrefs.getToken())) {
            CustomerApis.getCustomerService()
                    .getProfile()
                    .subscribe(activity,
                            false,
                            new SuccessCallback<CustomerStatusModel>() {
                                @Override
                                public void onSuccess(CustomerStatusModel response) {
                                    UserPrefs.setIdentity(response.data.isIdentityVerified);
                                    UserPrefs.setAssessment(response.data.isAssessmented);
                                    UserPrefs.setJxbPayMemberCreated(response.data.isJxbPayMemberCreated);
                                    HomeMiPresenter.this.isIdentityVerified = response.data.isIdentityVerified;
                                    projectAdapter.setIdentityVerified(response.data.isIdentityVerified);
                                    projectAdapter.notifyDataSetChanged();
                                }
                            }, errorCallback);
        }
        // The first call skips the homepage request and only marks the presenter initialized.
        if (this.initialized) {
            this.loadHomepage(activity, null);
        }
        this.initialized = true;

        // Resetting to page 0 makes the next bindProjects replace the list instead of appending to
        // it.
        this.projectPageIndex = 0;
        this.loadProjects(activity, this.projectPageIndex);
        // The next pull-up past the recommended pages will insert the footer again and restart
        // past projects at page 0.
        firstLoad = true;

        // Clears footerPosition so getItemViewType stops reporting a footer row.
        this.projectAdapter.showFooter(-1);
    }

    /**
     * A non-null argument is bound at once; null fetches the homepage and binds the response. A
     * failed fetch leaves the header as it was.
     */
    public void loadHomepage(@NonNull final BaseActivity activity, @Nullable HomepageModel.Data homeData) {
        this.homeData = homeData;
        if (homeData == null) {
            HomepageApis.getHomepageService().getHomepage().subscribe(activity, false, new SuccessCallback<HomepageModel>() {
                @Override
                public void onSuccess(HomepageModel response) {
                    HomeMiPresenter.this.homeData = response.data;
                    HomeMiPresenter.this.bindHomepage(activity, HomeMiPresenter.this.homeData);
                }
            }, new ErrorCallback<Throwable>() {
                @Override
                public void onError(Throwable e, int code) {

                }
            });
        } else {
            this.bindHomepage(activity, this.homeData);
        }
    }

    /**
     * Fills the header in order: notices, banners, navigation entries, balance. Then it starts the
     * single-item marquee with the total of successful projects, or 0 when dataReveal is missing.
     * The risk-test check runs last, after homeData is set.
     */
    public void bindHomepage(@NonNull final BaseActivity activity, @NonNull HomepageModel.Data data) {
        bindNotices(activity, data.homeBulletin);
        bindBanners(activity, data);
        bindOperationEntries(activity, data);
        bindBalanceSection(activity, data);

        List<CharSequence> moneyText = new ArrayList<>();
        moneyText.add(HtmlUtils.fromHtml(activity.getString(R.string.wcl_success_prj_price) +
                activity.getString(R.string.wfd_price, AmountFormatter.formatDecimal(2, data.dataReveal != null
                        ? data.dataReveal.totalAmountOfAllSuccessfulProjects : 0d))));

        marqueeView.startWithList(moneyText, false);
        showRiskTestIfNeeded(activity);
    }

    /**
     * Hides the carousel when there are no banners. Autoplay starts only with two or more, so a
     * single banner stays still.
     */
    public void bindBanners(@NonNull final BaseActivity activity, @NonNull HomepageModel.Data data) {
        if (data.banners == null || data.banners.isEmpty()) {
            this.carouselView.setVisibility(View.GONE);
            return;
        }

        this.carouselView.setVisibility(View.VISIBLE);
        this.carousel.setBanners(data.banners);
        if (data.banners.size() > 1) {
            this.view.getCarouselPresenter().startPlay();
        }
    }


    /**
     * Keeps at most the first four entries and skips null ones. For example, six entries with a
     * null at index 1 give entries 0, 2 and 3, and a weight sum of 3.
     */
    public void bindOperationEntries(@NonNull final BaseActivity activity, @NonNull HomepageModel.Data data) {
        List<HomepageModel.OperationEntry> operationEntries = new ArrayList<>();

        if (data.operationEntries != null) {
            int itemCount = 4;
            if (data.operationEntries.size() <= 4)
                itemCount = data.operationEntries.size();

            for (int index = 0; index < itemCount; index++) {
                if (data.operationEntries.size() - 1 >= index && data.operationEntries.get(index) != null) {
                    operationEntries.add((data.operationEntries.get(index)));
                }
            }
        }

        // Clears earlier entries so a rebind doesn't stack duplicates.
        this.navigationLayout.removeAllViews();
        this.navigationLayout.setWeightSum(operationEntries.size());
        for (final HomepageModel.OperationEntry item : operationEntries) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_main_layout, null, false);

            TextView itemNameView = itemView.findViewById(R.id.name);
            ImageLoader.load(itemView.findViewById(R.id.icon), item.imageUrl);
            itemNameView.setText(item.imageTitle);
            // The analytics event is picked by the title shown on the entry. Tracking happens
            // before the link check, so an entry with an empty link is still tracked but opens
            // nothing.
            itemView.setOnClickListener(v -> {
                switch (itemNameView.getText().toString()) {
                    case "认购排行榜":
                    case "投资排行榜":
                    case "每月排行榜":
                        MobclickAgent.onEvent(activity, "TrackingHomeMenuIconFirst", item.linkUrl);
                        break;
                    case "邀请好友":
                        MobclickAgent.onEvent(activity, "TrackingHomeMenuIconSecond", item.linkUrl);
                        break;
                    case "安全保障":
                        MobclickAgent.onEvent(activity, "TrackingHomeMenuIconThird", item.linkUrl);
                        break;
                    case "数据披露":
                        MobclickAgent.onEvent(activity, "TrackingHomeMenuIconFour", item.linkUrl);
                        break;
                    default:
                        break;
                }
                if (StringUtils.isEmpty(item.linkUrl))
                    return;
                // A link ending in the invite activity's name opens the invite web view directly;
                // any other link is resolved through the router.
                if (item.linkUrl.endsWith("WechatInviteRegisterActivity")) {
                    activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE,
                            new Intent(activity, InviteFriendsWebViewActivity.class));
                } else {
                    Intent intent = Routers.resolve(activity, Uri.parse(item.linkUrl));
                    activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                }
            });

            // each entry takes an equal share of the width
            LinearLayoutCompat.LayoutParams param = new LinearLayoutCompat.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            this.navigationLayout.addView(itemView, param);
        }
    }

    /**
     * Shown only when logged in. The second value follows a priority: next repayment amount, then
     * voucher count and amount, then total profit.
     */
    public void bindBalanceSection(@NonNull BaseActivity activity, @NonNull HomepageModel.Data data) {
        if (StringUtils.isNotBlank(UserPrefs.getToken())) {
            this.loginToShowLayout.setVisibility(View.VISIBLE);
            this.balanceText.setText(AmountFormatter.formatDecimal(2, data.balance));
            if (data.hasNextRepayment) {
                this.loginValueText.setText(AmountFormatter.formatDecimal(2, data.nextRepaymentAmount));
                this.loginHintText.setText(activity.getString(R.string.wu_repayment_for_week));
            } else {
                if (data.hasAvailableVoucher) {
                    this.loginValueText.setText(activity.getString(R.string.wf_piece_sum_yuan, data.availableVoucherCount, AmountFormatter.formatDecimal(2, data.availableVoucherAmount)));
                    this.loginHintText.setText(activity.getString(R.string.my_coupon));
                } else {
                    this.loginValueText.setText(AmountFormatter.formatDecimal(2, data.totalProfit));
                    this.loginHintText.setText(activity.getString(R.string.wu_my_profit));
                }
            }
        } else {
            this.loginToShowLayout.setVisibility(View.GONE);
        }

    }

    public void startRefresh() {
        this.refreshView.startRefresh();
    }

    /**
     * Skips the check while the dialog is already on screen, so repeated binds don't stack
     * dialogs.
     */
    public void showRiskTestIfNeeded(BaseActivity activity) {
        if (this.riskTestDialog == null || !this.riskTestDialog.isShowing()) {
            showRiskTestDialog(activity);
        }
    }

    /**
     * Shows the dialog only when homepage data is loaded, the user is logged in and
     * identity-verified, and the risk assessment isn't done. The dialog can't be cancelled; it
     * closes only through its button.
     */
    private void showRiskTestDialog(BaseActivity activity) {
        if (homeData == null) return;
        if (StringUtils.isEmpty(UserPrefs.getToken())) return;

        boolean isIdentityVerified = UserPrefs.isIdentity();
        if (UserPrefs.isAssessment() || !isIdentityVerified)
            return;

        this.riskTestDialog = new AlertDialog.Builder(activity)
                .setMessage("应相关监管要求\n需要您完成金融风险测试")
                .setCancelable(false)
                .setPositiveButton("开始测试", (dialog, which) -> {
                    Intent intent;
                    // Identity is read again at click time. If it is no longer set, the button
                    // opens name certification instead of the assessment page.
                    if (UserPrefs.isIdentity()) {
                        intent = new Intent(activity, TBSWebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", AppConstants.RISK_ASSESSMENT_URL);
                        intent.putExtras(bundle);
                    } else {
                        intent = new Intent(activity, CertificationNameActivity.class);
                    }
                    activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                })
                .show();
    }

    /**
     * Responses go to projectCallback, which uses projectPageIndex to choose between replacing and
     * appending, so pageIndex and that field must match.
     */
    public void loadProjects(@NonNull final BaseActivity activity, final int pageIndex) {
        this.projectParams.put("pageIndex", pageIndex);
        ProjectApi.getService().getRecommendedProjects(this.projectParams).subscribe(activity, false, this.projectCallback, this.errorCallback);
    }

    /**
     * Page 0 replaces all items. A later page is appended with a range insert: with 20 items and
     * 20 new ones, this is notifyItemRangeInserted(20, 20). An empty page changes no items but
     * still updates hasMorePages. IdEvent(18) is posted only when logged in.
     */
    public void bindProjects(@NonNull BaseActivity activity, @NonNull HomepagePrjModel.Data data) {
        if (data.projects != null && !data.projects.isEmpty()) {
            if (this.projectPageIndex == 0) {
                this.projectAdapter.setItems(data.projects);
                this.projectAdapter.notifyDataSetChanged();
            } else {
                int currentCount = this.projectAdapter.getItems().size();

                this.projectAdapter.getItems().addAll(data.projects);
                this.projectAdapter.notifyItemRangeInserted(currentCount, data.projects.size());
            }
            refreshView.setMore(true);
        }

        this.hasMorePages = data.hasNextPage;

        if (!StringUtils.isEmpty(UserPrefs.getToken())) {
            RxBus.getInstance().post(new IdEvent(18));
        }
    }

    /**
     * Requests a page of past projects with its own parameter map, so the recommended page index
     * is left alone.
     */
    public void loadMoreProjects(@NonNull final BaseActivity activity, final int pageIndex) {
        this.moreParams.put("pageIndex", pageIndex);
        ProjectApi.getService().getPastProjects(this.moreParams).subscribe(activity, false, this.moreProjectCallback, this.errorCallback);
    }

    /**
     * Appends past projects after the existing rows, below the footer entry. setMore follows
     * hasNextPage only when the page brought projects.
     */
    public void appendProjects(@NonNull BaseActivity activity, @NonNull HomepagePrjModel.Data data) {
        if (data.projects != null && !data.projects.isEmpty()) {
            int currentCount = this.projectAdapter.getItems().size();
            this.projectAdapter.getItems().addAll(data.projects);
            this.projectAdapter.notifyItemRangeInserted(currentCount, data.projects.size());
            refreshView.setMore(data.hasNextPage);
        }
    }


    public Carousel getCarousel() {
        return carousel;
    }

    /**
     * The activity is looked up from the clicked view; for the balance and lottery buttons a
     * missing activity stops the click.
     */
    @Override
    public void onClick(View v) {
        BaseActivity activity = ActivityUtils.getActivity(v);
        switch (v.getId()) {
            case R.id.login_to_show_layout_left:
                if (activity == null) return;
                MobclickAgent.onEvent(activity, "TrackingHomeTotalAssets");
                IntentHelper.broadcastSwitchMe();
                // 总资产
                break;
            case R.id.login_to_show_layout_right:
                if (activity == null) return;
                MobclickAgent.onEvent(activity, "TrackingHomeTotalIncome");
                IntentHelper.broadcastSwitchMe();
                // 总收益
                break;
            case R.id.lottery_by_score:
                if (activity == null) break;

                if (StringUtils.isNotBlank(UserPrefs.getToken())) {
                    //抽奖
                    Intent intent = new Intent(activity, BasicWebActivity.class);
                    intent.putExtra(IntentHelper.getDataIdName(), AppConstants.LOTTERY_URL);
                    activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                } else {
                    IntentHelper.checkLoginOrRedirect(activity);
                }
                break;
            case R.id.mi_iv_cancel:
                // Hides the notice bar and stores the ids of every bulletin in homeData, so those
                // bulletins stay hidden on later binds.
                noticeLayout.setVisibility(View.GONE);
                if (homeData != null && homeData.homeBulletin != null) {
                    List<Integer> ids = new ArrayList<>(); //定义全是int类型的集合
                    List<HomepageModel.HomeBulletin> noRead = homeData.homeBulletin;
                    for (int i = 0; i < noRead.size(); i++) {
                        ids.add(noRead.get(i).bulletinId);
                    }
                    UserPrefs.setNoticeFilter(ids);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the old bulletins, then drops any whose id, as a string, is in the stored filter. A
     * null filter keeps all of them.
     */
    private void bindNotices(final BaseActivity activity, List<HomepageModel.HomeBulletin> homeBulletin) {
        bulletins.clear();
        if (homeBulletin != null && homeBulletin.size() > 0) {
            final List<String> filter = UserPrefs.getNoticeFilter();
            // fromIterable without a scheduler emits on this thread during subscribe, so bulletins
            // is filled before the title loop below reads it.
            Observable.fromIterable(homeBulletin).filter(new Predicate<HomepageModel.HomeBulletin>() {
                @Override
                public boolean test(HomepageModel.HomeBulletin homeBulletin) throws Exception {
                    return filter == null || !filter.contains(String.valueOf(homeBulletin.bulletinId));
                }
            }).as(AutoDisposeUtils.autoDisposable(activity)).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    add(((HomepageModel.HomeBulletin) o));
                }

                public void add(HomepageModel.HomeBulletin homeBulletin) throws Exception {
                    bulletins.add(homeBulletin);
                }
            });

            List<CharSequence> data = new ArrayList<>();
            for (int index = 0; index < bulletins.size(); index++) {
                data.add(bulletins.get(index).bulletinTitle);
            }
            // When every bulletin is filtered out, no titles are left and the bar's visibility is
            // not changed.
            if (data.size() > 0) {
                if (!noticeLayout.isShown()) {
                    noticeLayout.setVisibility(View.VISIBLE);
                }
                // Stops flipping first, so the new titles restart from the start of the marquee.
                noticeMarquee.stopFlipping();
                noticeMarquee.startWithTexts(data);
            }
        } else {
            // With no bulletins at all, the bar is hidden.
            if (noticeLayout.isShown()) {
                noticeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter for project rows and one optional footer row. The footer is a null entry in the item
     * list, located by footerPosition.
     */
    static class ProjectListAdapter extends BaseAdapter<HomepagePrjModel.Project> {
        /**
         * Set from the profile response; read in onBindViewHolder together with each item's
         * equity-income flag.
         */
        private boolean identityVerified;
        /**
         * -1 means no footer; otherwise the position of the null entry that holds the footer.
         */
        int footerPosition = -1;
        List<String> labels = new ArrayList<>();

        ProjectListAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull final HomepagePrjModel.Project item) {

        }

        void setIdentityVerified(boolean isIdentityVerified) {
            identityVerified = isIdentityVerified;
        }


        // -1 hides the footer; any other value inserts it after the last item
        void showFooter(int statusCode) {
            if (statusCode == -1) {
                footerPosition = -1;
            } else {
                // The footer takes its own row just past the last item, held by an empty entry.
                // For example, with 20 items it sits at position 20, getItemViewType reports type 1
                // there, and the next project appended goes to 21.
                footerPosition = getItems().size();
                getItems().add(null);
                notifyItemInserted(footerPosition);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (this.footerPosition > -1 && this.footerPosition == position) {
                return 1;
            }

            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_homepage_layout, parent, false);
                return new ProjectViewHolder(view);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_pull, parent, false);
                return new FooterViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType != 0) {
                return;
            }
            if ((getItems().size() - 1) < position)
                return;
            HomepagePrjModel.Project item = getItems().get(position);
            if (item == null)
                return;
            ProjectViewHolder prjHolder = ((ProjectViewHolder) holder);

            ImageLoader.load(prjHolder.avatarView, item.financierAvatarUrl);

            // The top-left focus point set here replaces the top-centre point set in the holder
            // constructor on every bind.
            prjHolder.picView.getHierarchy().setActualImageFocusPoint(new PointF(0f, 0f));
            ImageLoader.load(prjHolder.picView, item.imageUrl);

            prjHolder.financierNameView.setText(StringUtils.emptyIfBlank(item.financierName));

            // Builds the tag order: dividend type, then repayment type, then project tags read
            // from last to first, with special tags moved to the front. For example, D, R and tags
            // [A special, B, C special] give C, D, R; then B is appended; then A goes first,
            // ending A, C, D, R, B.
            int dataSize = (item.projectTags != null ? item.projectTags.size() : 0);
            List<HomepagePrjModel.PrjTag> dataOrdered = new ArrayList<>(2 + dataSize);
            if (StringUtils.isNotBlank(item.dividendType)) {
                HomepagePrjModel.PrjTag tag = new HomepagePrjModel.PrjTag();
                tag.isSpecial = false;
                tag.name = item.dividendType;

                dataOrdered.add(tag);
            }
            if (StringUtils.isNotBlank(item.repaymentType)) {
                HomepagePrjModel.PrjTag tag = new HomepagePrjModel.PrjTag();
                tag.isSpecial = false;
                tag.name = item.repaymentType;

                dataOrdered.add(tag);
            }

            if (item.projectTags != null && !item.projectTags.isEmpty()) {
                for (int index = item.projectTags.size() - 1; index >= 0; index--) {
                    HomepagePrjModel.PrjTag tag = item.projectTags.get(index);
                    if (!tag.isSpecial) {
                        dataOrdered.add(tag);
                    } else {
                        dataOrdered.add(0, tag);
                    }
                }
            }

            // The raised/target ratio times 100 is truncated to a whole number for the bar, while
            // the percentage texts below show it with one decimal.
            double progress = item.raisedAmount / item.targetAmount;
            prjHolder.progressView.setProgress((int) (progress * 100));
            // Status 10 shows the presale start date. Statuses 20 and 30 show the funding start
            // date, 40 shows the time relative to the end date, and 50 and 60 (exited, as past
            // projects come) clear the date and use the complete bar. Any other status leaves the
            // recycled row's previous date, bar and percentage text unchanged.
            switch (item.projectStatusId) {
                case 10:
                    prjHolder.dateView.setText(getString(R.string.wf_start_pre_sell_time,
                            DateUtils.format(item.presaleStartDate, "yyyy/MM/dd HH:mm")));
                    prjHolder.progressView.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_bg_pre));
                    prjHolder.percentageView.setText(getString(R.string.about_to_start));
                    break;
                case 20:
                    prjHolder.dateView.setText(getString(R.string.wf_start_finance_time_new,
                            DateUtils.format(item.startDate, "yyyy/MM/dd HH:mm")));
                    prjHolder.progressView.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_bg_pre));

                    prjHolder.percentageView.setText(getString(R.string.pre_selling,
                            AmountFormatter.formatDecimal(1, progress * 100)));
                    break;
                case 40:
                    prjHolder.dateView.setText(getString(R.string.wf_last_time,
                            TimeUtils.formatTimeAgo(DateUtils.parseTime(item.endDate))));
                    prjHolder.progressView.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_bg_finace));
                    prjHolder.percentageView.setText(getString(R.string.buying,
                            AmountFormatter.formatDecimal(1, progress * 100)));
                    break;
                case 30:
                    prjHolder.dateView.setText(getString(R.string.wf_start_finance_time_new,
                            DateUtils.format(item.startDate, "yyyy/MM/dd HH:mm")));
                    prjHolder.progressView.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_bg_pre));
                    prjHolder.percentageView.setText(getString(R.string.about_to_start));
                    break;
                case 50:
                case 60:
                    prjHolder.dateView.setText("");

                    prjHolder.progressView.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_bg_complete));
                    prjHolder.percentageView.setText(getString(R.string.buy_suc_1));
                    break;
            }
            prjHolder.nameView.setText(StringUtils.emptyIfBlank(item.name));
            if (identityVerified && item.isEquityIncomeProject) {

            } else {
                if (item.isEquityIncomeProject) {

                } else {

                }
            }
            // Kept on the holder so its click handler knows which project to open and which
            // position to track.
            prjHolder.project = item;
            prjHolder.position = position;
        }


        /**
         * Holds the pull footer layout; it binds no data.
         */
        static class FooterViewHolder extends RecyclerView.ViewHolder {
            FooterViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Caches the row's views and opens the project detail screen when tapped.
         */
        static class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            SimpleDraweeView avatarView;
            AppCompatTextView financierNameView;

            AppCompatTextView dateView;
            SimpleDraweeView picView;

            AppCompatTextView nameView;

            ProgressBar progressView;

            AppCompatTextView percentageView;

            HomepagePrjModel.Project project;

            int position;

            /**
             * Maps list positions 0 to 4 to the five tracking event names, filled in the
             * constructor.
             */
            SparseArray<String> trackingEvents = new SparseArray<>(5);

            String[] trackingEventNames = new String[]{
                    "TrackingHomeProjectListFirst", "TrackingHomeProjectListSecond", "TrackingHomeProjectListThird",
                    "TrackingHomeProjectListFourth", "TrackingHomeProjectListFifth"
            };

            ProjectViewHolder(View itemView) {
                super(itemView);

                avatarView = itemView.findViewById(R.id.financier_avatar);
                financierNameView = itemView.findViewById(R.id.financier_name);

                dateView = itemView.findViewById(R.id.date);

                picView = itemView.findViewById(R.id.prj_pic);

                nameView = itemView.findViewById(R.id.prj_name);
                progressView = itemView.findViewById(R.id.progress_view);
                percentageView = itemView.findViewById(R.id.prj_percentage);
                picView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0f));

                itemView.setOnClickListener(this);

                // Clears and refills the map, pairing each position with the name at the same
                // array index.
                trackingEvents.clear();
                for (int index = 0; index < trackingEventNames.length; index++) {
                    trackingEvents.append(index, trackingEventNames[index]);
                }
            }

            @Override
            public void onClick(View v) {
                final BaseActivity activity = ActivityUtils.getActivity(v);
                if (activity == null) return;
                // Only positions 0 to 4, as stored by onBindViewHolder, send a tracking event,
                // with the project id as its value.
                if (trackingEvents.indexOfKey(position) >= 0) {
                    if (position < trackingEvents.size())
                        MobclickAgent.onEvent(activity, trackingEvents.get(position), String.valueOf(project.id));
                }

                // Opens the project detail screen with the project id, using a fade transition.
                final Intent intent = new Intent(activity, MiPrjDetActivity.class);
                intent.putExtra(IntentHelper.getKeyIdName(), project.id);
                activity.startActivityWithTransition(BaseActivity.TransitionType.FADE, intent);
            }
        }
    }
}
