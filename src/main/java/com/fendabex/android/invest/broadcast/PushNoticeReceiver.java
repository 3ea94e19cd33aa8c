/*
 * Handles JPush broadcasts in one onReceive: a new registration id is saved and posted on RxBus, a
 * received notification has its route read from the custom JSON extra into the static
 * pendingRouteUrl, and an opened notification starts the activity that route resolves to, or
 * MainActivity when there is none. When the app is in the foreground, the system notification is
 * cleared and a sliding in-app banner is added to the top activity's decor view instead. onReceive
 * stores its context in a field before dispatching, because openRouterUrl reads that field and
 * pendingRouteUrl rather than taking arguments, and both the opened branch and the banner tap use
 * it.
 */
package com.fendabex.android.invest.broadcast;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.github.mzule.activityrouter.router.Routers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.app.ActivityStack;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.event.CodeMessage;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.util.StringUtils;

/**
 * 处理极光推送的注册、通知接收与通知点击广播
 */
public class PushNoticeReceiver extends BroadcastReceiver {
    /**
     * Set at the start of every onReceive; openRouterUrl and the banner's tap listener start
     * activities through it.
     */
    private Context context;
    private Intent routeIntent;
    /**
     * Static; set when a notification arrives and reset from the tapped notification's extras
     * when an OPENED broadcast reaches a receiver instance.
     */
    static String pendingRouteUrl;
    /**
     * Key of the route inside the notification's custom JSON extra, read by routeUrlOf.
     */
    final String routerUrlKey = "routerUrl";
    final String titleKey = JPushInterface.EXTRA_NOTIFICATION_TITLE;
    final String alertKey = JPushInterface.EXTRA_ALERT;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();

