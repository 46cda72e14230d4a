/*
 * Renders a single-choice message bubble: a title above one row for each option in the message's
 * attachment. inflateContentView looks up the container and the title, and attaches a touch helper
 * to the title. On every bind, a() rebuilds the option rows from the attachment. An option whose
 * a() is true becomes a styled button that sends the option's text back into the same session as a
 * new text message; any other option becomes a plain text row.
 */
package com.qiyukf.unicorn.ui.d.a;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.d_2;

/**
 * 文件描述：单选按钮数据显示
 */
public class w extends e {
    /**
     * Cleared and refilled on every bind. It is passed as the inflate root so that the children
     * get LinearLayout params.
     */
    private LinearLayout optionContainer;
    private TextView title;
    /**
     * Created in inflateContentView and set as the title's touch listener. a() also hands it
     * radio.c(), behind a null check.
     */
    private com.qiyukf.nim.uikit.session.helper.a titleTouchHelper;

    // 每个选项按类型创建按钮或文本
    @Override
    protected final void a() {
        // Clearing first stops a reused view from keeping the rows of an earlier message.
        this.optionContainer.removeAllViews();
        final com.qiyukf.unicorn.f.a.a.a.q radio = (com.qiyukf.unicorn.f.a.a.a.q) this.message.getAttachment();
        // The rich-image max-width dimension caps the width of the title content rendered below.
        int width = (int)this.title.getResources().getDimension(R.dimen.ysf_bubble_content_rich_image_max_width);
        com.qiyukf.unicorn.j.e.a(this.title, radio.d(), width, this.message.getSessionId(), radio.c());
        com.qiyukf.nim.uikit.session.helper.a helper = this.titleTouchHelper;
        if (helper != null) {
            helper.a(radio.c());
        }

        for(int index = 0; index < radio.e().size(); ++index) {
            final com.qiyukf.unicorn.f.a.a.a.q.a option = (com.qiyukf.unicorn.f.a.a.a.q.a) radio.e().get(index);
            TextView textView;
            if (option.a()) {
                // Inflating with the container as root but not attached gives the view
                // LinearLayout.LayoutParams, which the cast further down depends on.
                textView = (TextView)LayoutInflater.from(this.context).inflate(R.layout.ysf_message_item_bot_button, this.optionContainer, false);
                UICustomization ui = d_2.e().uiCustomization;
                // A customization value of 0 counts as unset, so the bundled blue color and
                // selector background are used in that case.
                if (ui != null && ui.robotBtnTextColor != 0) {
                    textView.setTextColor(ui.robotBtnTextColor);
                } else {
                    textView.setTextColor(this.context.getResources().getColor(R.color.ysf_blue_5092e1));
                }

                if (ui != null && ui.robotBtnBack != 0) {
                    textView.setBackgroundResource(ui.robotBtnBack);
                } else {
                    textView.setBackgroundResource(R.drawable.ysf_btn_white_blue_bg_selector);
                }

                textView.setText(option.b());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The new message goes to this message's session and session type, carries
                        // the option's text, and is marked success before it is passed to the
                        // adapter's e().c(...).
                        IMMessage textMessage = MessageBuilder.createTextMessage(w.this.message.getSessionId(), w.this.message.getSessionType(), option.b());
                        textMessage.setStatus(MsgStatusEnum.success);
                        w.this.getAdapter().e().c(textMessage);
                    }
                });
            } else {
                textView = (TextView)LayoutInflater.from(this.context).inflate(R.layout.ysf_message_item_bot_text, this.optionContainer, false);
                textView.setText(option.b());
            }

            // Every row, clickable or not, gets the same top margin, computed by the helper from
            // 15.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
            layoutParams.topMargin = com.qiyukf.basesdk.c.d.d.a(15.0F);
            this.optionContainer.addView(textView, layoutParams);
        }

    }

    @Override
    protected int getContentResId() {
        return R.layout.ysf_msg_item_radio_btn;
    }

    @Override
    protected void inflateContentView() {
        this.optionContainer = (LinearLayout)this.findViewById(R.id.ysf_message_radio_btn_container);
        this.title = (TextView)this.findViewById(R.id.ysf_tv_radio_btn_title);
        this.titleTouchHelper = com.qiyukf.nim.uikit.session.helper.a.a();
        this.title.setOnTouchListener(this.titleTouchHelper);
    }
}
