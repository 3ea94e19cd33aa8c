/*
 * Hosts the four bottom tabs as fragments in content_view. Each fragment is added on its first
 * selection; after that, switching detaches the visible fragment and reattaches the chosen one.
 * The RadioGroup's checked id is the single record of the current tab: it is saved across
 * recreation, re-applied on every onResume, and changed from outside through selectTab. RxBus
 * handlers drive tab resets, the unread badge and a server-driven popup whose state is held in
 * popProcess and forceDialog. Back needs two presses within three seconds to close the app.
 */
package com.fendabex.android.invest.ui.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.ActivityStack;
import com.fendabex.android.invest.model.CustomerPopProcess;
import com.fendabex.android.invest.model.ReminderModel;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.ReminderApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.IdEvent;
import com.fendabex.android.invest.event.IndexEvent;
import com.fendabex.android.invest.event.SelectionState;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.ForceDialog;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.manager.ManagerFragment;
import com.fendabex.android.invest.ui.mi.mi.MiFragment;
import com.fendabex.android.invest.ui.mine.fragment.MineFragment;
import com.fendabex.android.invest.ui.transfer.MarketFragment;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.util.UserPrefs;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

public class MainActivity extends BaseActivity
                          implements RadioGroup.OnCheckedChangeListener {

  /**
   * Each fragment reference stays null until its tab is first opened. After recreation the
   * references are looked up by tag, so the existing instances are reattached rather than added
   * again.
   */
  private MiFragment miFragment;
  private MarketFragment marketFragment;
  private ManagerFragment managerFragment;
  private MineFragment mineFragment;

  private RadioGroup navGroup;
  private View badgeView;
  /**
   * Caches the last unread counts, so MineFragment can be given badge numbers when it is first
   * created.
   */
  private ReminderModel.Data reminderData;
  private ForceDialog forceDialog;

  /**
   * Request code for the popup web page; onActivityResult acts only on this value.
   */
  private final int requestCode = 10000;
  private CustomerPopProcess popProcess;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initFragments(savedInstanceState);
    setRootBackgroundColor(ContextCompat.getColor(this, R.color.root_bg_gray_f8));
    registerEventHandlers();
  }

  @Override protected void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    if (getIntent().getBooleanExtra("token_time_out", false)) {
      IntentHelper.startLoginActivity(this);
    }
  }

  @SuppressLint("MissingSuperCall")
  @Override protected void onSaveInstanceState(final Bundle outState) {
    // Only the checked tab id is saved; initFragments reads it back under the same key.
    outState.putInt("KEY_SAVE_INST_GROUP", navGroup.getCheckedRadioButtonId());
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_main_layout;
  }

  @Override protected void onResume() {
    super.onResume();

    // Re-applies the current tab on every resume. This detaches and reattaches the visible
    // fragment, which rebuilds its view hierarchy.
    final int preCheckedID = navGroup.getCheckedRadioButtonId();
    switchTab(preCheckedID);

    // Unread counts are fetched only while a token exists. Besides caching them here, the result
    // is posted on RxBus, where the ReminderModel.Data handler updates the badge.
    if (StringUtils.isNotBlank(UserPrefs.getToken())) {
      // 更新小红点
      ReminderApi.getService()
          .getUnreadReminders()
          .subscribe(this, false, new SuccessCallback<ReminderModel>() {
            @Override public void onSuccess(final ReminderModel model) {
              reminderData = model.data;
              RxBus.getInstance().post(model.data);
            }
          }, new ErrorCallback<Throwable>() {
            // Errors are ignored, so the badge keeps its current state.
            @Override public void onError(Throwable error, int errorCode) {
            }
          });
    } else {
      badgeView.setVisibility(View.GONE);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    unregisterRxBus();
  }

  //--------------------------
  //  fragments handling
  //-------------------------
  private void initFragments(final Bundle savedInstanceState) {
    applyStatusBarStyle();

    navGroup = (RadioGroup) findViewById(R.id.nav_btn_group);
    badgeView = findViewById(R.id.badge);
    // The listener is registered before the initial setChecked below. That check then fires
    // onCheckedChanged and opens the first tab.
    navGroup.setOnCheckedChangeListener(this);
    badgeView.setVisibility(View.GONE);
    if (savedInstanceState != null) {
      if (null != getSupportFragmentManager()) {
        // These tags must match the ones used in switchTab, including "R.id.r_btn_mi_login" for
        // the home tab, or the lookup returns null and a duplicate fragment is added.
        miFragment = (MiFragment) getSupportFragmentManager().findFragmentByTag("R.id.r_btn_mi_login");
         marketFragment = (MarketFragment) getSupportFragmentManager().findFragmentByTag("R.id.r_btn_market");
        managerFragment = (ManagerFragment) getSupportFragmentManager().findFragmentByTag("R.id.r_btn_manager");
        mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("R.id.r_btn_me");
      }

      // A saved id of -1 means nothing was checked, so no tab is restored here.
      final int lastSelected = savedInstanceState.getInt("KEY_SAVE_INST_GROUP", -1);
      if (lastSelected != -1) {
        ((RadioButton) navGroup.findViewById(lastSelected)).setChecked(true);
      }
    } else {
      ((RadioButton) navGroup.findViewById(R.id.r_btn_mi)).setChecked(true);
    }
  }

  @Override public void onCheckedChanged(final RadioGroup radioGroup, @IdRes final int viewId) {
    switchTab(viewId);
  }

  private void switchTab(@IdRes final int viewId) {
    switch (viewId) {
      case R.id.r_btn_mi:
        // onLoadError detaches whichever fragment is visible. The chosen fragment is then added
        // the first time, or reattached after that.
        onLoadError();
        //首页
        if(miFragment==null){
          miFragment=MiFragment.newInstance();
          getSupportFragmentManager()
                  .beginTransaction()
                  .add(R.id.content_view, miFragment, "R.id.r_btn_mi_login")
                  .commitAllowingStateLoss();
        }else{
          getSupportFragmentManager().beginTransaction().attach(miFragment)
                  .commitAllowingStateLoss();
        }
        break;
      case R.id.r_btn_market:
        // When not logged in, the login tabs return before onLoadError, so the fragment already
        // shown stays attached.
        if (!IntentHelper.checkLoginOrRedirect(this)) {
          return;
        }
        onLoadError();
        //理财页面
        if (marketFragment==null){
          marketFragment = new MarketFragment();
          getSupportFragmentManager()
                  .beginTransaction()
                  .add(R.id.content_view, marketFragment, "R.id.r_btn_market")
                  .commitAllowingStateLoss();
        }else{
          getSupportFragmentManager().beginTransaction()
                  .attach(marketFragment).commitAllowingStateLoss();
        }
        break;
      case R.id.r_btn_manager:
        if (!IntentHelper.checkLoginOrRedirect(this)) {
          return;
        }
        onLoadError();
        //管家页面
        if (managerFragment==null) {
          managerFragment = new ManagerFragment();
          getSupportFragmentManager().beginTransaction()
              .add(R.id.content_view, managerFragment, "R.id.r_btn_manager")
              .commitAllowingStateLoss();
        } else {
          getSupportFragmentManager().beginTransaction()
              .attach(managerFragment).commitAllowingStateLoss();
        }
        break;
      case R.id.r_btn_me:
        if (!IntentHelper.checkLoginOrRedirect(this)) {
          return;
        }
        onLoadError();
        //我的页面
        if (mineFragment==null){
          mineFragment = new MineFragment();

          // A count is used only when its showReminder is true. For example, messages 2 and
          // bulletins 3 give count 5 and type 2, while a total of 0 adds no arguments. The
          // arguments are set only on first creation; later visits reattach the fragment without
          // new counts.
          final int messageCount = (reminderData != null
              && reminderData.message != null
              && reminderData.message.showReminder) ? reminderData.message.unreadCount : 0;
          final int noticeCount = (reminderData != null
              && reminderData.bulletin != null
              && reminderData.bulletin.showReminder) ? reminderData.bulletin.unreadCount : 0;
          final int count = messageCount + noticeCount;
          if (count > 0) {
            Bundle args = new Bundle();
            args.putInt(IntentHelper.getDataIdName(), count);
            args.putInt(IntentHelper.getTypeIdName(), messageCount);
            mineFragment.setArguments(args);
          }
          getSupportFragmentManager().beginTransaction()
              .add(R.id.content_view, mineFragment, "R.id.r_btn_me")
              .commitAllowingStateLoss();
        }else{
          getSupportFragmentManager().beginTransaction()
              .attach(mineFragment).commitAllowingStateLoss();
        }

        break;
      default:
          // An unknown id, such as -1 when nothing is checked, falls back to home. Checking
          // r_btn_mi re-enters switchTab through the listener.
          onLoadError();
          ((RadioButton) navGroup.findViewById(R.id.r_btn_mi))
            .setChecked(true);
        break;
    }

  }

  /**
   * Detaches only the first visible fragment, checked in the order mi, market, manager, mine. This
   * is enough because switchTab attaches one fragment at a time.
   */
  private void onLoadError() {
    if(miFragment!=null&&miFragment.isVisible()){
      getSupportFragmentManager().beginTransaction()
              .detach(miFragment).commitAllowingStateLoss();
    }else{
      if(marketFragment!=null&&marketFragment.isVisible()){
        getSupportFragmentManager().beginTransaction()
                .detach(marketFragment).commitAllowingStateLoss();
      }else{
        if(managerFragment!=null&&managerFragment.isVisible()){
          getSupportFragmentManager().beginTransaction()
                  .detach(managerFragment).commitAllowingStateLoss();
        }else{
          if(mineFragment!=null&&mineFragment.isVisible()){
            getSupportFragmentManager().beginTransaction()
                    .detach(mineFragment).commitAllowingStateLoss();
          }
        }
      }
    }
  }

  public void selectTab(@IdRes final int viewId) {
    // Checking the button fires onCheckedChanged, so this only switches tabs and passes no
    // selection.
    selectTabAndCheck(viewId, false, -1);
  }

  public void selectTabAndCheck(@IdRes final int viewId, boolean check, final int category) {
    // Calls before the views are bound, or with an id that is not in the group, do nothing.
    if (null == navGroup) {
      return;
    }
    RadioButton rb = (RadioButton) navGroup.findViewById(viewId);
    if (rb == null) {
      return;
    }
    rb.setChecked(true);
    if (check) {
      switch (viewId) {
        case R.id.r_btn_manager:
          // If the manager fragment does not exist yet or is detached, the category goes out as
          // SelectionState(36) on RxBus. Otherwise it is stored in the fragment's arguments.
          if (null == managerFragment || managerFragment.isDetached()) {
            SelectionState selectionState = new SelectionState(36);
            selectionState.setSelected(category);
            RxBus.getInstance().post(selectionState);
          } else {
            Bundle args = new Bundle();
            args.putInt(IntentHelper.getTypeIdName(), category);
            managerFragment.setArguments(args);
          }
          break;
        case R.id.r_btn_market:
          // The market tab gets SelectionState(18) without the category.
          RxBus.getInstance().post(new SelectionState(18));
          break;
        default:
          break;
      }
    }
  }

  //--------------------------
  //  rxbus handling
  //-------------------------

  private void registerEventHandlers() {

    registerRxBus(IndexEvent.class, event -> {
      switch (event.getIndex()) {
        // Event 72 also drops the manager fragment reference, so the next visit builds a new one.
        // Like 114 and 150, it then returns to the home tab when this activity is on top or just
        // below it.
        case 72:
          // 清理管家页
          managerFragment = null;
          // fall through
        case 114:
        case 150:
          if (isMainTabOnStack() && navGroup.getCheckedRadioButtonId() != R.id.r_btn_mi) {
            selectTab(R.id.r_btn_mi);
          }
          break;
        // Event 36 re-applies the current tab, which rebuilds its view, and requests the first
        // popup with process id 0.
        case 36:
          if (isMainTabOnStack()) {
            switchTab(navGroup.getCheckedRadioButtonId());
          loadCustomerPop(0,false);
          }
          break;
      }
    });

    registerRxBus(ReminderModel.Data.class, reminderData -> {
      if (null != reminderData) {
        MainActivity.this.reminderData = reminderData;
        // The badge shows when either messages or bulletins have showReminder set and unreadCount
        // above 0. For example, messages 0 and bulletins 1 make it visible. Null data hides it.
        final boolean hasMessage = !(reminderData.message == null
            || !reminderData.message.showReminder
            || reminderData.message.unreadCount <= 0);
        final boolean hasNews = !(reminderData.bulletin == null
            || !reminderData.bulletin.showReminder
            || reminderData.bulletin.unreadCount <= 0);
        if (hasMessage || hasNews) {
          badgeView.setVisibility(View.VISIBLE);
        } else {
          badgeView.setVisibility(View.GONE);
        }
      } else {
        badgeView.setVisibility(View.GONE);
      }
    });

    registerRxBus(IdEvent.class, idEvent -> {
      switch (idEvent.getValue()) {
        case 18:{
//          首次弹窗
          if (forceDialog != null && forceDialog.isAdded() && forceDialog.isVisible()) {
            return;
          }
          loadCustomerPop(0, false);
        }break;
        case 36:
        {
          // Events 36 and 54 need a loaded popProcess and are ignored before the first popup
          // arrives. Event 36 opens the popup's url for a result.
          if(popProcess!=null){
            Intent intent=new Intent(this, TBSWebViewActivity.class);
            intent .putExtra("url",popProcess.data.url);
            startActivityForResult(intent,requestCode);
          }
        }
        break;
        case 54:
        {
          if(popProcess!=null){
            // Event 54 asks for the step after the current customerPopProcessId, passing cancel as
            // true.
            loadCustomerPop(popProcess.data.customerPopProcessId, true);
          }
        }
        break;
      }
    });

  }

  /**
   * 加载数据
   */
  private void loadCustomerPop( int processId, boolean cancel) {
    // On success the returned model replaces the current dialog through showForceDialog. On
    // failure the current dialog is dismissed before the base error handling runs.
    CustomerApis.getCustomerService()
            .getCustomerPopProcess(processId)
            .subscribe(this, cancel, false, new SuccessCallback<CustomerPopProcess>() {
              @Override
              public void onSuccess(CustomerPopProcess model) {
                showForceDialog(model);
              }
            }, new ErrorCallback<Throwable>() {

              @Override
              public void onError(Throwable error, int errorCode) {
                dismissForceDialog();
                super.onError(error, errorCode);
              }
            });
  }

  private void dismissForceDialog() {
    // Dismisses only a dialog that is added and visible. The state-loss variant also works after
    // onSaveInstanceState.
    if(forceDialog != null && forceDialog.isAdded() && forceDialog.isVisible()){
      forceDialog.dismissAllowingStateLoss();
    }
  }

//  判断首次弹窗是否显示(是否可操作)
  private void showForceDialog( CustomerPopProcess model) {
    // The old dialog is always dismissed first. A null model, or a model with null data, leaves
    // popProcess unchanged and shows nothing.
    dismissForceDialog();
    if(model!=null&&model.data!=null){    //拿到弹框内容
      popProcess=model;
      forceDialog = new ForceDialog();
      Bundle args = new Bundle();
      args.putSerializable( "data", popProcess);
      forceDialog.setArguments(args);
      // 主页面停在后台时也加入，回到前台时弹出
      getSupportFragmentManager().beginTransaction().add(forceDialog, forceDialog.getClass().getSimpleName()).commitAllowingStateLoss();
    }
  }

//-----------------------
//  back handling
  //-----------------------
  private boolean isMainTabOnStack() {
    // True when MainActivity is the top activity or the one just below it on ActivityStack. This
    // lets events posted from a screen directly above still switch tabs.
    return (ActivityStack.instance.getTopActivity() instanceof MainActivity)
        || (ActivityStack.instance.getPreviousActivity() instanceof MainActivity);
  }

  private boolean exitPending = false;
  @Override public void onBackPressed() {
    // The first press sets exitPending and shows a toast. The three-second chain's lambda clears
    // the flag, so a second press only exits if it comes within that window.
    if (!exitPending) {
      exitPending = true;
      ToastUtils.showShort("再按一次退出程序");
      Observable.timer(3L, TimeUnit.SECONDS).map(aLong -> {
        exitPending = false;
        return aLong;
      }).subscribe();
    } else {
      // The second press reports the process end to MobclickAgent, then broadcasts a close-all to
      // every screen.
      MobclickAgent.onKillProcess(getMiApplication());
      IntentHelper.broadcastCloseAll();
    }
  }

  @Override protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Sends the home tracking event each time the activity is created.
    MobclickAgent.onEvent(this, "TrackingMDHome");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK for this activity's requestCode is handled. The parameter shadows the field,
    // hence this.requestCode.
    switch (resultCode){
      case Activity.RESULT_OK:
        if(requestCode==this.requestCode){
          // If haveData is set and returnData is present, the next popup is shown. If haveData is
          // not set, the current dialog is dismissed.
          if(data.getBooleanExtra("haveData",false)){
            CustomerPopProcess model= (CustomerPopProcess) data.getSerializableExtra("returnData");
            if(model!=null){
              showForceDialog(model);
            }
          }else{
            forceDialog.dismissAllowingStateLoss();
          }
        }
        break;
    }
  }
}
