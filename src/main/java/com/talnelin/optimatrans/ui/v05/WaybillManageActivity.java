/*
 * Shows a two-page waybill screen, with in-progress waybills first and completed ones second, in a
 * ViewPager whose page and a two-button RadioGroup follow each other both ways. Each onResume
 * calls checkServerIsRun, resumes JPush and sets the push alias from the cache. It then checks
 * camera, location and storage permissions, and after them the GPS switch, using one shared
 * CustomDialog builder to show a non-cancelable dialog when something is missing. An
 * ACTION_REFRESH_BIND broadcast, from the receiver registered in initPages and unregistered in
 * onDestroy, asks the server for the truck bound to the cached token and redraws the bind bar from
 * the reply. JPush alias timeouts are retried through a Handler after 60 seconds.
 */
package com.talnelin.optimatrans.ui.v05;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.CaptureResponse;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.ui.v03.ViewBindVehicleActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MapUtil;
import com.talnelin.optimatrans.util.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 运单页
 */
@ContentView(R.layout.activity_waybill_manage)
public class WaybillManageActivity extends BaseActivity {
    public static final String TAG = "WaybillManageActivity";

    /**
     * The activity creates this list and passes the same instance to MyPagerAdapter, so both read
     * the same fragments. Its order, in-progress then completed, is the page index and the radio
     * button position.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    public List<String> titleList = new ArrayList<>();
    private MyPagerAdapter adapter;

    private int currIndex = 0;

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.tabs)
    private RadioGroup tabs;
    @ViewInject(R.id.tab0)
    private RadioButton tab0;
    @ViewInject(R.id.tab1)
    private RadioButton tab1;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;

    @ViewInject(R.id.tv_bindVehicle)
    private TextView tv_bindVehicle;
    @ViewInject(R.id.rela_bind)
    private RelativeLayout rela_bind;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.iv_car)
    private ImageView iv_car;

    /**
     * Set only by checkIsBind from the server reply and read by the rela_bind click, which opens
     * the bound-vehicle view only when this is true.
     */
    private boolean isBind = false;
    WaybillReceiver waybillReceiver = null;

