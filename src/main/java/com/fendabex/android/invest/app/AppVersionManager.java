package com.fendabex.android.invest.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.UpgradeDialogFragment;
import com.fendabex.android.invest.ui.main.activity.LaunchActivity;
import com.fendabex.android.invest.util.UserPrefs;

/**
 * Keeps the latest version info that the server sends with its responses, and offers the upgrade
 * (UpgradeDialogFragment on the top screen) when the server's build is above this one and the user
 * has neither skipped that build nor closed the offer.
 */
public class AppVersionManager {

    /**
     * 本版本的内部版本号
     */
    private static final int CURRENT_VERSION = 325;
    private static final String UPGRADE_TAG = "UpgradeDialogFragment";

    private static final AppVersionManager INSTANCE = new AppVersionManager();

    private BaseModel.Meta.AppVersion appVersion;

    public static AppVersionManager getInstance() {
        return INSTANCE;
    }

    public void updateAppVersion(BaseModel.Meta.AppVersion appVersion) {
        this.appVersion = appVersion;
        if (appVersion.innerVersion > CURRENT_VERSION && !AppConfig.upgradeDismissed
                && UserPrefs.getSkipVersionNo() != appVersion.innerVersion) {
            // 响应在网络线程上处理，弹框回到主线程
            new Handler(Looper.getMainLooper()).post(() -> offerUpgrade(appVersion));
        }
    }

    /**
     * 启动页很快关闭，升级提示留给其后的页面；已在显示时不再弹出
     */
    private void offerUpgrade(BaseModel.Meta.AppVersion appVersion) {
        Activity top = ActivityStack.instance.getTopActivity();
        if (!(top instanceof BaseActivity) || top instanceof LaunchActivity || top.isFinishing()
                || AppConfig.upgradeDismissed) {
            return;
        }
        FragmentManager fragmentManager = ((BaseActivity) top).getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(UPGRADE_TAG) == null && !fragmentManager.isStateSaved()) {
            UpgradeDialogFragment.newInstance2(appVersion).show(fragmentManager, UPGRADE_TAG);
            fragmentManager.executePendingTransactions();
        }
    }
}
