/*
 * Web screen that always opens the fixed AppConstants.INVITE_FRIENDS_URL and reads no intent
 * extras.
 */
package com.fendabex.android.invest.ui.web;

import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;

/**
 * - 邀请好友页（页面经 JSCallAndroidShare 发起分享）
 */
public class InviteFriendsWebViewActivity extends BasicWebActivity {

    @Override
    protected String getPageUrl() {
        return AppConstants.INVITE_FRIENDS_URL;
    }
}
