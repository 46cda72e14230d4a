/*
 * Shows the number passed in the cq_number extra as a one-dimensional barcode with a spaced-out
 * text line below it, in landscape, full screen and at full brightness. Tapping the dialog root
 * closes the screen.
 */
package com.talnelin.optimatrans.ui.v04;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.QRCodeUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 全屏显示车签号条形码，点击关闭
 */
@ContentView(R.layout.fullscreen_dialog)
public class FullScreenBarView extends BaseActivity {
    @ViewInject(R.id.iv_bar)
    private ImageView iv_bar;
    @ViewInject(R.id.tv_bar)
    private TextView tv_bar;

    @Override
    protected void initPages() {
        // 同showFullScreenBar：横屏、全屏、最高亮度，条形码尽量大
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1.0f is the maximum brightness override, and it applies only to this window while it is
        // shown.
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
        String cq_number = getIntent().getStringExtra("cq_number");
        try {
            // An encoding failure is only logged; the image stays empty while the text below is
            // still set.
            iv_bar.setImageBitmap(QRCodeUtils.createOneDCode(cq_number));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Adds a space after every character, e.g. 12345678 becomes "1 2 3 4 5 6 7 8 " with a
        // trailing space.
        tv_bar.setText(cq_number.replaceAll("(.)", "$1 "));
    }

    @Event(R.id.rl_dialog)
    private void onClick(View v) {
        finish();
    }
}
