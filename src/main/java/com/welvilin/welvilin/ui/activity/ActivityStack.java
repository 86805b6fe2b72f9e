/*
 * A process-wide list of live activities behind a lazily created singleton. finishActivity removes
 * one activity and finishes it if needed. finishAllActivity finishes every listed activity and
 * empties the list. startLoginWithClear launches LoginActivity first, then clears the rest.
 */
package com.welvilin.welvilin.ui.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的Activity栈：BaseActivity 创建时入栈、销毁时出栈，用于一次关闭所有页面。
 */
public class ActivityStack {

    private static ActivityStack instance;

    /**
     * A plain list; the same activity added twice appears twice, and remove drops only the first
     * occurrence.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getActivityManager() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 出栈，尚未结束时结束它（BaseActivity.onDestroy 里调用时已在结束中）。
     */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束栈中所有Activity。
     */
    public static void finishAllActivity() {
        List<Activity> list = getActivityManager().activities;
        // Loops over a copy so the list can change while the loop runs; already-finishing
        // activities are skipped.
        for (Activity activity : new ArrayList<Activity>(list)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // After clearing, later finishActivity calls find nothing to remove, and their own
        // isFinishing check prevents a second finish.
        list.clear();
    }

    /**
     * 打开登录页并结束其他所有页面（退出登录）。
     */
    public static void startLoginWithClear(Activity activity) {
        // LoginActivity is requested before the finish calls. The calling activity is itself
        // finished if it is in the list.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        finishAllActivity();
    }
}
