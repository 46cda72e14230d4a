/*
 * Binds a refund-status message card. inflateContentView looks up the label, the state icon, the
 * state text and an item container. On each bind, a() fills them from the attachment and rebuilds
 * one grey text row for each string in its item list.
 */
package com.qiyukf.unicorn.ui.d.a;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.R;

import java.util.Iterator;

public class x extends e {
    private TextView label;
    private ImageView stateIcon;
    private TextView state;
    private LinearLayout itemContainer;

    // 退款状态
    @Override
    protected final void a() {
        com.qiyukf.unicorn.f.a.a.a.r refound = (com.qiyukf.unicorn.f.a.a.a.r) this.message.getAttachment();
        this.label.setText(refound.c());
        this.state.setText(refound.d().b());
        // TextUtils.equals accepts null, so a missing state code simply leaves the icon
        // unselected; only the exact code "success" selects it.
        boolean success = TextUtils.equals(refound.d().a(), "success");
        this.stateIcon.setSelected(success);
        // Cleared before the loop so that a recycled view shows only this message's items.
        this.itemContainer.removeAllViews();
        Iterator it = refound.e().iterator();

        while(it.hasNext()) {
            String itemContent = (String)it.next();
            // Inflated against the container without attaching it, so the
            // LinearLayout.LayoutParams cast further down holds.
            TextView textView = (TextView)LayoutInflater.from(this.context).inflate(R.layout.ysf_message_item_bot_text, this.itemContainer, false);
            textView.setTextSize(14.0F);
            textView.setTextColor(ContextCompat.getColor(this.context, R.color.ysf_grey_666666));
            textView.setText(itemContent);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
            layoutParams.topMargin = com.qiyukf.basesdk.c.d.d.a(10.0F);
            this.itemContainer.addView(textView, layoutParams);
        }

    }

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_refund;
    }

    @Override
    protected void inflateContentView() {
        this.label = (TextView)this.findViewById(R.id.ysf_tv_refund_label);
        this.stateIcon = (ImageView)this.findViewById(R.id.ysf_iv_refund_state_icon);
        this.state = (TextView)this.findViewById(R.id.ysf_tv_refund_state);
        this.itemContainer = (LinearLayout)this.findViewById(R.id.ysf_ll_refund_item_container);
    }
}
