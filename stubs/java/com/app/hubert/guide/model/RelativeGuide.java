// Stand-in for NewbieGuide (com.app.hubert.guide): a hint layout placed beside a highlighted view.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RelativeGuide {
    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
    }

    private final int layout;
    private final int gravity;
    private final int padding;

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    public View inflate(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    // 按 gravity 把引导布局放在高亮区域的上下左右
    public void layoutGuide(View guide, RectF anchor, ViewGroup parent) {
        MarginInfo marginInfo = new MarginInfo();
        int w = guide.getMeasuredWidth(), h = guide.getMeasuredHeight();
        marginInfo.leftMargin = (int) anchor.left;
        marginInfo.topMargin = (int) anchor.top;
        switch (gravity) {
            case Gravity.TOP:
                marginInfo.topMargin = (int) anchor.top - padding - h;
                break;
            case Gravity.BOTTOM:
                marginInfo.topMargin = (int) anchor.bottom + padding;
                break;
            case Gravity.LEFT:
                marginInfo.leftMargin = (int) anchor.left - padding - w;
                break;
            case Gravity.RIGHT:
                marginInfo.leftMargin = (int) anchor.right + padding;
                break;
        }
        offsetMargin(marginInfo, parent, guide);
        guide.layout(marginInfo.leftMargin, marginInfo.topMargin, marginInfo.leftMargin + w, marginInfo.topMargin + h);
    }

    protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
    }
}
