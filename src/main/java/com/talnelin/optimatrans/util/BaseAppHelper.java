/*
 * Keeps a static stack of activities that callers push and remove themselves from, so getActivity
 * can return the most recently pushed one without a Context.
 */
package com.talnelin.optimatrans.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理，栈顶为当前界面
 */
public class BaseAppHelper {
    private static BaseAppHelper instance;
    private static final Stack<Activity> activityStack = new Stack<>();

    private BaseAppHelper() {
    }

    public static synchronized BaseAppHelper Instance() {
        if (instance == null) {
            instance = new BaseAppHelper();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        // remove, not pop: takes the given activity out wherever it sits, so screens finishing out
        // of order keep the stack accurate.
        activityStack.remove(activity);
    }

    /**
     * 当前界面，没有时返回null
     */
    public static Activity getActivity() {
        // Static, unlike push and pop, so it works without Instance().
        return activityStack.isEmpty() ? null : activityStack.peek();
    }
}
