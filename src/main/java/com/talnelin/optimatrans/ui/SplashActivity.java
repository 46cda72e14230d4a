/*
 * Shows a full-screen splash for three seconds, then opens the next screen and closes itself.
 * Which screen it opens depends on two cached values: a stored token leads to the main screen, a
 * missing first-login marker leads to the exceptions screen, and otherwise it goes to login. A
 * launcher relaunch into an existing task ends the splash before any routing happens.
 */
package com.talnelin.optimatrans.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v05.ExceptionsActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 开场画面
 */

@ContentView(R.layout.splash_activity)
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarColor(true);
    }

    @Override
    protected void initPages() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This must run before the delayed task is posted, so a splash it finishes is caught by
        // the isFinishing check and never starts another screen.
        hackRestartProblem();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {//已返回或重复启动时已结束
                    return;
                }
                // The token check comes first, so a cached token wins even when the first-login
                // marker is missing.
                if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.TOKEN.toString()))) {
                    HttpConstant.getInstance().setMODE(HttpConstant.getInstance().getMODE());
                    startActivity(new Intent(mContext, MainActivity.class));
                } else if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.FIRST_LOGIN.toString()))) {
                    startActivity(new Intent(mContext, ExceptionsActivity.class));
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                // Finishing after the start call keeps the splash out of the back stack.
                finish();
            }
        }, 3000);
        // The event is logged at once, even if the relaunch check has already finished the
        // activity.
        MobclickAgent.onEvent(mContext, "enter_app");
    }

    /**
     * 非任务栈根且由桌面图标启动时直接结束，避免重复初始化
     */
    private void hackRestartProblem() {
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Only a launcher MAIN intent triggers the early finish; other intents reaching a
            // non-root splash still route normally.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
    }

    @Override
    public String getName() {
        return "SplashActivity";
    }
}
