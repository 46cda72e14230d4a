/*
 * Stores the FIRST_LOGIN marker in the cache, opens the login screen and closes itself without
 * showing content.
 */
package com.talnelin.optimatrans.ui.v05;

import android.content.Intent;

import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.common.BaseActivity;

/**
 * 装机后第一次启动(从未登录)：记下FIRST_LOGIN，以后直接进登录页
 */
public class ExceptionsActivity extends BaseActivity {

    @Override
    protected void initPages() {
        mCache.put(UniqueKey.FIRST_LOGIN.toString(), UniqueKey.FIRST_LOGIN.toString());
        startActivity(new Intent(mContext, LoginActivity.class));
        // Finishing removes this screen, so Back from login does not return here.
        finish();
    }
}
