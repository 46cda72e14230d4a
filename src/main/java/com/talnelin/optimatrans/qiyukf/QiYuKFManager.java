/*
 * Static wrapper over the Unicorn customer-service SDK covering setup, user identity, logout,
 * opening the chat screen and unread-count listeners. setUserInfo reads the driver's name, login,
 * organisation and plate from ACache and passes them to the SDK as a JSON string.
 */
package com.talnelin.optimatrans.qiyukf;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.util.ACache;

/**
 * 七鱼客服：初始化、用户信息、退出、打开会话、未读数监听
 */
public class QiYuKFManager {

    public static void init(Context context) {
        Unicorn.init(context);
    }

    // 把当前司机的信息带给客服
    public static void setUserInfo(Context context) {
        ACache mCache = ACache.get(context);
        // The cached login name is used both as the SDK user id and as the mobile field; every
        // cached value here may be null.
        String mobile = mCache.getAsString(UniqueKey.APP_USER_NAME.toString());
        JSONObject data = new JSONObject();
        data.put("name", mCache.getAsString(UniqueKey.FULL_NAME.toString()));
        data.put("mobile", mobile);
        data.put("org_name", mCache.getAsString(UniqueKey.ORG_NAME.toString()));
        data.put("plate", mCache.getAsString(UniqueKey.PLATE.toString()));
        Unicorn.setUserInfo(mobile, data.toJSONString());
    }

    public static void logout() {
        Unicorn.logout();
    }

    // source：咨询来源，显示在会话顶部，可为null
    public static void openChatActivity(Context context, String source) {
        // The chat screen title is fixed, and source is passed on unchanged.
        Unicorn.openServiceActivity(context, "在线客服", source);
    }

    // add为true时添加，false时移除
    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        // Pass the same listener with false to remove a listener added earlier with true.
        Unicorn.addUnreadCountChangeListener(listener, add);
    }
}
