/*
 * Shows the signed-in user's settings screen and routes each row tap to the matching flow:
 * profile, identity verification, bank depository account, phone, WeChat binding, gesture
 * password, login password, support and logout. onCreate builds the views and one user-info
 * callback, and onResume runs that callback against a fresh user-info request on every return to
 * the screen. The callback writes the flags into UserPrefs, fills the labels and caches the
 * response in userData and two booleans, which onClick then reads to choose its destinations. The
 * bank, WeChat and logout branches make further network calls whose callbacks open pages, show
 * toasts or update labels.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.app.UserSessionManager;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.model.UserInfoModel;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.common.activity.GesturePasswordActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.mine.fragment.VerificationPhoneFragment;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;
import com.fendabex.android.invest.wxapi.WeChatApi;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True only when the account with payment method id 32 is both created and card-bound; it
     * stays false until the first user info arrives. onClick uses it to choose between the
     * depository detail page and the account-opening flows.
     */
    private boolean isBankBound = false;
    /**
     * Overwritten by every created account in list order, so the last created account wins; for
     * accounts [created and bound, created and unbound] it ends false. Accounts that are not
     * created leave it unchanged.
     */
    private boolean isCardBound;

    private SimpleDraweeView avatarView;
    private AppCompatTextView certificationStatus;
    private AppCompatTextView bankStatus;
    private AppCompatTextView phoneNumber;
    private AppCompatTextView weChatBindingStatus;
    private SwitchCompat notificationSwitch;
    private AppCompatTextView logOutButton;
    private AppCompatTextView gestureSetStatus;
    private View infoView;
    private View verifiedView;
    private View bankDepositoryView;
    private View weChatBindingView;
    private View aboutView;
    private View weChatServiceView;
    private View hotLineView;

    /**
     * Built once in onCreate and reused for every user-info request that onResume starts.
     */
    private SuccessCallback<UserInfoModel> userInfoCallback;

    private IWXAPI wxApi;

    /**
     * Null until the first successful user-info response. Several click branches return or do
     * nothing while it is null, so taps made before loading finishes are ignored.
     */
    private UserInfoModel.Data userData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before the callback can fire, because the callback writes straight
        // into the view fields it assigns.
        initViews();
        initUserInfoCallback();
        // The same app id is used both to create the client and to register it. The client is kept
        // for the install checks in bindWeChat and unbindWeChat and is unregistered in onDestroy.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.accessor.getWechatAppId(), true);
        wxApi.registerApp(AppConfig.accessor.getWechatAppId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on each resume lets statuses changed on pages opened from here show up when
        // the user comes back.
        CustomerApis.getCustomerService().getSetup().subscribe(this, userInfoCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
    }

    private void initViews() {
        showBackNavigation();
        setCenterTitle(getString(R.string.setting));
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        certificationStatus = (AppCompatTextView) findViewById(R.id.certification_status);
        bankStatus = (AppCompatTextView) findViewById(R.id.bank_status);
        phoneNumber = (AppCompatTextView) findViewById(R.id.phone_number);
        weChatBindingStatus = (AppCompatTextView) findViewById(R.id.we_chat_binding_status);
        gestureSetStatus = (AppCompatTextView) findViewById(R.id.gesture_set);
        notificationSwitch = (SwitchCompat) findViewById(R.id.notification_switcher);
        logOutButton = (AppCompatTextView) findViewById(R.id.btn_log_out);

        infoView = findViewById(R.id.info);
        verifiedView = findViewById(R.id.verified);
        bankDepositoryView = findViewById(R.id.bank_depository);
        weChatBindingView = findViewById(R.id.we_chat_binding);
        aboutView = findViewById(R.id.about_mi);
        weChatServiceView = findViewById(R.id.we_chat_customer_service);
        hotLineView = findViewById(R.id.customer_hot_line);

        phoneNumber.setOnClickListener(this);
        infoView.setOnClickListener(this);
        verifiedView.setOnClickListener(this);
        bankDepositoryView.setOnClickListener(this);
        weChatBindingView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        weChatServiceView.setOnClickListener(this);
        hotLineView.setOnClickListener(this);
        logOutButton.setOnClickListener(this);

        findViewById(R.id.reset_login_password).setOnClickListener(this);
        findViewById(R.id.gesture_set_layout).setOnClickListener(this::onClick);

        // The initial state is set before the listener is attached. Setting it afterwards would
        // fire the listener and resend the push start or stop and the analytics event on every
        // open.
        notificationSwitch.setChecked(UserPrefs.isShowNotification());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches log an analytics event and toggle JPush, and then the choice is
                // stored so the next screen open shows it.
                if (isChecked) {
                    MobclickAgent.onEvent(SettingActivity.this, "TrackingPersonCenterSettingOpenSysPush");
                    JPushInterface.resumePush(getMiApplication());
                } else {
                    MobclickAgent.onEvent(SettingActivity.this, "TrackingPersonCenterSettingCloseSysPush");
                    JPushInterface.stopPush(getMiApplication());
                }
                UserPrefs.setShowNotification(isChecked);
            }
        });
    }

    private void initUserInfoCallback() {
        userInfoCallback = new SuccessCallback<UserInfoModel>() {
            @Override
            public void onSuccess(UserInfoModel model) {
                // A null model or null data leaves every label and the cached userData untouched.
                if (model != null && model.data != null) {
                    // 修改UserPrefs信息
                    UserPrefs.setIdentity(model.data.isIdentityVerified);
                    UserPrefs.setAssessment(model.data.isAssessmented);
                    UserPrefs.setJxbPayMemberCreated(model.data.isJxbPayMemberCreated);
                    // The gesture label has three states: the "not set" label when no password is
                    // stored, otherwise an off or on label taken from the stored enable flag.
                    if (StringUtils.isEmpty(UserPrefs.getGesturePassword())) {
                        gestureSetStatus.setText("未设置");
                    } else {
                        //判断手势密码是否可用
                        if (!UserPrefs.isGestureEnable()) {
                            gestureSetStatus.setText("未开启");
                        } else {
                            gestureSetStatus.setText("已开启");
                        }
                    }

                    // Caching here is what enables the click handlers that check userData for
                    // null.
                    userData = model.data;

                    // 头像
                    ImageLoader.load(avatarView, model.data.avatarUrl);

                    // After verification the label shows the formatted name plus ID number, the
                    // arrow is removed and the row stops taking clicks. Before verification the
                    // row shows the not-certified label and the arrow and stays clickable.
                    if (model.data.isIdentityVerified) {
                        // 已实名(用户姓名+身份证号码)
                        certificationStatus.setText(AmountFormatter.format(model.data.userName + "  " + model.data.idCardNumber));
                        setArrowVisible(certificationStatus, false);
                        verifiedView.setClickable(false);
                    } else {
                        // 未实名
                        certificationStatus.setText(getString(R.string.not_certified));
                        setArrowVisible(certificationStatus, true);
                        verifiedView.setClickable(true);
                    }

                    // 银行卡 (绑卡/未绑卡)
                    if (model.data.paymentAccounts != null) {
                        for (UserInfoModel.PaymentAccount paymentAccount : model.data.paymentAccounts) {
                            String accountStatus;
                            // 是否建户
                            if (paymentAccount.isMemberCreated) {
                                // A created account shows the bound or unbound label depending on
                                // its card, and an account that is not created shows the uncreated
                                // label.
                                accountStatus = paymentAccount.isBindCard ? getString(R.string.bound_card) : getString(R.string.unbind_card);
                                isCardBound = paymentAccount.isBindCard;
                            } else {
                                accountStatus = getString(R.string.uncreated);
                            }
                            // Only the account with method id 32 writes bankStatus and
                            // isBankBound, so other accounts affect isCardBound alone. The & on
                            // two booleans gives the same result as &&; for example, created but
                            // unbound gives false.
                            if (paymentAccount.paymentMethodId == 32) {
                                isBankBound = paymentAccount.isMemberCreated & paymentAccount.isBindCard;
                                bankStatus.setText(StringUtils.emptyIfBlank(accountStatus));
                            }
                        }
                    }

                    // 手机
                    phoneNumber.setText(StringUtils.emptyIfBlank(model.data.mobilephone));

                    // 微信
                    weChatBindingStatus.setText(model.data.isBindWeChat ? getString(R.string.bound) : getString(R.string.unbind));
                }
            }
        };
    }

    /**
     * Shows or removes a right-side arrow drawable on a TextView. setCompoundDrawables uses the
     * drawable's own bounds, so the bounds are set to its minimum size first; without that, the
     * arrow would keep whatever bounds it already had, which for a freshly loaded drawable are
     * usually empty.
     */
    private void setArrowVisible(TextView tv, boolean isShow) {
        if (isShow) {
            Drawable drawableArrow = ContextCompat.getDrawable(SettingActivity.this, R.drawable.ic_arrow_next);
            drawableArrow.setBounds(0, 0, drawableArrow.getMinimumWidth(), drawableArrow.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawableArrow, null);
        } else {
            tv.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Cases are matched on view ids. Several cases share one switch scope, so a local declared
        // in one case is visible in later ones.
        switch (v.getId()) {
            case R.id.info:
                MobclickAgent.onEvent(this, "TrackingPersonCenterSettingAvatar");
                // The profile page gets the name and avatar URL from the cached data, so nothing
                // opens before loading finishes.
                if (userData != null) {
                    Intent personalInfo = new Intent(SettingActivity.this, PersonInfoActivity.class);
                    personalInfo.putExtra("userName", userData.userName);
                    personalInfo.putExtra("userAvatar", userData.avatarUrl);
                    startActivity(personalInfo);

                }
                break;
            //认证身份信息
            case R.id.verified:
                MobclickAgent.onEvent(this, "TrackingPersonCenterSettingIdentityVerified");

                Intent veriWithFundIntent = new Intent(SettingActivity.this, CertificationNameActivity.class);
                // This branch always sends 32. The row only takes clicks while the user is
                // unverified.
                veriWithFundIntent.putExtra("paymentId", 32);
                startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, veriWithFundIntent);
                break;
            // Checks run in this order: data loaded, identity verified, assessment or depository
            // member, then bound state. For example, a verified user with isAssessmented false and
            // isJxbPayMemberCreated false stops at the questionnaire page and never reaches the
            // analytics event or binding flow.
            case R.id.bank_depository:
                // 用户信息未加载
                if (userData == null) {
                    return;
                }
                //未实名
                if (!userData.isIdentityVerified) {
                    Intent vericationIntent = new Intent(SettingActivity.this, CertificationNameActivity.class);
                    // The paymentId sent to the certification page depends on
                    // AppConfig.jxbPayComplianceEnabled: 64 when it is set, 32 otherwise.
                    if (AppConfig.jxbPayComplianceEnabled) {
                        vericationIntent.putExtra("paymentId", 64);
                    } else {
                        vericationIntent.putExtra("paymentId", 32);
                    }
                    startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, vericationIntent);
                    return;
                }

                // 未答题
                if (!userData.isAssessmented && !userData.isJxbPayMemberCreated) {
                    Intent resultIntent = new Intent(SettingActivity.this, TBSWebViewActivity.class);
                    Bundle _data = new Bundle();
                    _data.putString("url", AppConstants.RISK_ASSESSMENT_URL);
                    resultIntent.putExtras(_data);
                    startActivity(resultIntent);
                    return;
                }

                MobclickAgent.onEvent(this, "TrackingPersonCenterSettingBankDepository");

                // A bound account opens the detail page with the whole cached userData as the
                // extra under the shared data id name.
                if (isBankBound) {
                    Intent bankIntent = new Intent(SettingActivity.this, BankDepositoryDetActivity.class);
                    bankIntent.putExtra(IntentHelper.getDataIdName(), userData);
                    startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, bankIntent);
                } else {
                    // With isSourcePos set, the account state is asked from the server through
                    // checkBankAccount, and accountStateCallback chooses the page. Otherwise the
                    // account-creation page opens straight away.
                    if (AppConfig.jxbPayComplianceEnabled) {
                        //查询资金托管，用户是否开户

                        if (userData.isIdentityVerified) {
                            checkBankAccount();
                        } else {
                            Intent vericationIntent = new Intent(SettingActivity.this, CertificationNameActivity.class);
                            vericationIntent.putExtra("paymentId", 64);
                            startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, vericationIntent);
                        }
                    } else {
                        if (!isCardBound) {
                            if (AppConfig.jxbPayComplianceEnabled) {
                                Intent bankIntent = new Intent(SettingActivity.this, CommonFragmentActivity.class);
                                bankIntent.putExtra("page_name", 200);
                                startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, bankIntent);
                            } else {
                                Intent crtIntent = new Intent(SettingActivity.this, CreateJXAccActivity.class);
                                startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, crtIntent);
                            }
                        } else {
                            Intent crtIntent = new Intent(SettingActivity.this, CreateJXAccActivity.class);
                            startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, crtIntent);
                        }
                    }
                }
                break;
            case R.id.about_mi:
                MobclickAgent.onEvent(this, "TrackingPersonCenterSettingAboutUS");
                startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, new Intent(this, AboutAppActivity.class));
                break;
            case R.id.we_chat_customer_service:
                MobclickAgent.onEvent(this, "TrackingPersonCenterSettingWetChatCustomerService");
                Intent intent = new Intent(this, BasicWebActivity.class);
                intent.putExtra(IntentHelper.getDataIdName(), AppConstants.WECHAT_SERVICES_TEXT);
                startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                break;
            case R.id.customer_hot_line:
                MobclickAgent.onEvent(this, "TrackingPersonCenterSettingTellPhoneCustomerService");
                // The DIAL action only opens the dialer with the number filled in, so no call
                // permission is needed. replaceAll strips every whitespace run from the resource
                // number; the pattern also matches empty strings, but replacing them with nothing
                // has no effect.
                Intent phoneIntent = new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + getString(R.string.hot_line_phone_number).replaceAll("\\s*", "")));
                // NEW_TASK lets the dialer start as its own task.
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneIntent);
                break;
            case R.id.btn_log_out:
                // Logout runs in both the success and the error callback, so the local session is
                // cleared even when the server request fails. Cancel only dismisses the dialog.
                AlertDialogs.showCustomButtonDialog(this, getString(R.string.confirm_to_log_out), getString(R.string.confirm), (dialog, which) ->
                CustomerApis.getCustomerService().logout().subscribe(this, true, new SuccessCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel baseModel) {
                        logout();
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int flag) {
                        logout();
                    }
                }), getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                break;
            // 手机号
            case R.id.phone_number:
                MobclickAgent.onEvent(this, "TrackingPersonCenterSettingBindPhone");
                if (userData != null) {
                    Intent updatePhone = new Intent(SettingActivity.this, UpdatePhoneActivity.class);
                    // Both the mobilephoneNumber and mobilephone fields are passed, with the
                    // verify type set to the update-phone mode.
                    updatePhone.putExtra(UpdatePhoneActivity.PHONE_EXTRA, userData.mobilephoneNumber);
                    updatePhone.putExtra(VerificationPhoneFragment.taskTypeKey, VerificationPhoneFragment.TASK_TYPE_VERIFY_OLD_PHONE);
                    updatePhone.putExtra(UpdatePhoneActivity.PHONE_ENCRYPT_EXTRA, userData.mobilephone);
                    startActivity(updatePhone);
                }
                break;
            // 微信
            case R.id.we_chat_binding:
                if (userData == null) {
                    return;
                }

                // The cached isBindWeChat flag chooses between binding and asking to confirm an
                // unbind; unbindWeChat runs only after the confirm button.
                if (!userData.isBindWeChat) {
                    MobclickAgent.onEvent(this, "TrackingPersonCenterSettingBindWetChat");
                    bindWeChat();
                } else {
                    MobclickAgent.onEvent(this, "TrackingPersonCenterSettingUnBindWetChat");
                    AlertDialogs.showConfirmCancelDialog(this, "确认取消微信绑定？", getString(R.string.confirm),
                            (dialog, which) -> unbindWeChat());
                }
                break;
            case R.id.gesture_set_layout:
                Intent gestureSetIntent = new Intent(this, CommonFragmentActivity.class);
                // When a gesture password is stored, a CommonFragmentActivity page (page_name 600)
                // opens. Otherwise GesturePasswordActivity opens with its into-type extra set to
                // true.
                if (!StringUtils.isEmpty(UserPrefs.getGesturePassword())) {
                    gestureSetIntent.putExtra("page_name", 600);
                    startActivityWithTransition(TransitionType.SLIDE_SIDE, gestureSetIntent);
                } else {
                    //开启手势密码设置页面（验证或者设置）
                    Intent intent1 = new Intent(this, GesturePasswordActivity.class);
                    intent1.putExtra(GesturePasswordActivity.Companion.getIntoType(), true);
                    startActivityWithTransition(TransitionType.SLIDE_SIDE, intent1);
                }
                break;
            case R.id.reset_login_password:
                if (userData == null) return;
                // This reuses the gestureSetIntent variable declared in the previous case; that is
                // legal because all cases share the switch block's scope. It opens
                // UpdatePhoneActivity with only the phone number extra.
                gestureSetIntent = new Intent(SettingActivity.this, UpdatePhoneActivity.class);
                gestureSetIntent.putExtra(UpdatePhoneActivity.PHONE_EXTRA, userData.mobilephoneNumber);
                startActivityWithTransition(TransitionType.SLIDE_SIDE, gestureSetIntent);
                break;
            default:
                break;
        }
    }

    // 查询存管账户开户状态
    private void checkBankAccount() {
        // Does nothing while user info is missing. The request itself uses the phone stored in
        // UserPrefs, not the cached userData.
        if (userData == null) {
            return;
        }

        JxbPayApis.getJxbPayService().queryAccount(UserPrefs.getPhone()).subscribe(this, true, accountStateCallback);
    }

    // 资金托管开户状态回调
    SuccessCallback<SimpleModel> accountStateCallback = new SuccessCallback<SimpleModel>() {
        @Override
        public void onSuccess(SimpleModel simpleModel) {
            if (simpleModel != null) {
                // 按开户状态跳转
                switch (simpleModel.data.accountStateId) {
                    case 0:
                    case 4:
                        showAccountHtml();
                        break;
                    case 1:
                        Intent intent = new Intent(SettingActivity.this, OpenAccountOrCreditResultActivity.class);
                        intent.putExtra(IntentHelper.getTypeIdName(), 0);
                        startActivity(intent);
                        break;
                    case 2:
                        showInfoHtml();
                        break;
                    case 3:
                        if (!isCardBound) {
                            if (AppConfig.jxbPayComplianceEnabled) {
                                Intent bankIntent = new Intent(SettingActivity.this, CommonFragmentActivity.class);
                                bankIntent.putExtra("page_name", 200);
                                startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, bankIntent);
                            } else {
                                Intent crtIntent = new Intent(SettingActivity.this, CreateJXAccActivity.class);
                                startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, crtIntent);
                            }
                        }
                        break;
                }
            }
        }
    };

    // 获取页面内容并展示
    private void showInfoHtml() {
        // Fetches an HTML page and opens it in CommonShowWebActivity as inline content with
        // content_type 2. An empty postHtml opens nothing.
        JxbPayApis.getJxbPayService().setPayPassword().subscribe(this, true, new SuccessCallback<SimpleModel>() {
            @Override
            public void onSuccess(SimpleModel simpleModel) {
                if (simpleModel != null) {
                    if (!StringUtils.isEmpty(simpleModel.data.postHtml)) {
                        Intent intent = new Intent(SettingActivity.this, CommonShowWebActivity.class);
                        intent.putExtra("content_type", 2);
                        intent.putExtra("content", simpleModel.data.postHtml);
                        startActivity(intent);
                    }
                }
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int flag) {
                // Errors go to the base ErrorCallback handling unchanged.
                super.onError(throwable, flag);
            }
        });
    }

    // 获取开户协议并展示
    private void showAccountHtml() {
        // Fetches the account-opening page, which returns to AppConstants.JXB_OPEN_ACCOUNT_PAGE,
        // and shows it the same way as showInfoHtml. Only a success callback is supplied here.
        JxbPayApis.getJxbPayService().createMemberPage(AppConstants.JXB_OPEN_ACCOUNT_PAGE).subscribe(this, true, new SuccessCallback<SimpleModel>() {
            @Override
            public void onSuccess(SimpleModel simpleModel) {
                if (simpleModel != null) {
                    if (!StringUtils.isEmpty(simpleModel.data.postHtml)) {
                        Intent intent = new Intent(SettingActivity.this, CommonShowWebActivity.class);
                        intent.putExtra("content_type", 2);
                        intent.putExtra("content", simpleModel.data.postHtml);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_layout;
    }

    // 微信绑定
    private void bindWeChat() {
        // The flow is: check that the WeChat app is installed, ask it for an authorization code,
        // then send that code with the user's phone number to the bind endpoint. Each failure
        // point shows its own toast.
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            WeChatApi.getInstance(getMiApplication()).login(new WeChatApi.WeChatAuthCallback() {
                @Override
                public void onSuccess(String code) {
                    // An empty code means no usable authorization, so the WeChat-info error toast
                    // is shown instead.
                    if (!StringUtils.isEmpty(code)) {
                        if (userData != null) {
                            // A missing userData or a blank phone number ends the flow here with
                            // no message.
                            if (StringUtils.isNotBlank(userData.mobilephoneNumber)) {
                                com.fendabex.android.invest.api.WeChatApi.getService().bindMobile(userData.mobilephoneNumber, code).subscribe(SettingActivity.this, true, new SuccessCallback<SimpleModel>() {
                                    @Override
                                    public void onSuccess(SimpleModel simpleModel) {
                                        // On success the label changes and the cached
                                        // isBindWeChat flag is set, so the next tap on the row
                                        // asks to unbind instead of binding again.
                                        if (simpleModel.data.success) {
                                            if (userData != null) {
                                                userData.isBindWeChat = true;
                                            }
                                            weChatBindingStatus.setText(getString(R.string.bound));
                                        } else {
                                            ToastUtils.showShort(getString(R.string.bind_err));
                                        }
                                    }
                                }, new ErrorCallback<Throwable>() {
                                    @Override
                                    public void onError(Throwable throwable, int flag) {
                                        ToastUtils.showShort(getString(R.string.bind_err));
                                    }
                                });
                            }
                        }
                    } else {
                        ToastUtils.showShort(getString(R.string.get_wx_info_error));
                    }
                }

                @Override
                public void onFailure(int errCode) {
                    ToastUtils.showShort(getString(R.string.bind_err));
                }

                @Override
                public void onCancel() {
                    ToastUtils.showShort(getString(R.string.cancel));
                }
            });
        } else {
            ToastUtils.showShort("微信未安装");
        }
    }

    // 微信解绑
    private void unbindWeChat() {
        // Unbinding also needs the WeChat app installed, even though only the phone number is sent
        // to the server.
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            if (userData != null) {
                if (StringUtils.isNotBlank(userData.mobilephoneNumber)) {
                    com.fendabex.android.invest.api.WeChatApi.getService().unbindMobile(userData.mobilephoneNumber).subscribe(this, true, new SuccessCallback<SimpleModel>() {
                        @Override
                        public void onSuccess(SimpleModel simpleModel) {
                            if (simpleModel.data.success) {
                                if (userData != null) {
                                    // The cached flag is cleared so that the next tap on the row
                                    // starts binding instead of asking to unbind again.
                                    userData.isBindWeChat = false;
                                }
                                ToastUtils.showShort(getString(R.string.unbind_suc));
                                weChatBindingStatus.setText(getString(R.string.unbind));
                            } else {
                                ToastUtils.showShort(getString(R.string.unbind_err));
                            }
                        }
                    }, new ErrorCallback<Throwable>() {
                        @Override
                        public void onError(Throwable throwable, int flag) {
                            ToastUtils.showShort(getString(R.string.unbind_err));
                        }
                    });
                }
            }
        } else {
            ToastUtils.showShort("微信未安装");
        }
    }

    private void logout() {
        // The session is cleared first, and then the broadcast asks the app to switch to the home
        // screen.
        UserSessionManager.getInstance().onLogout();
        IntentHelper.broadcastSwitchHome();
    }
}
