package com.fendabex.android.invest.app;

import com.fendabex.android.invest.model.BaseModel;

/**
 * Keeps the latest version info that the server sends with its responses.
 */
public class AppVersionManager {

    private static final AppVersionManager INSTANCE = new AppVersionManager();

    private BaseModel.Meta.AppVersion appVersion;

    public static AppVersionManager getInstance() {
        return INSTANCE;
    }

    public void updateAppVersion(BaseModel.Meta.AppVersion appVersion) {
        this.appVersion = appVersion;
    }
}
