/*
 * Builds a centered dialog from an inflated layout. The Builder collects context, style, pixel
 * size and cancel flags, its view-based setters act directly on the inflated layout, and build
 * passes everything to the private constructor, which applies it to the window. view(int) must be
 * called before any setter that looks up a child view, and each looked-up id must exist in that
 * layout.
 */
package com.talnelin.optimatrans.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnelin.optimatrans.R;

/**
 * 自定义布局的对话框，用Builder设置布局、宽高、样式和按钮点击
 */
public class CustomDialog extends Dialog {
    private View rootView;

    private CustomDialog(Builder builder) {
        // resStyle is 0 when style() was never called, which makes Dialog use the context's
        // default dialog theme.
        super(builder.context, builder.resStyle);
        rootView = builder.view;
        setContentView(rootView);
        setCanceledOnTouchOutside(builder.cancelTouchout);
        setCancelable(builder.cancelable);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // WRAP_CONTENT unless a size setter ran; these values overwrite the window params, so they
        // alone decide the dialog size.
        params.width = builder.width;
        params.height = builder.height;
        window.setAttributes(params);
    }

    /**
     * 对话框的内容布局
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 同一个Builder可以反复使用：每次view()都重新加载布局，之后的设置作用在新布局上
     */
    public static class Builder {
        private Context context;
        private View view;
        private int resStyle;
        /**
         * Pixel values or WRAP_CONTENT; the dp setters convert with Utils.dip2px, and the
         * dimension setters use getDimensionPixelOffset, which truncates to whole pixels.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean cancelTouchout = true;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder view(int resView) {
            // Inflated with a null parent, so the layout root's own layout params are ignored and
            // only width and height size the window.
            view = LayoutInflater.from(context).inflate(resView, null);
            return this;
        }

        public Builder heightdp(int dp) {
            height = Utils.dip2px(context, dp);
            return this;
        }

        public Builder widthdp(int dp) {
            width = Utils.dip2px(context, dp);
            return this;
        }

        public Builder heightDimenRes(int dimenRes) {
            height = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        public Builder widthDimenRes(int dimenRes) {
            width = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        public Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }

        // 点击对话框外是否关闭
        public Builder cancelTouchout(boolean val) {
            cancelTouchout = val;
            return this;
        }

        // 返回键是否关闭
        public Builder cancelable(boolean val) {
            cancelable = val;
            return this;
        }

        public Builder addViewOnclick(int viewRes, View.OnClickListener listener) {
            // Looks up the id in the current view; an id missing from the layout throws
            // NullPointerException here.
            view.findViewById(viewRes).setOnClickListener(listener);
            return this;
        }

        public Builder addCloseOnclick(int viewRes, View.OnClickListener listener) {
            // Same as addViewOnclick; nothing dismisses the dialog unless the listener does.
            return addViewOnclick(viewRes, listener);
        }

        public Builder showClose(boolean show) {
            // Uses the fixed iv_close id, so the layout must contain it; the other show helpers
            // likewise need their own ids.
            return show(R.id.iv_close, show);
        }

        public Builder titleAndContent(String title, String content) {
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.content)).setText(content);
            return this;
        }

        // 缺少的权限列表
        public Builder showDescList(boolean show) {
            return show(R.id.ll_desc_list, show);
        }

        public Builder showCamera(boolean show) {
            return show(R.id.tv_camera, show);
        }

        public Builder showLoc(boolean show) {
            return show(R.id.tv_loc, show);
        }

        public Builder showFile(boolean show) {
            return show(R.id.tv_file, show);
        }

        // 打开GPS的两条操作提示
        public Builder setTips(String tip1, String tip2) {
            ((TextView) view.findViewById(R.id.tv_tip1)).setText(tip1);
            ((TextView) view.findViewById(R.id.tv_tip2)).setText(tip2);
            return this;
        }

        private Builder show(int viewRes, boolean show) {
            // GONE, not INVISIBLE, so hidden rows take no space.
            view.findViewById(viewRes).setVisibility(show ? View.VISIBLE : View.GONE);
            return this;
        }

        public CustomDialog build() {
            // A View can have only one parent, so call view() again before building another dialog
            // from the same Builder.
            return new CustomDialog(this);
        }
    }
}
