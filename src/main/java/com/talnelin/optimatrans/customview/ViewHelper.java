/*
 * Runs an ExpandAnimation on a LinearLayout. When the animation ends, it sets the layout's
 * visibility from the same flag: GONE when bHide is true, VISIBLE otherwise.
 */
package com.talnelin.optimatrans.customview;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public class ViewHelper {
    public static void showOpLayout(final LinearLayout layout, final boolean bHide) {
        ExpandAnimation rotateAnimation = new ExpandAnimation(layout, 200, !bHide);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only here, so a layout being hidden stays visible while the
                // animation plays; ExpandAnimation itself receives the inverted flag.
                if (bHide) {
                    layout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout.startAnimation(rotateAnimation);
    }
}
