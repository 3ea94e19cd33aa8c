/*
 * Drives the account summary tab: it shows the user's profile, asset figures, counters and payment
 * accounts, and routes taps to the matching screens. onCreate seeds the unread counts from the
 * arguments and keeps them current from reminder events on the Rx bus. onCreateView inflates the
 * layout once, initViews binds and blanks every field, and getToolbar then wires the toolbar and
 * badge. onResume shows a one-time overlay and, when a token is stored, fetches the home data into
 * memberData, writes several flags to UserPrefs and fills the views and the nested PaymentAdapter.
 * memberData and the show-assets preference are the state that refreshAssets, both click handlers
 * and the adapter read.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.app.CustomerServiceManager;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.MyCenterModel;
import com.fendabex.android.invest.model.ReminderModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.main.fragment.BaseMainFragment;
import com.fendabex.android.invest.ui.mine.activity.AssetActivity;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.mine.activity.CreateJXAccActivity;
import com.fendabex.android.invest.ui.mine.activity.JXBankDepositActivity;
import com.fendabex.android.invest.ui.mine.activity.JXBankWithdrawActivity;
import com.fendabex.android.invest.ui.mine.activity.MsgCenterActivity;
import com.fendabex.android.invest.ui.mine.activity.MyPointActivity;
import com.fendabex.android.invest.ui.mine.activity.RepaymentPlanActivity;
import com.fendabex.android.invest.ui.mine.activity.SettingActivity;
import com.fendabex.android.invest.ui.mine.activity.TradeRecordActivity;
import com.fendabex.android.invest.ui.mine.activity.TransferRecordActivity;
import com.fendabex.android.invest.ui.mine.coupon.MyCouponActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.ui.web.InviteFriendsWebViewActivity;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.util.UserPrefs;

public class MineFragment extends BaseMainFragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Unread count for messages only, with bulletins left out; it is the value handed to the
     * message center screen when the left toolbar button is tapped.
     */
    private int messageCount;
    /**
     * Messages plus bulletins; this sum is what the toolbar badge displays.
     */
    private int unreadTotal = 0;

    /**
     * Cached after the first inflate so that onCreateView returns the same view on later calls and
     * every field bound by initViews stays valid.
     */
    private View rootView;
    /**
     * Assigned in getToolbar; refreshUnreadBadge dereferences it, so the badge can only be
     * refreshed once the toolbar has been looked up.
     */
    private AppCompatTextView badgeText;
    /**
     * The overlay added in onResume on the first visit; onPause pops it off the back stack if it
     * is still showing.
     */
    private MineMaskFragment maskFragment;

    private View topBgView;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private SimpleDraweeView avatarView;
    private AppCompatTextView userNameText;
    private SimpleDraweeView memberIconView;
    private AppCompatTextView memberText;
    private AppCompatTextView rankText;
    private AppCompatTextView totalAssetText;
    private AppCompatImageView showOrHideAssetsButton;
    private View totalAssetButton;
    private AppCompatTextView priceText;
    private View totalRevenueButton;
    private AppCompatTextView benefitsText;
    private View receivedBenefitsButton;
    private AppCompatTextView memberLevelText;
    private View memberCenterButton;
    private AppCompatTextView pointsText;
    private View pointExchangeButton;
    private AppCompatTextView couponCountText;
    private View couponButton;
    private AppCompatTextView transferringCountText;
    private View transferRecordButton;
    private View myOrderButton;
    private View repaymentPlanButton;
    private AppCompatTextView unpaidCountText;
    private View tradeRecordButton;
    private AppCompatTextView invitationCodeText;
    private View inviteFriendsButton;
    private View helpCenterButton;
    private View riskPreviewButton;
    private AppCompatTextView riskPreviewText;
    private View transferRecommendButton;

    /**
     * Data from the last successful home request. It stays null until the first fetch returns, and
     * while it is null the asset figures are masked, the invite code can't be copied and the risk
     * button falls through to its final branch.
     */
    private MyCenterModel.Data memberData;

    /**
     * Created lazily on the first non-empty account list and reused after that, so later responses
     * only replace its items and flags.
     */
    private PaymentAdapter paymentAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments can carry the initial counts under the IntentHelper key names; a missing key
        // leaves 0, which keeps the badge hidden.
        if (getArguments() != null) {
            unreadTotal = getArguments().getInt(IntentHelper.getDataIdName(), 0);
            messageCount = getArguments().getInt(IntentHelper.getTypeIdName(), 0);
        }

        // Recomputes both counts on every reminder event. For example, message showReminder true
        // with 3 unread and bulletin showReminder true with 5 unread gives messageCount 3 and
        // unreadTotal 8; if the bulletin's showReminder is false the total is 3.
        registerRxBus(ReminderModel.Data.class, reminderData -> {
            if (reminderData != null) {
                // A null message part or a false showReminder counts as 0 rather than using
                // unreadCount.
                this.messageCount = reminderData.message != null && reminderData.message.showReminder
                        ? reminderData.message.unreadCount : 0;
                this.unreadTotal = this.messageCount + (reminderData.bulletin != null && reminderData.bulletin.showReminder
                        ? reminderData.bulletin.unreadCount : 0);
                // Reads badgeText, which exists only after getToolbar has run.
                this.refreshUnreadBadge();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only the first time; a repeat call reuses the cached tree instead of building a
        // second one whose fields would not match.
        if (null == this.rootView) {
            this.rootView = inflater.inflate(R.layout.mine_layout, container, false);
            this.initViews();
        }

        return this.rootView;
    }

    @Override
    protected Toolbar getToolbar() {
        // Looks the toolbar up in rootView, so this must run after onCreateView. The three image
        // buttons share the fragment's onClick.
        Toolbar toolBar = (Toolbar) this.rootView.findViewById(R.id.tool_bar);
        toolBar.findViewById(R.id.tool_bar_left_image_btn).setOnClickListener(this);
        toolBar.findViewById(R.id.tool_bar_right_image_btn).setOnClickListener(this);
        toolBar.findViewById(R.id.tool_bar_right_image_btn_2).setOnClickListener(this);
        this.badgeText = (AppCompatTextView) toolBar.findViewById(R.id.tool_bar_left_badge);
        // Shows the badge right away from the counts taken from the arguments or the latest
        // reminder event.
        this.refreshUnreadBadge();
        return toolBar;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pops only while the overlay is both attached and visible; it was added with
        // addToBackStack, so popping the top entry removes it.
        if (maskFragment != null && maskFragment.isAdded() && maskFragment.isVisible()) {
            getBaseActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference is marked before the overlay is added, so a later resume never adds it a
        // second time, even if this visit is cut short.
        if (!UserPrefs.isMaskMineShow()) {
            UserPrefs.markMaskMineShown();
            maskFragment = MineMaskFragment.Companion.newInstance();
            // The overlay goes into android.R.id.content so that it covers the whole activity, and
            // commitAllowingStateLoss lets the commit go ahead even if the activity state has
            // already been saved.
            getBaseActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, maskFragment, maskFragment.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        // Without a stored token nothing is fetched, and the views keep the blank and masked
        // values that initViews set.
        if (StringUtils.isNotBlank(UserPrefs.getToken())) {
            CustomerApis.getCustomerService().getHome()
                    .subscribe(getBaseActivity(), false, new SuccessCallback<MyCenterModel>() {
                        @Override
                        public void onSuccess(final MyCenterModel response) {
                            // Replaces the cached data, then persists the identity,
                            // account-created and assessment flags; the adapter setup below reads
                            // isAssessment back from UserPrefs.
                            memberData = response.data;
                            UserPrefs.setIdentity(memberData.isIdentityVerified);
                            UserPrefs.setJxbPayMemberCreated(memberData.isJxbPayMemberCreated);
                            UserPrefs.setAssessment(memberData.isAssessmented);
                            riskPreviewText.setText(memberData.assessmentsStr);

                            ImageLoader.load(avatarView, response.data.avatarUrl);
                            ImageLoader.load(memberIconView, response.data.memberLevelIconUrl);
                            userNameText.setText(StringUtils.emptyIfBlank(response.data.nickName));
                            memberText.setText(StringUtils.emptyIfBlank(response.data.currentMemberLevelName));
                            // Rank is always formatted with 0 here, and initViews has already
                            // hidden rankText.
                            rankText.setText(getString(R.string.wf_invest_rank, 0));

                            // Runs after memberData is set, so the real figures appear whenever
                            // the show-assets preference is on.
                            refreshAssets();

                            // The transfer recommendation row shows only when the response has a
                            // non-blank link; its click listener is attached here rather than in
                            // initViews.
                            if (StringUtils.isNotBlank(memberData.overdueTransferLink)) {
                                transferRecommendButton.setVisibility(View.VISIBLE);
                                transferRecommendButton.setOnClickListener(MineFragment.this::onClick);
                            } else {
                                transferRecommendButton.setVisibility(View.GONE);
                            }

                            memberLevelText.setText(StringUtils.emptyIfBlank(response.data.currentMemberLevelName));

                            // A non-blank points prize is shown in the mention color and takes
                            // priority. Otherwise the text is gray and shows the formatted point
                            // count when it is positive, for example 150 through wf_point, or
                            // stays blank at 0.
                            if (StringUtils.isNotBlank(response.data.pointsPrize)) {
                                pointsText.setTextColor(getColorCompat(R.color.mention_color));
                                pointsText.setText(response.data.pointsPrize);
                            } else {
                                pointsText.setTextColor(getColorCompat(R.color.dark_hint_color_gray_9b));
                                if (response.data.currentMemberPoints > 0) {
                                    pointsText.setText(getString(R.string.wf_point, response.data.currentMemberPoints));
                                } else {
                                    pointsText.setText("");
                                }
                            }

                            // Counts of 0 or less leave the coupon and transferring labels blank
                            // instead of showing a zero.
                            if (response.data.availableDiscountVoucherCount > 0) {
                                couponCountText.setText(getString(R.string.wf_piece, response.data.availableDiscountVoucherCount));
                            } else {
                                couponCountText.setText("");
                            }

                            if (response.data.inTransferCount > 0) {
                                transferringCountText.setText(getString(R.string.wf_transferring, response.data.inTransferCount));
                            } else {
                                transferringCountText.setText("");
                            }

                            invitationCodeText.setText(getString(R.string.wf_invitation_code, response.data.inviteCode));

                            // A null or empty account list leaves the adapter untouched, so any
                            // accounts from an earlier response stay on screen.
                            if (response.data.paymentAccounts != null && !response.data.paymentAccounts.isEmpty()) {
                                // The first time, the adapter is built, filled and attached; after
                                // that the same instance gets the new flags and items and is told
                                // to rebind.
                                if (paymentAdapter == null) {
                                    paymentAdapter = new PaymentAdapter(getBaseActivity());
                                    paymentAdapter.setIdentityVerified(response.data.isIdentityVerified);
                                    // balanceVisible comes from the assessment flag stored just
                                    // above, and the holders use it only to decide the
                                    // create-account route.
                                    paymentAdapter.setBalanceVisible(UserPrefs.isAssessment());
                                    paymentAdapter.setItems(response.data.paymentAccounts);

                                    recyclerView.setAdapter(paymentAdapter);
                                } else {
                                    paymentAdapter.setIdentityVerified(response.data.isIdentityVerified);
                                    paymentAdapter.setBalanceVisible(UserPrefs.isAssessment());
                                    paymentAdapter.setItems(response.data.paymentAccounts);
                                    paymentAdapter.notifyDataSetChanged();
                                }
                            }
                            // Stores the raw nickname, which may be blank, whereas the label above
                            // uses emptyIfBlank.
                            UserPrefs.setName(response.data.nickName);
                        }
                    }, new ErrorCallback<Throwable>() {
                        @Override
                        public void onError(Throwable e, int errorCode) {
                        }
                    });
        }
    }

    /**
     * Called once, from the first onCreateView; every later method assumes these lookups have
     * already filled the fields.
     */
    private void initViews() {
        this.topBgView = this.rootView.findViewById(R.id.top_bg);
        this.scrollView = (NestedScrollView) this.rootView.findViewById(R.id.scroll_view);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        this.avatarView = (SimpleDraweeView) this.rootView.findViewById(R.id.avatar);
        this.userNameText = (AppCompatTextView) this.rootView.findViewById(R.id.user_name);
        this.memberIconView = (SimpleDraweeView) this.rootView.findViewById(R.id.ic_member);
        this.memberText = (AppCompatTextView) this.rootView.findViewById(R.id.member);
        this.rankText = (AppCompatTextView) this.rootView.findViewById(R.id.rank);
        this.totalAssetText = (AppCompatTextView) this.rootView.findViewById(R.id.total_asset);
        this.showOrHideAssetsButton = (AppCompatImageView) this.rootView.findViewById(R.id.btn_show_or_hide_assets);
        this.totalAssetButton = this.rootView.findViewById(R.id.btn_total_asset);
        this.priceText = (AppCompatTextView) this.rootView.findViewById(R.id.total_revenue);
        this.totalRevenueButton = this.rootView.findViewById(R.id.btn_total_revenue);
        this.benefitsText = (AppCompatTextView) this.rootView.findViewById(R.id.received_benefits);
        this.receivedBenefitsButton = this.rootView.findViewById(R.id.btn_received_benefits);
        this.memberLevelText = (AppCompatTextView) this.rootView.findViewById(R.id.member_level);
        this.memberCenterButton = this.rootView.findViewById(R.id.btn_member_center);
        this.pointsText = (AppCompatTextView) this.rootView.findViewById(R.id.points);
        this.pointExchangeButton = this.rootView.findViewById(R.id.btn_point_and_exchange);
        this.couponCountText = (AppCompatTextView) this.rootView.findViewById(R.id.coupon_count);
        this.couponButton = this.rootView.findViewById(R.id.btn_coupon);
        this.transferringCountText = (AppCompatTextView) this.rootView.findViewById(R.id.transferring_count);
        this.transferRecordButton = this.rootView.findViewById(R.id.btn_transfer_record);
        this.myOrderButton = this.rootView.findViewById(R.id.btn_my_order);
        this.repaymentPlanButton = this.rootView.findViewById(R.id.btn_repayment_plan);
        this.unpaidCountText = (AppCompatTextView) this.rootView.findViewById(R.id.trade_unpaid_count);
        this.tradeRecordButton = this.rootView.findViewById(R.id.btn_trade_record);
        this.invitationCodeText = (AppCompatTextView) this.rootView.findViewById(R.id.invitation_code);
        this.inviteFriendsButton = this.rootView.findViewById(R.id.btn_invite_friends);
        this.helpCenterButton = this.rootView.findViewById(R.id.btn_help_center);
        this.riskPreviewButton = this.rootView.findViewById(R.id.btn_risk_priviews);
        this.riskPreviewText = (AppCompatTextView) this.rootView.findViewById(R.id.mine_tv_ispriview);
        this.transferRecommendButton = this.rootView.findViewById(R.id.btn_transfer_recommend);

        this.showOrHideAssetsButton.setOnClickListener(this);
        this.totalAssetButton.setOnClickListener(this);
        this.totalRevenueButton.setOnClickListener(this);
        this.receivedBenefitsButton.setOnClickListener(this);
        this.memberCenterButton.setOnClickListener(this);
        this.pointExchangeButton.setOnClickListener(this);
        this.couponButton.setOnClickListener(this);
        this.transferRecordButton.setOnClickListener(this);
        this.myOrderButton.setOnClickListener(this);
        this.repaymentPlanButton.setOnClickListener(this);
        this.tradeRecordButton.setOnClickListener(this);
        this.inviteFriendsButton.setOnClickListener(this);
        this.helpCenterButton.setOnClickListener(this);
        this.riskPreviewButton.setOnClickListener(this);
        this.avatarView.setOnClickListener(this);
        // The invite row has both listeners: a tap opens the invite page and a long press copies
        // the invite code.
        this.inviteFriendsButton.setOnLongClickListener(this);

        this.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The divider is 0.5 dp converted to pixels and drawn in gray_ee; the margin value 12 is
        // passed as given.
        RecyclerViewLinearDivider lineDivider = new RecyclerViewLinearDivider(getActivity(),
                LinearLayoutManager.VERTICAL, DensityUtils.dp2px(0.5f), getColorCompat(R.color.gray_ee));
        lineDivider.setMargin(12);
        this.recyclerView.addItemDecoration(lineDivider);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Labels start blank so that nothing stale shows before the home data arrives.
        this.userNameText.setText("");
        this.memberText.setText("");
        this.rankText.setText(getString(R.string.wf_invest_rank, 0));
        this.memberLevelText.setText("");
        this.pointsText.setText("");
        this.couponCountText.setText("");
        this.transferringCountText.setText("");
        this.unpaidCountText.setText("");
        this.invitationCodeText.setText("");

        // memberData is still null at this point, so the asset figures start masked and the toggle
        // shows the hidden icon.
        this.refreshAssets();

        // Rank and unpaid count stay hidden even though onResume still sets the rank text.
        this.rankText.setVisibility(View.GONE);
        this.unpaidCountText.setVisibility(View.GONE);
    }

    /**
     * Real figures, formatted to 2 decimals, appear only when memberData is present and the
     * show-assets preference is on; otherwise each field shows the invisible_mask string. The
     * adapter is notified in both branches because bindItem reads the same preference to mask each
     * balance.
     */
    private void refreshAssets() {
        if (this.memberData != null && UserPrefs.isShowAssets()) {
            this.showOrHideAssetsButton.setImageResource(R.drawable.ic_show);
            this.totalAssetText.setText(AmountFormatter.formatDecimal(2, this.memberData.totalAssets));
            this.priceText.setText(AmountFormatter.formatDecimal(2, this.memberData.totalProfit));
            this.benefitsText.setText(AmountFormatter.formatDecimal(2, this.memberData.dividendProfit));
            if (this.paymentAdapter != null) {
                this.paymentAdapter.notifyDataSetChanged();
            }
        } else {
            this.showOrHideAssetsButton.setImageResource(R.drawable.ic_hidden);
            this.totalAssetText.setText(getString(R.string.invisible_mask));
            this.priceText.setText(getString(R.string.invisible_mask));
            this.benefitsText.setText(getString(R.string.invisible_mask));
            if (this.paymentAdapter != null) {
                this.paymentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Examples: 150 shows 99+, 42 shows 42, and 0 or any negative value hides the badge and sets
     * its text to 0.
     */
    private void refreshUnreadBadge() {
        String badge;
        if (unreadTotal > 99) {
            badge = "99+";
            badgeText.setVisibility(View.VISIBLE);
        } else if (unreadTotal > 0 && unreadTotal <= 99) {
            badge = String.valueOf(unreadTotal);
            badgeText.setVisibility(View.VISIBLE);
        } else {
            badge = "0";
            badgeText.setVisibility(View.GONE);
        }
        this.badgeText.setText(String.valueOf(badge));
    }

    @Override
    public void onClick(View view) {
        // Handles the toolbar buttons, the content rows, the avatar and the transfer
        // recommendation row; unknown ids fall through to the default and do nothing.
        switch (view.getId()) {
            case R.id.tool_bar_left_image_btn: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterMessageCenter"); //日志埋点：消息中心
                Intent intent = new Intent(getBaseActivity(), MsgCenterActivity.class);
                // Passes messageCount, not unreadTotal, so bulletins are not counted in the number
                // the message center receives.
                intent.putExtra(IntentHelper.getDataIdName(), messageCount);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.tool_bar_right_image_btn_2:
                CustomerServiceManager.getInstance().startCustomerService(getBaseActivity());
                break;
            case R.id.tool_bar_right_image_btn:
            // The right toolbar button and the avatar both open the settings screen.
            case R.id.avatar: {
                Intent intent = new Intent(getBaseActivity(), SettingActivity.class);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.btn_help_center: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterHelpCenter"); //日志埋点：帮助中心
                Intent intent = new Intent(getBaseActivity(), CommonShowWebActivity.class);
                // Content type 1 sends a URL in content, while openPostHtml uses type 2 to send
                // HTML.
                intent.putExtra("content_type", 1);
                intent.putExtra("content", AppConstants.helpCenterUrl);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.btn_invite_friends: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterInviteFriend"); //日志埋点：邀请好友
                Intent intent = new Intent(getBaseActivity(), InviteFriendsWebViewActivity.class);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.btn_member_center: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterMemberSystem"); //日志埋点：会员中心
                Intent intent = new Intent(getBaseActivity(), CommonShowWebActivity.class);
                intent.putExtra("content_type", 1);
                intent.putExtra("content", AppConstants.memberCenterUrl);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.btn_my_order: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterRowMyorder"); //日志埋点：我的订单
                // Opens no screen here; it broadcasts a switch request with the value 20 through
                // IntentHelper.
                IntentHelper.broadcastSwitchManagerTyped(20);
                break;
            }
            case R.id.btn_point_and_exchange: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterMemberIntegral"); //日志埋点：会员积分
                Intent intent = new Intent(getBaseActivity(), MyPointActivity.class);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.btn_repayment_plan: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterRepaymentSchedule"); //日志埋点：还款计划
                Intent intent = new Intent(getBaseActivity(), RepaymentPlanActivity.class);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.btn_coupon: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterMyDiscountVouchers"); //日志埋点：优惠劵
                Intent intent = new Intent(getBaseActivity(), MyCouponActivity.class);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.btn_transfer_record: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterTransfer"); //日志埋点：转让
                Intent intent = new Intent(getBaseActivity(), TransferRecordActivity.class);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.btn_trade_record: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterTransactionFlow"); //日志埋点：交易流水
                Intent intent = new Intent(getBaseActivity(), TradeRecordActivity.class);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.btn_total_revenue: {
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterTotalIncome"); //日志埋点：累计收益
                Intent intent = new Intent(getBaseActivity(), AssetActivity.class);
                // Total revenue and received benefits both open the asset screen with the boolean
                // extra set to true, whereas total asset opens it without the extra.
                intent.putExtra(IntentHelper.getBoolIdName(), true);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;
            }
            case R.id.btn_show_or_hide_assets:
                // Flips and persists the preference, then refreshAssets redraws the three figures
                // and rebinds the account balances.
                UserPrefs.setShowAssets(!UserPrefs.isShowAssets());
                this.refreshAssets();
                break;
            case R.id.btn_total_asset:
                Intent assetIntent = new Intent(getBaseActivity(), AssetActivity.class);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, assetIntent);
                break;
            case R.id.btn_received_benefits:
                MobclickAgent.onEvent(getBaseActivity(), "TrackingPersonCenterAlreadyTotalIncome");//日志埋点：已收总收益
                Intent incomeIntent = new Intent(getBaseActivity(), AssetActivity.class);
                incomeIntent.putExtra(IntentHelper.getBoolIdName(), true);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, incomeIntent);
                break;
            case R.id.btn_risk_priviews:
                // Without an identity check the user is sent to name certification with paymentId
                // 64; all other cases, including a null memberData before the first fetch, open
                // the risk assessment page. These launches use startActivity without the slide
                // transition.
                if (memberData != null && !memberData.isIdentityVerified) {
                    Intent intent = new Intent(getContext(), CertificationNameActivity.class);
                    intent.putExtra("paymentId", 64);
                    startActivity(intent);
                } else if (memberData != null && !memberData.isAssessmented) {
                    Intent intent = new Intent(getContext(), TBSWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", AppConstants.RISK_ASSESSMENT_URL);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), TBSWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", AppConstants.RISK_ASSESSMENT_URL);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.btn_transfer_recommend:
                // The row is visible only when the link is non-blank, and this check still guards
                // the tap against missing data.
                if (memberData != null && StringUtils.isNotBlank(memberData.overdueTransferLink)) {
                    Intent intent = new Intent(getBaseActivity(), TBSWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", memberData.overdueTransferLink);
                    intent.putExtras(bundle);
                    getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.btn_invite_friends: {
                // With no data yet or a blank code, a toast is shown and the press is still
                // consumed.
                if (memberData == null || StringUtils.isBlank(memberData.inviteCode)) {
                    ToastUtils.showShort("无邀请码，复制失败");
                    return true;
                }
                String inviteCode = memberData.inviteCode;
                if (StringUtils.isNotBlank(inviteCode)) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // Copies the code as a plain-text clip with a null label; a null clipboard
                        // service gives a failure toast instead.
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, inviteCode));
                        ToastUtils.showShort("复制成功");
                    } else {
                        ToastUtils.showShort("复制失败");
                    }
                } else {
                    ToastUtils.showShort("无邀请码，复制失败");
                }
                return true;
            }

            default:
                break;
        }

        return false;
    }

    /**
     * Being static, it holds no reference to the fragment; the fragment sets both flags before
     * setItems, and bindItem copies them into each holder.
     */
    private static class PaymentAdapter extends BaseAdapter<MyCenterModel.PaymentAccount> {
        /**
         * Both flags default to false until the fragment sets them from the home response.
         */
        boolean identityVerified = false;
        boolean balanceVisible = false;

        PaymentAdapter(BaseActivity activity) {
            super(activity);
        }

        void setIdentityVerified(boolean identityVerified) {
            this.identityVerified = identityVerified;
        }

        public void setBalanceVisible(boolean balanceVisible) {
            this.balanceVisible = balanceVisible;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PaymentViewHolder(LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_my_center_payment, parent, false));
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull MyCenterModel.PaymentAccount item) {
            PaymentViewHolder holder = (PaymentViewHolder) viewHolder;

            // Payment method id 32 gets the bank depository name; any other id shows the
            // default_null_line string.
            if (item.paymentMethodId == 32) {
                holder.nameText.setText(getString(R.string.bank_depository_account));
            } else {
                holder.nameText.setText(getString(R.string.default_null_line));
            }
            // A created account shows its balance with withdraw and deposit buttons; an uncreated
            // one shows the uncreated text and only the create-account button.
            if (item.isMemberCreated) {
                // Balance masking follows the show-assets preference, not the balanceVisible flag,
                // which is why refreshAssets rebinds the adapter after the toggle.
                if (UserPrefs.isShowAssets()) {
                    holder.balanceText.setText(AmountFormatter.formatDecimal(2, item.availableBalance));
                } else {
                    holder.balanceText.setText(getString(R.string.invisible_mask));
                }
                holder.withdrawButton.setVisibility(View.VISIBLE);
                holder.depositButton.setVisibility(View.VISIBLE);
                holder.createAccountButton.setVisibility(View.GONE);
            } else {
                holder.balanceText.setText(getString(R.string.uncreated));
                holder.withdrawButton.setVisibility(View.GONE);
                holder.depositButton.setVisibility(View.GONE);
                holder.createAccountButton.setVisibility(View.VISIBLE);
            }
            // Holders are recycled, so the item and flags are stored on every bind for onClick to
            // read the values of the row currently shown.
            holder.account = item;
            holder.identityVerified = identityVerified;
            holder.balanceVisible = balanceVisible;
        }

        /**
         * Wires the three action buttons of a row to itself and decides at click time, from the
         * stored account and flags, which screen to open.
         */
        static class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            AppCompatTextView nameText;
            AppCompatTextView balanceText;
            AppCompatTextView withdrawButton;
            AppCompatTextView depositButton;
            AppCompatTextView createAccountButton;
            MyCenterModel.PaymentAccount account;

            boolean identityVerified = false;
            boolean balanceVisible = false;

            PaymentViewHolder(View itemView) {
                super(itemView);
                this.nameText = (AppCompatTextView) itemView.findViewById(R.id.name);
                this.balanceText = (AppCompatTextView) itemView.findViewById(R.id.balance);
                this.withdrawButton = (AppCompatTextView) itemView.findViewById(R.id.btn_withdraw);
                this.depositButton = (AppCompatTextView) itemView.findViewById(R.id.btn_deposit);
                this.createAccountButton = (AppCompatTextView) itemView.findViewById(R.id.btn_create_account);

                // The holder is the listener for all three buttons, so clicks read whatever
                // account the latest bind stored.
                this.withdrawButton.setOnClickListener(this);
                this.depositButton.setOnClickListener(this);
                this.createAccountButton.setOnClickListener(this);
            }

            /**
             * Posts to the payment service and, on success, shows the returned HTML in the common
             * web page with content type 2. If the response or its postHtml is empty, nothing
             * opens and the user gets no feedback here. The true argument to subscribe is passed as
             * given.
             */
            private void openPostHtml(final BaseActivity activity) {
                JxbPayApis.getJxbPayService()
                        .createMemberPage(AppConstants.JXB_OPEN_ACCOUNT_PAGE)
                        .subscribe(activity, true, new SuccessCallback<SimpleModel>() {
                            @Override
                            public void onSuccess(SimpleModel data) {
                                if (data != null && !StringUtils.isEmpty(data.data.postHtml)) {
                                    Intent intent = new Intent(activity, CommonShowWebActivity.class);
                                    intent.putExtra("content_type", 2);
                                    intent.putExtra("content", data.data.postHtml);
                                    activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                                }
                            }
                        });
            }

            @Override
            public void onClick(View view) {
                // Takes the activity from the item view's context and assumes that context is a
                // BaseActivity.
                BaseActivity activity = (BaseActivity) itemView.getContext();

                switch (view.getId()) {
                    case R.id.btn_withdraw:
                        MobclickAgent.onEvent(activity, "TrackingPersonCenterWithdraw");
                        // Only method id 32 has a withdraw screen; for other ids the tap is logged
                        // and nothing opens.
                        if (account.paymentMethodId == 32) {
                            Intent intent = new Intent(activity, JXBankWithdrawActivity.class);
                            activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                        }
                        break;
                    case R.id.btn_deposit:
                        MobclickAgent.onEvent(activity, "TrackingPersonCenterTopUp");
                        // Deposit with no bound card goes to account creation instead: the
                        // compliance flag chooses between fragment page 200 and
                        // CreateJXAccActivity, and the break skips the deposit screen.
                        if (!account.isCardBound) {
                            if (AppConfig.jxbPayComplianceEnabled) {
                                Intent preCreateAccountIntent = new Intent(activity, CommonFragmentActivity.class);
                                preCreateAccountIntent.putExtra("page_name", 200);
                                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, preCreateAccountIntent);
                            } else {
                                Intent createAccInteret = new Intent(activity, CreateJXAccActivity.class);
                                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, createAccInteret);
                            }
                            break;
                        }
                        // With a bound card, only method id 32 opens the deposit screen.
                        if (account.paymentMethodId == 32) {
                            Intent intent = new Intent(activity, JXBankDepositActivity.class);
                            activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                        }
                        break;
                    case R.id.btn_create_account:
                        // Account creation runs in order: identity certification first, then the
                        // risk assessment when balanceVisible is false, and only then, for method
                        // id 32, either the server-built page or the native creation screen
                        // depending on the compliance flag.
                        if (!identityVerified) {
                            Intent intent = new Intent(activity, CertificationNameActivity.class);
                            intent.putExtra("paymentId", 64);
                            activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                            return;
                        }
                        // balanceVisible holds the assessment flag the fragment copied from
                        // UserPrefs, so an unassessed user is sent to the assessment page first.
                        if (!balanceVisible) {
                            Intent intent = new Intent(activity, TBSWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", AppConstants.RISK_ASSESSMENT_URL);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            return;
                        }
                        if (account.paymentMethodId == 32) {
                            if (AppConfig.jxbPayComplianceEnabled) {
                                openPostHtml(activity);
                            } else {
                                Intent intent = new Intent(activity, CreateJXAccActivity.class);
                                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                            }
                        }
                        break;
                }
            }
        }
    }
}
