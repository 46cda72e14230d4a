// Stand-in for the Qiyu customer-service SDK (com.qiyukf): d_2.
package com.qiyukf.unicorn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Qiyu SDK's internal state, one per application: the UI customization, the
 * user, the messages of the customer-service session, the unread count and its listeners.
 * There is no server: the service's messages come in through Unicorn.receiveMessage.
 */
public class d_2 {
    public static final String SESSION_ID = "kefu";
    private static d_2 instance;

    public UICustomization uiCustomization = new UICustomization();
    public final List<IMMessage> messages = new ArrayList<>();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UnreadCountChangeListener> listeners = new ArrayList<>();
    private int unreadCount;
    // 客服看到的用户：id 和资料(JSON)
    public String userId;
    public String userData;
    // 打开着的会话界面
    private Runnable chatObserver;

    private d_2(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new d_2(context.getApplicationContext());
        }
    }

    public static d_2 e() {
        return instance;
    }

    // 发出消息
    public void c(IMMessage message) {
        messages.add(message);
        changed();
    }

    // 客服发来的消息，会话界面没打开时计为未读
    public void receive(IMMessage message) {
        messages.add(message);
        if (chatObserver == null) {
            setUnreadCount(unreadCount + 1);
        }
        changed();
    }

    // 会话界面打开时读完全部消息
    public void setChatObserver(Runnable observer) {
        chatObserver = observer;
        if (observer != null) {
            setUnreadCount(0);
        }
    }

    public void setUser(String userId, String userData) {
        this.userId = userId;
        this.userData = userData;
    }

    public void logout() {
        setUser(null, null);
        messages.clear();
        setUnreadCount(0);
        changed();
    }

    public void addListener(final UnreadCountChangeListener listener, boolean add) {
        if (!add) {
            listeners.remove(listener);
            return;
        }
        listeners.add(listener);
        final int count = unreadCount;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onUnreadCountChange(count);
                }
            }
        });
    }

    private void setUnreadCount(final int count) {
        if (count == unreadCount) {
            return;
        }
        unreadCount = count;
        for (final UnreadCountChangeListener listener : new ArrayList<>(listeners)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnreadCountChange(count);
                }
            });
        }
    }

    private void changed() {
        if (chatObserver != null) {
            chatObserver.run();
        }
    }
}
