// Stand-in for the Qiyu customer-service SDK (com.qiyukf): e.
package com.qiyukf.unicorn.ui.d.a;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.ui.MessageAdapter;

/**
 * Stand-in for the Qiyu SDK's message view holder: one row of the chat list holding the
 * subclass's content layout (on the right for the user's messages, on the left for the
 * service's), filled by a() for each message bound to it.
 */
public abstract class e {
    protected IMMessage message;
    protected Context context;
    private MessageAdapter adapter;
    private View content;

    public View create(MessageAdapter adapter, ViewGroup parent) {
        this.adapter = adapter;
        context = parent.getContext();
        FrameLayout row = new FrameLayout(context);
        content = LayoutInflater.from(context).inflate(getContentResId(), row, false);
        row.addView(content);
        row.setTag(this);
        inflateContentView();
        return row;
    }

    public void bind(IMMessage message) {
        this.message = message;
        ((FrameLayout.LayoutParams) content.getLayoutParams()).gravity = message.isOut() ? Gravity.END : Gravity.START;
        content.setBackgroundResource(message.isOut() ? R.drawable.ysf_message_bubble_out : R.drawable.ysf_message_bubble_in);
        a();
    }

    public View findViewById(int id) {
        return content.findViewById(id);
    }

    public MessageAdapter getAdapter() {
        return adapter;
    }

    // 显示消息
    protected abstract void a();

    protected abstract int getContentResId();

    protected abstract void inflateContentView();
}
