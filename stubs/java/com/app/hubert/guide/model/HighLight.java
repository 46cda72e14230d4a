// Stand-in for NewbieGuide (com.app.hubert.guide): a view left clear on a guide page.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    public enum Shape {
        RECTANGLE
    }

    private final View view;
    private final int round;
    private final RelativeGuide relativeGuide;

    HighLight(View view, int round, RelativeGuide relativeGuide) {
        this.view = view;
        this.round = round;
        this.relativeGuide = relativeGuide;
    }

    public int getRound() {
        return round;
    }

    public RelativeGuide getRelativeGuide() {
        return relativeGuide;
    }

    // 高亮区域在 target 中的位置
    public RectF getRectF(View target) {
        int[] loc = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(loc);
        target.getLocationInWindow(origin);
        float left = loc[0] - origin[0], top = loc[1] - origin[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
