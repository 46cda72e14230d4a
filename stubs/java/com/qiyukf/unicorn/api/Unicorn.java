// Stand-in for the Qiyu customer-service SDK (com.qiyukf): Unicorn.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.d_2;
import com.qiyukf.unicorn.ui.ServiceActivity;

/**
 * Stand-in for the Qiyu customer-service SDK's entry point. There is no service behind it: the
 * user's messages stay in the session, and a message from the service is handed in through
 * receiveMessage (it counts as unread while the chat screen is not open).
 */
public class Unicorn {
    public static void init(Context context) {
        d_2.init(context);
    }

    public static void setUserInfo(String userId, String data) {
        d_2.e().setUser(userId, data);
    }

    // 退出：清掉用户和会话
    public static void logout() {
        d_2.e().logout();
    }

    // source：从哪里进入客服（可为null）
    public static void openServiceActivity(Context context, String title, String source) {
        Intent intent = new Intent(context, ServiceActivity.class)
                .putExtra(ServiceActivity.EXTRA_TITLE, title)
                .putExtra(ServiceActivity.EXTRA_SOURCE, source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        d_2.e().addListener(listener, add);
    }

    // 客服发来一条消息
    public static void receiveMessage(MsgAttachment attachment) {
        IMMessage message = new IMMessage(d_2.SESSION_ID, SessionTypeEnum.P2P, attachment, false);
        message.setStatus(MsgStatusEnum.success);
        d_2.e().receive(message);
    }
}
