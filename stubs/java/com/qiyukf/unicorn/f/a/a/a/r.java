// Stand-in for the Qiyu SDK's refund message: a label, the refund state and its item lines.
package com.qiyukf.unicorn.f.a.a.a;

import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

import java.util.List;

public class r implements MsgAttachment {
    private final String label;
    private final a state;
    private final List<String> items;

    public r(String label, a state, List<String> items) {
        this.label = label;
        this.state = state;
        this.items = items;
    }

    public String c() {
        return label;
    }

    public a d() {
        return state;
    }

    public List<String> e() {
        return items;
    }

    // 状态：key（如 "success"）和显示的文字
    public static class a {
        private final String key;
        private final String text;

        public a(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String a() {
            return key;
        }

        public String b() {
            return text;
        }
    }
}
