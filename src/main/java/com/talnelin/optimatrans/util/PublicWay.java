/*
 * A static, shared list of activities; callers add and remove entries themselves.
 */
package com.talnelin.optimatrans.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出登录时需要一并关闭的界面
 */
public class PublicWay {
    public static List<Activity> activityList = new ArrayList<Activity>();
}
