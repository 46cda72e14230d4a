// Stand-in for the Qiyu customer-service SDK (com.qiyukf): q.
package com.qiyukf.unicorn.f.a.a.a;

import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

import java.util.List;

/**
 * Stand-in for the Qiyu SDK's robot options message: a title (HTML when c() is true) and options,
 * each a button (its label is sent back when tapped) or a text line.
 */
public class q implements MsgAttachment {
    private final String title;
    private final boolean richText;
    private final List<a> options;

    public q(String title, boolean richText, List<a> options) {
        this.title = title;
        this.richText = richText;
        this.options = options;
    }

    public boolean c() {
        return richText;
    }

    public String d() {
        return title;
    }

    public List<a> e() {
        return options;
    }

    public static class a {
        private final boolean button;
        private final String label;

        public a(boolean button, String label) {
            this.button = button;
            this.label = label;
        }

        public boolean a() {
            return button;
        }

        public String b() {
            return label;
        }
    }
}