        // Each branch compares the action with one JPush constant; an action that matches none of
        // them is only logged at the end.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            if (bundle != null) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                // A blank id is neither saved nor posted, so no blank id reaches UserPrefs or
                // RxBus from here.
                if (StringUtils.isNotBlank(regId)) {
                    // 保存regId
                    UserPrefs.setPushRegisterId(regId);
                    RxBus.getInstance().post(new CodeMessage(100, regId));
                }
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 接收到自定义消息，此处无操作
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            if (bundle != null) {
                // The static route is overwritten by every received notification, and set to null
                // when the new notice carries no route; an exception from routeUrlOf on a
                // malformed extra propagates out of onReceive.
                pendingRouteUrl = routeUrlOf(bundle);
                Logger.d("=====RECEIVE", "routeUrl:" + pendingRouteUrl);

                // In the background nothing more happens here, and the system notification stays
                // in the tray.
                if (MiApplication.getInstance().isForeground()) {
                    // 应用在前台时清除系统通知，改为应用内弹框显示
                    JPushInterface.clearNotificationById(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                    // The banner needs both keys; a foreground notice missing either one is still
                    // cleared from the tray but never shown.
                    if (bundle.containsKey(titleKey) && bundle.containsKey(alertKey)) {
                        showNotificationDialog(bundle.getString(titleKey), bundle.getString(alertKey), pendingRouteUrl);
                    }
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 用户点击打开了通知
            pendingRouteUrl = bundle != null ? routeUrlOf(bundle) : null;
            Logger.d("=====OPENED", "routeUrl:" + pendingRouteUrl);
            // A non-empty route goes to the router; an empty or missing route, or a null bundle,
            // opens MainActivity instead.
            if (!TextUtils.isEmpty(pendingRouteUrl)) {
                openRouterUrl();
            } else {
                routeIntent = new Intent(this.context, MainActivity.class);
                // NEW_TASK is needed because a receiver's context is not an Activity, and Android
                // refuses to start an activity from such a context without it.
                routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(routeIntent);
            }
        } else {
            Logger.d("PushNoticeReceiver", "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * The routerUrl of the notice's custom JSON extra, or null: each notice carries its own route.
     * Throws if the extra is not a JSON object.
     */
    private String routeUrlOf(Bundle bundle) {
        String extraString = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (TextUtils.isEmpty(extraString)) {
            return null;
        }
        JsonObject extraJson = new JsonParser().parse(extraString).getAsJsonObject();
        return extraJson.has(routerUrlKey) ? extraJson.get(routerUrlKey).getAsString() : null;
    }

    /**
     * Resolves pendingRouteUrl through Routers; a null result starts nothing. setFlags replaces
     * any flags the router put on the intent with NEW_TASK alone.
     */
    private void openRouterUrl() {
        routeIntent = Routers.resolve(context, Uri.parse(pendingRouteUrl));
        if (routeIntent != null) {
            routeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only routes ending in personCenter/growth also carry AppConstants.growthDataId under
            // IntentHelper's data-id extra name; a route ending in personCenter alone gets no
            // extra.
            if (pendingRouteUrl.endsWith("personCenter/growth")) {
                routeIntent.putExtra(IntentHelper.getDataIdName(), AppConstants.growthDataId);
            }
            context.startActivity(routeIntent);
        }
    }

    /**
     * 显示内置通知弹框
     * @param title 标题
     * @param text 通知内容
     * @param routerUrl 路由链接
     */
    private void showNotificationDialog(String title, String text, String routerUrl) {
        // 获取顶层显示组件
        final ViewGroup decorView = (ViewGroup) ActivityStack.instance.getTopActivity().getWindow().getDecorView();
        // 加载通知弹框布局
        LayoutInflater inflater = LayoutInflater.from(MiApplication.getContext());
        // Inflating with a null root drops the layout root's own params, which is why FrameLayout
        // params are set below before adding. Next, the background alpha is set to 255 * 3 / 4,
        // which integer arithmetic makes 191 of 255, about 75%.
        final View notificationView = inflater.inflate(R.layout.view_notification_dialog, null);

        // 设置内容
        notificationView.getBackground().setAlpha(255 * 3 / 4);
        ((TextView) notificationView.findViewById(android.support.v4.R.id.title)).setText(title);
        ((TextView) notificationView.findViewById(R.id.message)).setText(text);

        // 设置弹框出现和消失的动画
        LayoutTransition itemTransition = new LayoutTransition();
        // The entry animator runs for 1000 ms with no start delay, and the exit animator for 500
        // ms.
        itemTransition.setAnimator(LayoutTransition.APPEARING, createEnterAnimator());
        itemTransition.setDuration(LayoutTransition.APPEARING, 1000);
        itemTransition.setStartDelay(LayoutTransition.APPEARING, 0);
        itemTransition.setAnimator(LayoutTransition.DISAPPEARING, createExitAnimator());
        itemTransition.setDuration(LayoutTransition.DISAPPEARING, 500);
        // This replaces any earlier transition on the decor view, so these animators apply to
        // every later add and remove of its children, not only to this banner.
        decorView.setLayoutTransition(itemTransition);

        // 点击弹框时关闭并执行跳转
        if (!TextUtils.isEmpty(routerUrl)) {
            // Only a banner with a route reacts to taps on its body; a tap removes the banner and
            // routes through openRouterUrl.
            notificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decorView.removeView(notificationView);
                    openRouterUrl();
                }
            });
        }
        // 关闭按钮仅执行关闭操作
        notificationView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decorView.removeView(notificationView);
            }
        });

        // 添加布局参数
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A 12 dp margin (through DensityUtils.dp2px) on the left and right only, with full width
        // and content height, places the banner as a strip at the top of the decor view.
        int margin = DensityUtils.dp2px(12.0F);
        params.setMargins(margin, 0, margin, 0);
        notificationView.setLayoutParams(params);
        decorView.addView(notificationView);

        // 三秒后自动关闭
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3000 ms after the banner is shown. If a tap or the close button already
                // removed the banner, removeView finds no such child and does nothing.
                decorView.removeView(notificationView);
            }
        }, 3000);
    }

    /**
     * 创建自定义动画-对话框从右显示动画
     * @return Animator
     */
    private Animator createEnterAnimator() {
        // Played together by the layout transition: scale goes from 2 to 1, alpha from 0 to 1, and
        // translationX from 400 to 0, so the banner shrinks into place while sliding in from 400
        // px to the right. The targets are null because LayoutTransition sets each animated child
        // as the target.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(null, "ScaleX", 2, 1),
                ObjectAnimator.ofFloat(null, "ScaleY", 2, 1),
                ObjectAnimator.ofFloat(null, "Alpha", 0, 1),
                ObjectAnimator.ofFloat(null, "translationX", 400, 0)
        );
        return set;
    }

    /**
     * 创建自定义动画-对话框向右关闭
     * @return Animator
     */
    private Animator createExitAnimator() {
        // Mirror of the entry set: scale goes from 1 to 0 while the banner fades out and moves 400
        // px right, over the 500 ms set for DISAPPEARING.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(null, "ScaleX", 1, 0),
                ObjectAnimator.ofFloat(null, "ScaleY", 1, 0),
                ObjectAnimator.ofFloat(null, "Alpha", 1, 0),
                ObjectAnimator.ofFloat(null, "translationX", 0, 400)
        );
        return set;
    }
}