    /**
     * Serves the pages straight from the lists it was given, so the page count is whatever
     * initPages added, two here.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titleList;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        /**
         * Writes into the shared title list, so the activity's titleList changes as well; an index
         * past the end throws from List.set.
         */
        public void updateTabText(int index, String title) {
            titleList.set(index, title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position with no title yields an empty title instead of an out-of-range error.
            return titleList.size() > position ? titleList.get(position) : "";
        }

        @Override
        public Fragment getItem(int index) {
            // Returns null for a missing or empty list, though getCount then reports 0 and no page
            // is requested.
            if (fragmentList == null || fragmentList.size() == 0) {
                return null;
            }
            return fragmentList.get(index);
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

    @Override
    public String getName() {
        return "WaybillManageActivity";
    }

    /**
     * Super is not called, and the support fragment key is removed, so no saved fragment state
     * reaches a recreated activity. Its pages are the new fragments that initPages adds.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    /**
     * Builds the pages, picks the starting tab from the launching intent, links pager and tabs
     * both ways, and registers the bind receiver. Its order matters, because the tab is checked
     * before the checked-change listener exists.
     */
    @Override
    protected void initPages() {
        MobclickAgent.onEvent(mContext, "enter_waybill");
        btnRight.setVisibility(View.GONE);
        // Each fragment and its title are added as a pair, so index 0 is in-progress and index 1
        // is completed in both lists.
        fragmentList.add(new FragUnderWay05());
        titleList.add("进行中");
        fragmentList.add(new FragCompleted05());
        titleList.add("已完成");
        adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        pager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // between them.
        pager.setOffscreenPageLimit(2);
        // The optional "tab" extra picks the first page, for example 1 opens the completed list. A
        // value outside 0 to 1 makes getChildAt return null and the getId call throw.
        int index = getIntent().getIntExtra("tab", 0);
        pager.setCurrentItem(index);
        // This runs before the listener at 180 is set, so the starting tab gets no analytics event
        // and no background swap from it.
        tabs.check(tabs.getChildAt(index).getId());
        // Converts 1.1 dp to pixels and truncates. On a 2.0 density screen, 1.1 × 2.0 = 2.2 gives
        // a 2 pixel gap between pages.
        int pagerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.1f, getResources().getDisplayMetrics());
        pager.setPageMargin(pagerMargin);
        // A swipe checks the matching radio button. That check calls setCurrentItem on the page
        // already shown, which does not select it again, so the two listeners do not loop.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                tabs.check(tabs.getChildAt(pos).getId());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int rbId) {
                // Turns the checked button's id into its position among the group's children, e.g.
                // the second child gives 1, which is then used as the page index.
                int radioButtonId = radioGroup.indexOfChild(radioGroup.findViewById(rbId));
                switch (rbId) {
                    case R.id.tab0:
                        MobclickAgent.onEvent(mContext, "click_underway_waybill");
                        tab0.setBackgroundResource(R.drawable.bg_title_rb_left);
                        tab1.setBackgroundResource(R.drawable.bg_title_rb_right_unclick);
                        break;
                    case R.id.tab1:
                        MobclickAgent.onEvent(mContext, "click_completed_waybill");
                        tab1.setBackgroundResource(R.drawable.bg_title_rb_right);
                        tab0.setBackgroundResource(R.drawable.bg_title_rb_left_unclick);
                        break;
                }
                pager.setCurrentItem(radioButtonId);
            }
        });

        // Registered here and unregistered in onDestroy. Without that pairing, the activity would
        // leak a receiver.
        registerWaybillReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 注册广播
     */
    private void registerWaybillReceiver() {
        // Registers through mContext for ACTION_REFRESH_BIND only. This broadcast is the one
        // trigger in this class for checkIsBind.
        waybillReceiver = new WaybillReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Priority only affects the order among receivers of an ordered broadcast. It does not
        // filter which broadcasts arrive.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(ACTION_REFRESH_BIND);
        mContext.registerReceiver(waybillReceiver, intentFilter);
    }

    public static final String ACTION_REFRESH_BIND = "ACTION_REFRESH_BIND";

    public class WaybillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action is ignored. Each matching broadcast starts a new server query.
            if (ACTION_REFRESH_BIND.equals(action)) {
                checkIsBind();
            }
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the push alias is sent again and the permission
        // or GPS dialog reappears until the user fixes the setting.
        super.onResume();
        checkServerIsRun();
        JPushInterface.resumePush(getApplicationContext());
        setAlias();
        checkNeedPermission();
    }


    /**
     * All four permissions must be granted before the GPS switch is checked. If any one is
     * missing, the permission dialog is shown instead, and the GPS check waits for a later resume.
     */
    private void checkNeedPermission() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {// 有必要的权限 检查gps使用开关
                checkGpsSetting();
                return;
            }
            // Any exception from the permission checks is printed and swallowed, so onResume
            // carries on.
            showNeedNecessaryPermisionDialog();// 缺少必要的权限
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNeedNecessaryPermisionDialog() {
        // The dialog field and builder are shared with checkGpsSetting, so a dialog already
        // showing is closed before a new one replaces the field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.cancelTouchout(false).cancelable(false).
                view(R.layout.layout_custom_normal)
                .heightDimenRes(R.dimen.dialog_height_permision)
                .widthDimenRes(R.dimen.dialog_width)
                .titleAndContent("缺少必要条件", "我们需要获取以下权限才能为您提供服务")
                .showDescList(true)
                .showCamera(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == -1)
                .showLoc(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == -1)
                .showFile(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1)
                .style(R.style.Dialog)
                .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The dialog cannot be cancelled, so this button is its only way out,
                        // leading to the app's own settings page.
                        startAppSettings();
                    }
                }).build();
        dialog.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme with this app's package name makes the settings screen open on
        // this app's details.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 检查GPS是否已开启
     */
    private void checkGpsSetting() {
        // Closing first also removes a permission dialog left from an earlier resume once all
        // permissions are granted. No dialog remains when GPS is already on.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (!MapUtil.isGpsOpen(this)) {
            String tips1;
            String tips2;
            // BRAND is compared exactly and case-sensitively. For example, "HONOR" matches the
            // Huawei tips, while any other spelling gets the generic ones.
            if (Build.BRAND.equals("Xiaomi")) {
                tips1 = "• 开启位置服务";// 小米
                tips2 = "• 定位模式选择高精确度";
            } else if (Build.BRAND.equals("HONOR") || Build.BRAND.equals("HUAWEI")) {// 华为
                tips1 = "• 允许访问我的位置信息";
                tips2 = "• 定位模式选择是用GPS,WLAN和移动网络";
            } else if (Build.BRAND.equals("OPPO")) {
                tips1 = "• 打开定位服务";//OPPO
                tips2 = "• 定位模式选择准确度高";
            } else {
                tips1 = "• 同时打开GPS定位和网络定位";
                tips2 = "• 若有定位模式，请选择定位最准确的模式";
            }
            dialog = builder.cancelTouchout(false).cancelable(false).
                    view(R.layout.layout_custom_gps)
                    .heightDimenRes(R.dimen.dialog_height_normal)
                    .widthDimenRes(R.dimen.dialog_width)
                    .titleAndContent("请打开GPS定位","")
                    .setTips(tips1, tips2)
                    .style(R.style.Dialog)
                    .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            gotoSetting();
                        }
                    }).build();
            dialog.show();
        }
    }

    /**
     * Tries the location source settings screen first. On ActivityNotFoundException it falls back
     * to the main settings screen, and a second failure is silently ignored.
     */
    private void gotoSetting() {
        Intent gpsIntent = new Intent();
        gpsIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        // NEW_TASK lets the settings screen start in its own task.
        gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(gpsIntent);
        } catch (ActivityNotFoundException ex) {
            gpsIntent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(gpsIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds the one dialog on screen at a time. The builder is created with this activity at field
     * initialisation and reused for every dialog.
     */
    CustomDialog dialog = null;
    CustomDialog.Builder builder = new CustomDialog.Builder(this);

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The alias comes from the cache under JPUSH_ALIAS. An empty value or one rejected by
     * MyUtils.isValidTagAndAlias only shows a toast, and no alias is sent.
     */
    private void setAlias() {
        // 从缓存中获取 alias
        String alias = mCache.getAsString(UniqueKey.JPUSH_ALIAS.toString());
        if (TextUtils.isEmpty(alias)) {
            toast("alias不能为空");
            return;
        }
        // 检查 alias 的有效性
        if (!MyUtils.isValidTagAndAlias(alias)) {
            toast("格式不对");
            return;
        }

        // The 2 is passed to JPush as the sequence number of this alias call.
        JPushInterface.setAlias(mContext, 2, alias);
    }


    /**
     * Sends the cached token to "v2/trucks/id" and redraws the bind bar from the reply. A plate
     * means bound, while an empty plate or code "1701" means unbound, and the cached PLATE follows
     * in each case.
     */
    private void checkIsBind() {
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));

        ApiCaller.call(mContext, "v2/trucks/id", params, false, false, true,
                new ApiCaller.AHandler(mContext, true, null, null) {
                    @Override
                    protected void onOk(String data) {
                        super.onOk(data);
                        Log.e(TAG + " data=", data);
                        try {
                            CaptureResponse response = JSON.parseObject(data, CaptureResponse.class);
                            // When CallApiUtils.interceptResponse returns false for this code and
                            // message, the method stops here and leaves the bar and the cache as
                            // they were.
                            if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                                return;
                            }
                            // Code "1000" with a non-empty plate stores it and shows "已绑定：" plus
                            // the plate. Code "1000" with an empty plate is treated the same as
                            // "1701".
                            if (response.code.equals("1000")) {
                                if (!TextUtils.isEmpty(response.data.plate)) {// 有返回车牌 那么之前绑定过
                                    mCache.put(UniqueKey.PLATE.toString(), response.data.plate);
                                    isBind = true;
                                    rela_bind.setVisibility(View.VISIBLE);
                                    iv_car.setVisibility(View.VISIBLE);
                                    tv_content.setText("已绑定：" + response.data.plate);
                                    tv_bindVehicle.setVisibility(View.GONE);
                                } else {
                                    mCache.put(UniqueKey.PLATE.toString(), "");// 清空车牌记录
                                    isBind = false;
                                    rela_bind.setVisibility(View.VISIBLE);
                                    iv_car.setVisibility(View.GONE);
                                    tv_content.setText("绑定车辆查看更多运单");
                                    tv_bindVehicle.setVisibility(View.VISIBLE);
                                }
                            } else if (response.code.equals("1701")) {
                                mCache.put(UniqueKey.PLATE.toString(), "");// 清空车牌记录
                                isBind = false;
                                rela_bind.setVisibility(View.VISIBLE);
                                iv_car.setVisibility(View.GONE);
                                tv_content.setText("绑定车辆查看更多运单");
                                tv_bindVehicle.setVisibility(View.VISIBLE);
                            } else {
                                // Any other code shows the server's errmsg in a dialog on
                                // BaseAppHelper.getActivity(), and the bind bar is left unchanged.
                                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", response.errmsg, "确定", "", new OnDiaClickListener() {
                                    @Override
                                    public void setClick(DialogFragment dialog, boolean isConfirm) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A failed request hides the whole bind bar, so a stale plate is not
                        // shown.
                        super.onFailure(error, content);
                        rela_bind.setVisibility(View.GONE);
                    }
                });
    }

    @Event(value = {R.id.back, R.id.tv_bindVehicle, R.id.btnRight, R.id.rela_bind})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.btnRight:
                // While lightOpen is true, a tap writes back the mode and value saved in
                // screenMode and screenBright, then clears the keep-screen-on flag. Writing system
                // settings can throw, for example without permission to change them, and the
                // exception is only printed.
                if (lightOpen) {
                    btnRight.setKeepScreenOn(false);
                    btnRight.setImageResource(R.drawable.btn_no_brigtness);
                    lightOpen = false;
                    try {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, screenMode);
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, screenBright);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Saves the current brightness mode and value so that the next tap can restore
                    // them, then forces manual mode so the fixed value takes effect.
                    btnRight.setKeepScreenOn(true);
                    btnRight.setImageResource(R.drawable.btn_brigtness);
                    lightOpen = true;
                    // 获得当前屏幕亮度的模式
                    try {
                        screenMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                        // 获得当前屏幕亮度的值
                        screenBright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                        // Manual mode must be set first, because in automatic mode the brightness
                        // value written next would not hold. 150 sits a little above the middle of
                        // the 0 to 255 range.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        // 设置为0-255.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.rela_bind:
                HashMap<String, String> map = new HashMap<>();
                map.put("name", "rela_bind");
                MobclickAgent.onEvent(mContext, "rela_bind", map);
                // The analytics event is sent on every tap. The bound-vehicle screen opens only
                // when the last checkIsBind reply showed a plate.
                if (isBind) {
                    Intent intent = new Intent(this, ViewBindVehicleActivity.class);
                    intent.putExtra(UniqueKey.BIND.toString(), "FROM_VIEW");
                    intent.putExtra("from", "FROM_WAYBILLMANAGE");
                    startActivity(intent);
                }
                break;

            case R.id.tv_bindVehicle:
                // Opens the QR scanner with a SCAN extra that tells it the request came from this
                // screen.
                Intent intent = new Intent(this, CaptureV2Activity.class);
                intent.putExtra(UniqueKey.SCAN.toString(), "FROM_WAYBILLMANAGE");
                startActivity(intent);
                MobclickAgent.onEvent(mContext, "enter_qr_code");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is routed to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Returns false for every key, which reports the event as not handled.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still on screen before the activity goes away.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        unregisterReceiver(waybillReceiver);// 解除广播接收器的注册
    }

    /**
     * 屏幕亮度开关状态
     */
    private boolean lightOpen = true;
    private int screenMode;// 屏幕亮度模式 0手动 1自动
    private int screenBright;// 屏幕亮度值

    // 极光推送别名设置重试
    private final Handler mHandler = new android.os.Handler() {

        // Handles delayed JPush retries. MSG_SET_ALIAS carries the alias string in msg.obj, and
        // any exception is printed instead of crashing the main thread.
        @Override
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case MSG_SET_ALIAS:
                        Log.d(TAG, "Set alias in handler.");
                        // Passing null for the tags leaves them out. The result goes back to
                        // mAliasCallback, so another timeout schedules another retry.
                        JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                        break;

                    // MSG_SET_TAGS is only logged and sends nothing.
                    case MSG_SET_TAGS:
                        Log.d(TAG, "Set tags in handler.");
                        break;

                    default:
                        Log.i(TAG, "Unhandled msg - " + msg.what);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The what codes used by mHandler.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        // Code 0 is success and is shown as a centred toast. Code 6002 is a timeout and is
        // retried. Every other code is only logged as an error.
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    toastCenter(logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    if (MyUtils.isConnected(getApplicationContext())) {
                        // Retries only while the device is connected, after 1000 × 60 = 60000 ms,
                        // with the same alias. Offline, it logs and makes no further attempt.
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                                1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }

    };
}
