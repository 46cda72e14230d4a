// Stand-in for the Qiyu customer-service SDK (com.qiyukf): MessageAdapter.
package com.qiyukf.unicorn.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.d_2;
import com.qiyukf.unicorn.ui.d.a.e;
import com.qiyukf.unicorn.ui.d.a.w;
import com.qiyukf.unicorn.ui.d.a.x;
import com.qiyukf.unicorn.ui.d.a.y;

import java.util.List;

/**
 * Stand-in for the Qiyu SDK's chat list adapter: a row per message, made by the holder for its
 * content (options: w, refund: x, text: y).
 */
public class MessageAdapter extends BaseAdapter {
    private final List<IMMessage> messages;

    public MessageAdapter(List<IMMessage> messages) {
        this.messages = messages;
    }

    // 会话：c(IMMessage) 发出消息
    public d_2 e() {
        return d_2.e();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        MsgAttachment attachment = messages.get(position).getAttachment();
        if (attachment instanceof com.qiyukf.unicorn.f.a.a.a.q) {
            return 0;
        }
        return attachment instanceof com.qiyukf.unicorn.f.a.a.a.r ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            int type = getItemViewType(position);
            e holder = type == 0 ? new w() : type == 1 ? new x() : new y();
            convertView = holder.create(this, parent);
        }
        ((e) convertView.getTag()).bind(messages.get(position));
        return convertView;
    }
}
