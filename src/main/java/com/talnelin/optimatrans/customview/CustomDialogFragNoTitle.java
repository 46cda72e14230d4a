/*
 * Message dialog built as a DialogFragment. A Builder collects texts, color strings and two
 * visibility flags, and create copies them into a new fragment. onCreateView inflates the layout,
 * lets xUtils bind the annotated views and the click handler, then applies the copied values. Both
 * buttons route through one handler, which reports to the listener set with setListener: true for
 * confirm, false for cancel. Only cancel closes the dialog itself; after confirm, the listener
 * decides whether to dismiss.
 */
package com.talnelin.optimatrans.customview;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talnelin.optimatrans.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 自定义弹框 无标题抬头
 */

public class CustomDialogFragNoTitle extends DialogFragment {
    private OnDiaClickListener onDiaClickListener;
    @ViewInject(R.id.tv_dialog_title)
    TextView tv_dialog_title;
    @ViewInject(R.id.tv_dialog_msg)
    TextView tv_dialog_msg;
    @ViewInject(R.id.tv_dialog_cancle)
    TextView tv_dialog_cancle;
    @ViewInject(R.id.tv_dialog_ok)
    TextView tv_dialog_ok;
    @ViewInject(R.id.tv_line)
    TextView tv_line;

    private CharSequence title, msg, cancle, sure;
    private String titleColor, msgColor, cancleColor, sureColor;
    private boolean hasTitle, hasCancle;

    /**
     * This no-argument constructor leaves every text null and both flags false. A fragment made
     * this way shows neither title nor cancel button, and it falls back to the placeholder message
     * and confirm text.
     */
    public CustomDialogFragNoTitle() {

    }

    /**
     * Copies the builder's fields once, so later setter calls on the builder do not reach a
     * fragment already created.
     */
    public CustomDialogFragNoTitle(Builder builder) {
        this.title = builder.title;
        this.titleColor = builder.titleColor;
        this.hasTitle = builder.hasTitle;
        this.msg = builder.msg;
        this.msgColor = builder.msgColor;
        this.cancle = builder.cancle;
        this.cancleColor = builder.cancleColor;
        this.hasCancle = builder.hasCancle;
        this.sure = builder.sure;
        this.sureColor = builder.sureColor;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //去除title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置背景层透明
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.dialog_normal_notitle, container);
        // Injection fills the annotated view fields and registers onClick. initView reads those
        // fields, so it has to run after this call.
        try {
            x.view().inject(this, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        return view;
    }

    private void initView() {
        // An enabled title with empty or null text shows a blank title rather than being hidden.
        if (!hasTitle) {//不显示标题
            tv_dialog_title.setVisibility(View.GONE);
        } else {
            tv_dialog_title.setVisibility(View.VISIBLE);
            tv_dialog_title.setText(TextUtils.isEmpty(title) ? "" : title);
        }

        // The divider line is hidden and shown together with the cancel button.
        if (!hasCancle) {//不显示取消按钮
            tv_dialog_cancle.setVisibility(View.GONE);
            tv_line.setVisibility(View.GONE);
        } else {
            tv_dialog_cancle.setVisibility(View.VISIBLE);
            tv_dialog_cancle.setText(TextUtils.isEmpty(cancle) ? "按钮1" : cancle);
            tv_line.setVisibility(View.VISIBLE);
        }

        // Empty or null message and confirm texts fall back to fixed placeholder strings. For
        // example, a Builder given only setMsg shows placeholder labels on both buttons, because
        // cancel is enabled by default.
        tv_dialog_msg.setText(TextUtils.isEmpty(msg) ? "内容描述，描述内容可以根据需要自定义或删除" : msg);
        tv_dialog_ok.setText(TextUtils.isEmpty(sure) ? "按钮2" : sure);
    }

    /**
     * xUtils binds this private method to both button ids during the inject call in onCreateView.
     */
    @Event({R.id.tv_dialog_cancle, R.id.tv_dialog_ok})
    private void onClick(View view) {
        switch (view.getId()) {
            // Confirm does not dismiss; the listener receives the fragment and true so it can
            // close the dialog itself.
            case R.id.tv_dialog_ok:
                if (onDiaClickListener != null)
                    onDiaClickListener.setClick(this, true);
                break;
            case R.id.tv_dialog_cancle:
                if (onDiaClickListener != null)
                    onDiaClickListener.setClick(this, false);
                // Cancel notifies the listener with false, then closes the dialog even when no
                // listener is set.
                dismiss();//点击取消 dialog消失
                break;
        }
    }


    /**
     * Optional. Without a listener, confirm does nothing, and cancel only closes the dialog.
     */
    public void setListener(OnDiaClickListener onDiaClickListener) {
        this.onDiaClickListener = onDiaClickListener;
    }


    /**
     * By default both the title and the cancel button are shown. Every setter returns the builder,
     * so calls can be chained before create.
     */
    public static class Builder {
        private CharSequence title, msg, cancle, sure;
        private String titleColor, msgColor, cancleColor, sureColor;
        private boolean hasTitle = true, hasCancle = true;


        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(String titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setMsg(CharSequence msg) {
            this.msg = msg;
            return this;
        }

        public Builder setMsgColor(String msgColor) {
            this.msgColor = msgColor;
            return this;
        }

        public Builder setCancle(CharSequence cancle) {
            this.cancle = cancle;
            return this;
        }

        public Builder setCancleColor(String cancleColor) {
            this.cancleColor = cancleColor;
            return this;
        }

        public Builder setSure(CharSequence sure) {
            this.sure = sure;
            return this;
        }

        public Builder setSureColor(String sureColor) {
            this.sureColor = sureColor;
            return this;
        }

        public Builder setHasTitle(boolean hasTitle) {
            this.hasTitle = hasTitle;
            return this;
        }

        public Builder setHasCancle(boolean hasCancle) {
            this.hasCancle = hasCancle;
            return this;
        }

        /**
         * Each call returns a new fragment built from the builder's current values.
         */
        public CustomDialogFragNoTitle create() {
            return new CustomDialogFragNoTitle(this);
        }

    }

}
