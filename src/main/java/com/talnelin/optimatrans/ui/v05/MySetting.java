/*
 * Hosts the FragMine fragment in setting_container as the whole content of the settings screen.
 */
package com.talnelin.optimatrans.ui.v05;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v120.FragMine;

import org.xutils.view.annotation.ContentView;

/**
 * 设置：内容就是"我的"页(FragMine)
 */
@ContentView(R.layout.activity_my_setting)
public class MySetting extends BaseActivity {

    @Override
    protected void initPages() {
        // commit() is asynchronous, so the fragment is attached after the current main-thread work
        // finishes.
        getSupportFragmentManager().beginTransaction().add(R.id.setting_container, new FragMine()).commit();
    }
}
