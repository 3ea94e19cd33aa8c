package com.fendabex.android.invest.app;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 应用内 Activity 栈：按创建顺序记录尚未销毁的 Activity，栈顶是最后创建的那个。
 * 由 Application 的生命周期回调在 Activity 创建时 add、销毁时 remove。
 */
public class ActivityStack {

    public static final ActivityStack instance = new ActivityStack();

    private final LinkedList<Activity> activities = new LinkedList<>();

    private ActivityStack() {
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 栈顶的 Activity；栈为空时为 null
     */
    public Activity getTopActivity() {
        return activities.peekLast();
    }

    /**
     * 栈顶之下的那个 Activity；不足两个时为 null
     */
    public Activity getPreviousActivity() {
        return activities.size() < 2 ? null : activities.get(activities.size() - 2);
    }
}
