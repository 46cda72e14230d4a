/*
 * A screen with two tabs: an exception-report page and an exception-history page in a ViewPager,
 * kept in step with a two-button RadioGroup. initPages builds both pages and wires two listeners,
 * so a swipe checks the matching button and a checked button moves the pager and changes which
 * label is bold. On each onResume the activity checks camera, location and storage permissions. If
 * any is missing it shows a blocking dialog that leads to the app's settings page; otherwise it
 * checks GPS and, if GPS is off, shows a brand-specific dialog that leads to location settings.
 * Both dialogs share one builder and the single dialog field, so a showing dialog is dismissed
 * before the next replaces it.
 */
package com.talnelin.optimatrans.ui.v07;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.MapUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.exception_activity02)
public class ExceptionActivity02 extends BaseActivity {
    public static final String TAG = "ExceptionActivity02";

    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.tabs)
    private RadioGroup tabs;
    @ViewInject(R.id.tab0)
    private RadioButton tab0;
    @ViewInject(R.id.tab1)
    private RadioButton tab1;
    @ViewInject(R.id.back)
    private ImageView back;
    private MyPagerAdapter adapter;
    /**
     * fragmentList and titleList are parallel: entry i of each belongs to the same page, and that
     * order must match the order of the buttons inside tabs.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    public List<String> titleList = new ArrayList<>();

    CustomDialog dialog = null;
    /**
     * Both permission and GPS dialogs are built from this one builder, each call setting its own
     * layout, size, text and click handler before build.
     */
    CustomDialog.Builder builder = new CustomDialog.Builder(this);

    @Override
    protected void initPages() {
        setTitleBarColor(true);
        MobclickAgent.onEvent(mContext, "enter_waybill");

        // tab
        fragmentList.add(new FragException());
        titleList.add("异常上报");
        fragmentList.add(new FragHistoryException());
        titleList.add("历史异常");
        adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        pager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // between them.
        pager.setOffscreenPageLimit(2);

        // The "tab" extra defaults to 0 and must be 0 or 1; any other value makes getChildAt
        // return null and the getId call below fail. For example, tab=1 opens the history page
        // with tab1 checked.
        int tabIndex = getIntent().getIntExtra("tab", 0);
        pager.setCurrentItem(tabIndex);
        // This runs before the checked-change listener is registered, so no click event is
        // recorded for the starting tab.
        tabs.check(tabs.getChildAt(tabIndex).getId());
        final RadioButton btn0 = (RadioButton) tabs.findViewById(R.id.tab0);
        btn0.getPaint().setFakeBoldText(true); // 第一个粗体

        // Converts 1.1dp to pixels and truncates; at density 2.0 that is 2.2, giving a 2px gap
        // between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.1f, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The two listeners feed each other. A swipe checks the button, and its handler
                // sets the pager to the page already shown, which stops the loop.
                tabs.check(tabs.getChildAt(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 切换tab改变文字粗细体
                RadioButton tagBtn = (RadioButton) group.findViewById(checkedId);
                tagBtn.getPaint().setFakeBoldText(true); // 加粗
                // The page comes from the button's position among the group's children, not from
                // its id, so the layout order decides the page.
                int position = group.indexOfChild(group.findViewById(checkedId));
                // Each case un-bolds the one other button by id, so adding a third tab means
                // updating every case.
                switch (checkedId) {
                    case R.id.tab0:
                        MobclickAgent.onEvent(mContext, "click_underway_waybill");
                        RadioButton btn1 = (RadioButton) group.findViewById(R.id.tab1);
                        btn1.getPaint().setFakeBoldText(false); // 取消加粗
                        break;
                    case R.id.tab1:
                        MobclickAgent.onEvent(mContext, "click_completed_waybill");
                        RadioButton btn0 = (RadioButton) group.findViewById(R.id.tab0);
                        btn0.getPaint().setFakeBoldText(false);
                        break;
                }
                pager.setCurrentItem(position);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Drops the support library's saved fragment state, so a recreated activity does not
            // restore old fragment instances next to the fresh ones initPages adds.
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so after the user comes back from a settings screen the
        // permissions and GPS are checked again.
        checkNeedPermission();
    }

    private void checkNeedPermission() {
        try {
            // Any one of the four permissions missing shows the permission dialog. GPS is checked
            // only when all four are granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                showNeedNecessaryPermisionDialog();
            } else {
                checkGpsSetting();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**需要必要权限的dialog**/
    private void showNeedNecessaryPermisionDialog() {
        // onResume can run many times, so any dialog still showing is closed first to avoid
        // stacking.
        if(dialog != null && dialog.isShowing()) dialog.dismiss();
        // The dialog can't be dismissed by touching outside or by cancelling; its tv_next button
        // is the way forward. Each permission row appears only for a permission still denied, and
        // the location row looks only at fine location.
        dialog = builder.cancelTouchout(false).cancelable(false).view(R.layout.layout_custom_normal)
                .heightDimenRes(R.dimen.dialog_height_permision).widthDimenRes(R.dimen.dialog_width)
                .titleAndContent("缺少必要条件","我们需要获取以下权限才能为您提供服务")
                .showDescList(true)
                .showCamera(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager
                        .PERMISSION_DENIED)
                .showLoc(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_DENIED)
                .showFile(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_DENIED).style(R.style.Dialog)
                .addViewOnclick(R.id.tv_next, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog != null) dialog.dismiss();
                        startAppSettings();
                    }
                }).build();
        dialog.show();
    }

    /**
     * 打开应用设置界面
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens this app's own details page, where the user can grant
        // permissions.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    /**
     * 检查是否打开定位
     */
    private void checkGpsSetting() {
        // 判断定位功能是否打开
        if (!MapUtil.isGpsOpen(this)) {
            if(dialog != null && dialog.isShowing()) dialog.dismiss();
            String tip1; // 提示1
            String tip2; // 提示2
            // Build.BRAND is matched exactly and case-sensitively; any brand not listed gets the
            // generic tips.
            if (Build.BRAND.equals("Xiaomi")) { // 小米
                tip1 = "• 开启位置服务";
                tip2 = "• 定位模式选择高精确度";
            } else if (Build.BRAND.equals("HONOR") || Build.BRAND.equals("HUAWEI")) { // 华为
                tip1 = "• 允许访问我的位置信息";
                tip2 = "• 定位模式选择是用GPS,WLAN和移动网络";
            } else if (Build.BRAND.equals("OPPO")) {
                tip1 = "• 打开定位服务";
                tip2 = "• 定位模式选择准确度高";
            } else {
                tip1 = "• 同时打开GPS定位和网络定位";
                tip2 = "• 若有定位模式，请选择定位最准确的模式";
            }
            dialog = builder.cancelTouchout(false).cancelable(false).view(R.layout.layout_custom_gps)
                    .heightDimenRes(R.dimen.dialog_height_normal).widthDimenRes(R.dimen.dialog_width)
                    .titleAndContent("请打开GPS定位", "").setTips(tip1, tip2)
                    .style(R.style.Dialog).addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) dialog.dismiss();
                            gotoSetting();
                        }
                    })
                    .build();
            dialog.show();
        }
    }

    /**
     * 前往设置页
     */
    private void gotoSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The settings screen is started with NEW_TASK, so it opens as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // The Android SDK doc says that the location settings activity
            // may not be found. In that case show the general settings.
            // General settings activity
            intent.setAction(Settings.ACTION_SETTINGS);
            // If the general settings screen can't be started either, the error is ignored and the
            // user stays on this screen.
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }


    @Event(R.id.back)
    private void onClick(View view) {
        // Only the back view is bound to this handler.
        if (view.getId() == R.id.back) {
            // Hides the soft keyboard using the back view's window token before the activity
            // finishes.
            hideInput(this, back);
            this.finish();
        }
    }

    private void hideInput(Context mContext, View view) {
        InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context
                .INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * The adapter keeps the lists passed in, so it shares the activity's own fragmentList and
     * titleList objects.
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
         * Replaces a title in the shared list in place; index must already exist or set throws.
         */
        public void updateTabText(int index, String title) {
            titleList.set(index, title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the end of the titles gives an empty title instead of throwing.
            return titleList.size() > position ? titleList.get(position) : "";
        }

        @Override
        public Fragment getItem(int i) {
            // A null or empty list gives no fragment; otherwise an index past the end throws.
            if (fragmentList == null || fragmentList.size() == 0) return null;
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed. Every key then returns false, reporting the
        // event as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public String getName() {
        // Identifies this screen by its TAG constant.
        return TAG;
    }
}
