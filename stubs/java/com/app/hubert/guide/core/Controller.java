// Stand-in for NewbieGuide (com.app.hubert.guide): shows the pages over the activity's decor view, one after another.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Controller {
    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final List<GuidePage> pages;
    private int index;
    private GuideLayout current;

    Controller(Activity activity, String label, boolean alwaysShow, List<GuidePage> pages) {
        this.activity = activity;
        this.label = label;
        this.alwaysShow = alwaysShow;
        this.pages = pages;
    }

    void show() {
        // 每个 label 只显示一次，除非 alwaysShow
        SharedPreferences sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        // The stub saves a single true flag per label, so each label shows once unless alwaysShow
        // is set; NewbieGuide instead stores a count per label and lets a guide show a set number
        // of times.
        if (pages.isEmpty() || (!alwaysShow && sp.getBoolean(label, false))) {
            return;
        }
        sp.edit().putBoolean(label, true).apply();
        showPage(0);
    }

    public void remove() {
        if (current == null) {
            return;
        }
        // This stub removes the view right after starting the exit animation, so the animation is
        // not seen; the library removes the view only when that animation ends.
        Animation exit = pages.get(index).getExitAnimation();
        if (exit != null) {
            current.startAnimation(exit);
        }
        ((ViewGroup) current.getParent()).removeView(current);
        current = null;
    }

    private void showNext() {
        remove();
        if (index + 1 < pages.size()) {
            showPage(index + 1);
        }
    }

    private void showPage(int i) {
        index = i;
        GuidePage page = pages.get(i);
        current = new GuideLayout(activity, page);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(current,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (page.getEnterAnimation() != null) {
            current.startAnimation(page.getEnterAnimation());
        }
    }

    private class GuideLayout extends FrameLayout {
        private final GuidePage page;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Map<View, HighLight> relativeViews = new HashMap<>();
        private final View.OnClickListener next = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        };

        GuideLayout(Context context, GuidePage page) {
            super(context);
            this.page = page;
            setWillNotDraw(false);
            clearPaint.setColor(Color.WHITE);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (page.isEverywhereCancelable()) {
                setOnClickListener(next);
            } else {
                setClickable(true);
            }
            for (HighLight highLight : page.getHighLights()) {
                if (highLight.getRelativeGuide() != null) {
                    View guide = highLight.getRelativeGuide().inflate(this);
                    addView(guide);
                    relativeViews.put(guide, highLight);
                }
            }
            if (page.getLayoutResId() != 0) {
                View view = LayoutInflater.from(context).inflate(page.getLayoutResId(), this, false);
                addView(view);
                for (int id : page.getClickToDismissIds()) {
                    view.findViewById(id).setOnClickListener(next);
                }
                if (page.getOnLayoutInflatedListener() != null) {
                    page.getOnLayoutInflatedListener().onLayoutInflated(view, Controller.this);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            for (Map.Entry<View, HighLight> e : relativeViews.entrySet()) {
                e.getValue().getRelativeGuide().layoutGuide(e.getKey(), e.getValue().getRectF(this), this);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(page.getBackgroundColor());
            for (HighLight highLight : page.getHighLights()) {
                RectF rect = highLight.getRectF(this);
                canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), clearPaint);
            }
            canvas.restoreToCount(saved);
        }
    }
}
