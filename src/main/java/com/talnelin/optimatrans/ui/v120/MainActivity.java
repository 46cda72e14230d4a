/*
 * Hosts the app's four bottom-navigation tabs and runs the main session's startup work. That work
 * covers the server parameter fetch, one-time restore of a pending exception record after an
 * upgrade, trace start-up, the update check, the permission, power-mode and GPS prompts, push
 * alias setup and the unread-message badge. Fragments are shown by hiding and showing them in one
 * container, and the tab listener tracks the visible index in lastfragment. An EventBus event
 * asking to end an exception automatically leads to a local LitePal update and then a report to
 * the server; every outcome ends with a local notification and a "show_no_exception" event.
 * Prompts share the one dialog field, and each prompt dismisses any dialog still showing before it
 * opens its own.
 */
package com.talnelin.optimatrans.ui.v120;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.baidu.trace.Trace;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.DownLoadStateListener;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.bean.MsgBean;
import com.talnelin.optimatrans.bean.PramInitResponse;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.constant.Constant;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.constant.ValueConstant;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.service.GPSSpeedService;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.FileUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MapUtil;
import com.talnelin.optimatrans.util.MyUtils;
import com.talnelin.optimatrans.util.PermissionUtil;
import com.talnelin.optimatrans.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Main screen: the layout is injected by the xUtils ContentView annotation, and the base class
 * calls initPages once the views are bound.
 */
@ContentView(value = R.layout.main_activity)
public class MainActivity extends BaseActivity {
    /**
     * Request code shared by both permission requests in onStart; doNext only acts on results that
     * carry this code.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    /**
     * Request code matched in onActivityResult to start the power-mode prompt and then the GPS
     * check.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * All five runtime permissions requested together; onStart only checks the first four of them
     * when deciding whether to ask.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * EventBus message that ends the current exception record without user action; it is handled
     * in onEventMainThread.
     */
    public static final String ACTION_CANCEL_EXCEPTION_AUTO = "ACTION_CANCEL_EXCEPTION_AUTO";
    /**
     * Holds whichever prompt is current, since each prompt method replaces it; onStop and
     * onDestroy dismiss it through this field.
     */
    CustomDialog dialog = null;
    /**
     * One builder is reused to build every prompt dialog in this activity.
     */
    CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
    @ViewInject(R.id.bottomView)
    private BottomNavigationView bottomNavigationView;
    /**
     * Fragments in tab order, so index 0 to 3 matches item_tab1 to item_tab4.
     */
    private Fragment[] fragments;
    /**
     * Index into fragments of the fragment now visible; the tab listener compares against it to
     * skip re-selecting the same tab.
     */
    private int lastfragment;
    /**
     * Last tab name received by onNewIntent; only "TAB_MSG" has an effect.
     */
    String to_tab = "";//消息跳转标签
    /**
     * Unread count as a string, refreshed by showBadgeView; an empty string means the count query
     * failed.
     */
    String msg_count = "";//消息数量
    /**
     * Text view inside the badge added to the third tab; it is set by initBadgeView and shown or
     * hidden by showBadgeView.
     */
    TextView tv_msg;

    /**
     * Startup sequence: the parameter request is only sent here and its reply arrives later, so
     * values cached from it are not ready when the code below runs. Fragments are added before the
     * tab listener is attached.
     */
    @Override
    protected void initPages() {
        QiYuKFManager.setUserInfo(MainActivity.this);
        initParams();
        setTitleBarColor(true);
        bottomNavigationView.setItemIconTintList(null);
        initFragment();
        bottomNavigationView.setOnNavigationItemSelectedListener(changeFragment);
        // A saved UUID from the settings manager means an exception record may still be open from
        // before the app was updated.
        boolean isHasUuid = !TextUtils.isEmpty(mgr.getVal(UniqueKey.UUID));
        //已经有保存的数据
        if (isHasUuid) {
            //是否已经已执行过数据检查操作，如果是的话，不执行以下操作
            boolean isFirstStartup = TextUtils.isEmpty(mCache.getAsString(UniqueKey.FIRST_UPGRADE.toString()));
            // The FIRST_UPGRADE flag in the cache is empty only until this restore block has run
            // once, so the restore happens a single time per install.
            if (isFirstStartup) {
                //升级之后第一次启动会进入这里
                String uuid = mgr.getVal(UniqueKey.UUID);
                // Prefer the database row whose uuid equals the saved UUID; its start time, report
                // type and transport number are copied back into the cache.
                ExceptionBean excepBean = dbHasUUid(uuid);
                if (excepBean != null) {
                    //数据库中有这条记录，只恢复之前的信息即可
                    mCache.put(UniqueKey.UUID.toString(), uuid);
                    mCache.put(UniqueKey.START_TIME.toString(), excepBean.getStart_time() + "");
                    mCache.put(UniqueKey.REPORT_TYPE.toString(), excepBean.getReport_type());
                    mCache.put(UniqueKey.EXCEP_TRANS_NO.toString(), excepBean.getTrans_number());
                } else {
                    //取最新一条未走完结束逻辑的数据
                    List<ExceptionBean> list = DataSupport.where("start_time > ? and e_lon = ? ", 0 + "", "").order("id desc").find(ExceptionBean.class);
                    // If neither lookup finds a row, nothing is restored, but the flag below is
                    // still written, so the restore is not attempted again.
                    if (list != null && list.size() > 0) {
                        ExceptionBean el = list.get(0);
                        mCache.put(UniqueKey.UUID.toString(), el.getUuid());
                        mCache.put(UniqueKey.START_TIME.toString(), el.getStart_time() + "");
                        mCache.put(UniqueKey.REPORT_TYPE.toString(), el.getReport_type());
                        mCache.put(UniqueKey.EXCEP_TRANS_NO.toString(), el.getTrans_number());
                    }
                }
                //恢复数据已执行完毕之后存储一个标记位，下次启动不在执行数据逻辑
                mCache.put(UniqueKey.FIRST_UPGRADE.toString(), "FIRST_UPGRADE");
            }
        }
        //启动百度鹰眼轨迹上报
        if (app != null) {
            // The trace entity is named after the cached user name, so tracks are grouped per
            // logged-in user.
            String app_username = mCache.getAsString(UniqueKey.APP_USER_NAME.toString());
            app.mTrace = new Trace(app.getServiceId(), app_username);
            app.entityName = app_username;
            app.startTrace(null);
        }

        // The update check only runs when storage write permission is already granted at this
        // point; if the user grants it later, no update check follows until initPages runs again.
        if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            checkUpdate();
        }
        // Registration here is paired with the unregister call in onDestroy, which is needed for
        // onEventMainThread to receive events.
        EventBus.getDefault().register(this);
        //消息角标
        initBadgeView();
    }

    /**
     * Adds a red-dot style badge to the third bottom item, the message tab at fragments index 2.
     * The bottom view's first child is its menu view, and child 2 of that is the third item. The
     * badge is inflated against the menu view for its layout params but not attached there; it is
     * added to the item view instead.
     */
    private void initBadgeView() {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(2);
        View badge = LayoutInflater.from(this).inflate(R.layout.msg_badge, menuView, false);
        itemView.addView(badge);
        tv_msg = (TextView) badge.findViewById(R.id.tv_msg);
    }

    /**
     * Unregisters from EventBus and the update manager before the base teardown; the prompt is
     * dismissed afterwards so no dialog outlives the activity window.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        PgyUpdateManager.unRegister();//销毁检测版本更新
        super.onDestroy();
        if (null != dialog)
            dialog.dismiss();
    }

    /**
     * Runs on every start, so the permission request repeats each time the screen becomes visible
     * while any of the four checked permissions is still missing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e("chris", "onStart()" + this.hashCode());
        //请求危险权限
        try {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    || PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //第一次请求权限，首先展示弹框
                String firstUsePermision = mCache.getAsString(UniqueKey.FIRST_USE_PERMISSION.toString());
                // The first time, an explanation dialog is shown and the system request waits for
                // its button. Later starts request the permissions straight away.
                if (TextUtils.isEmpty(firstUsePermision)) {
                    dialog = builder
                            .cancelTouchout(false)
                            .view(R.layout.layout_custom_permision)
                            .heightDimenRes(R.dimen.dialog_height)
                            .widthDimenRes(R.dimen.dialog_width)
                            .style(R.style.Dialog)
                            .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The flag is stored before the request, so the explanation
                                    // dialog is never shown again even if the user denies every
                                    // permission.
                                    mCache.put(UniqueKey.FIRST_USE_PERMISSION.toString(), "FIRST_USE_PERMISSION");
                                    if (dialog != null)
                                        dialog.dismiss();
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            PERMISSIONS,
                                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                                }
                            })
                            .build();
                    dialog.show();
                } else {
                    //不是第一次请求权限，那就直接判断
                    ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                }
            }
        } catch (Exception e) {
            // Any failure while checking or prompting is only logged, so startup continues without
            // the permissions.
            e.printStackTrace();
        }
    }

    /**
     * Forwards to doNext, which only reacts to this activity's own request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    //处理请求结果
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // When the helper reports the results as not all granted, the user is sent toward the
            // settings screen through the prompt below.
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                //权限请求失败，则弹框
                showNeedNecessaryPermisionDialog();
            }
        }
    }

    //告诉用户他的必须权限没有打开需要手动打开
    private void showNeedNecessaryPermisionDialog() {
        // Each prompt replaces the single dialog field, so a visible one is closed first to avoid
        // leaving an unreachable dialog on screen.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder
                .cancelTouchout(false)
                .view(R.layout.layout_custom_normal)
                .heightDimenRes(R.dimen.dialog_height_permision)
                .widthDimenRes(R.dimen.dialog_width)
                .titleAndContent("缺少必要条件", "我们需要获取以下权限才能为您提供服务")
                .showDescList(true)
                .showCamera(PackageManager.PERMISSION_DENIED == ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA))
                .showLoc(PackageManager.PERMISSION_DENIED == ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
                .showFile(PackageManager.PERMISSION_DENIED == ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                .style(R.style.Dialog)
                .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null)
                            dialog.dismiss();
                        //跳转该应用对应的系统设置界面
                        startAppSettings();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 跳转到对应的系统设置
     */
    private void startAppSettings() {
        // Opens this app's own details page in system settings so the user can grant permissions
        // by hand; the URI has the form "package:" plus the package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 小米手机提示关闭神隐模式
     */
    private void closeXiaoMiShenyinMode() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The prompt only appears on the brand named in the condition and only while the GOD_MODE
        // flag is empty; every other case falls through to the GPS check. On that brand the GPS
        // check is not reached in this call.
        if (Build.BRAND.equals("Xiaomi") && TextUtils.isEmpty(mCache.getAsString(UniqueKey.GOD_MODE.toString())))  // 判断手机品牌
        {
            dialog = builder
                    .cancelTouchout(false)
                    .view(R.layout.layout_custom_normal)
                    .heightDimenRes(R.dimen.dialog_height_normal)
                    .widthDimenRes(R.dimen.dialog_width)
                    .style(R.style.Dialog)
                    .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null)
                                dialog.dismiss();
                            try {
                                // The flag is written before launching the vendor screen, so the
                                // prompt never returns even if that screen cannot be opened and
                                // the exception is caught.
                                mCache.put(UniqueKey.GOD_MODE.toString(), "GOD_MODE");//设置一个标记位，之后不再弹出这个弹框
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                ComponentName cn = new ComponentName("com.miui.powerkeeper",
                                        "com.miui.powerkeeper" + ".ui.PowerHideModeActivity");
                                intent.setComponent(cn);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .build();
            dialog.show();
        } else {
            checkGpsSetting();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request code is handled; results with any other code are ignored here.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            boolean isNeedCheck = TextUtils.isEmpty(mCache.getAsString(UniqueKey.GOD_MODE.toString()));
            if (isNeedCheck) {
                closeXiaoMiShenyinMode();
            }
        }
    }

    /**
     * GPS未打开时提示跳转定位设置
     */
    private void checkGpsSetting() {
        // Shows nothing when GPS is already on; otherwise it builds a non-cancelable prompt whose
        // two tips depend on the device brand, with generic tips for any brand not listed.
        boolean isOpen = MapUtil.isGpsOpen(this);
        if (!isOpen) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            String tip1 = "";
            String tip2 = "";
            String brand = Build.BRAND;
            switch (brand) {
                case "HUAWEI":
                case "HONOR":
                    tip1 = "• 允许访问我的位置信息";
                    tip2 = "• 定位模式选择是用GPS,WLAN和移动网络";
                    break;
                case "Xiaomi":
                    tip1 = "• 开启位置服务";
                    tip2 = "• 定位模式选择高精确度";
                    break;
                case "OPPO":
                    tip1 = "• 打开定位服务";
                    tip2 = "• 定位模式选择准确度高";
                    break;
                default:
                    tip1 = "• 同时打开GPS定位和网络定位";
                    tip2 = "• 若有定位模式，请选择定位最准确的模式";
                    break;
            }
            // cancelable(false) together with cancelTouchout(false) means the dialog can only be
            // closed through its button, which leads to the location settings.
            dialog = builder
                    .cancelTouchout(false)
                    .cancelable(false)
                    .view(R.layout.layout_custom_gps)
                    .heightDimenRes(R.dimen.dialog_height_normal)
                    .widthDimenRes(R.dimen.dialog_width)
                    .titleAndContent("请打开GPS定位", "")
                    .setTips(tip1, tip2)
                    .style(R.style.Dialog)
                    .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null)
                                dialog.dismiss();
                            gotoSetting();
                        }
                    })
                    .build();
            dialog.show();
        }
    }

    /**
     * Tries the location-source settings first and falls back to the general settings screen when
     * no activity handles that action; a second failure is only logged.
     */
    private void gotoSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles re-delivery of an intent to the running activity. With TO_TAB set to "TAB_MSG",
     * selecting item_tab3 fires the tab listener, which switches to the message fragment at index
     * 2.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("chris", "MainActivity onNewIntent" + this.hashCode());
        to_tab = intent.getStringExtra(KeyConstant.TO_TAB);
        if (!TextUtils.isEmpty(to_tab) && to_tab.equals("TAB_MSG"))
            bottomNavigationView.setSelectedItemId(R.id.item_tab3);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("chris", "onRestart()" + this.hashCode());
    }

    /**
     * Each resume re-enables push delivery, re-applies the alias and refreshes the badge. It then
     * posts ACTION_SUMMIT_ALL_EXCEPTION for other subscribers; this activity's own handler ignores
     * that message.
     */
    @Override
    protected void onResume() {
        if (app != null) {
            JPushInterface.resumePush(app);//恢复接口，使推送服务能正常向本设备推送，也就是让获取推送消息可用
            setAlias();
        }
        showBadgeView();
        checkServerIsRun();
        Log.e("chris", "MainActivity OnResume" + this.hashCode());
        EventBus.getDefault().post(new EventType("ACTION_SUMMIT_ALL_EXCEPTION"));
        super.onResume();
    }

    /**
     * Turns the unread count into the badge text. For example "7" shows "7", "150" exceeds 99 and
     * shows "···", and "0" or "" hides the badge. tv_msg must already be set by initBadgeView.
     */
    public void showBadgeView() {
        msg_count = getNotReadCount();
        if (!TextUtils.isEmpty(msg_count) && Integer.parseInt(msg_count) > 0) {
            if (Integer.parseInt(msg_count) > 99)
                tv_msg.setText("···");
            else
                tv_msg.setText("" + msg_count);
            tv_msg.setVisibility(View.VISIBLE);
        } else
            tv_msg.setVisibility(View.GONE);
    }

    /**
     * Counts MsgBean rows with isRead "0" that belong to the cached user name and returns the
     * count as text; any database error yields "", which hides the badge.
     */
    protected String getNotReadCount() {
        try {
            // Makes LitePal open or create the database before querying.
            Connector.getDatabase();
            return "" + DataSupport.where("isRead = ? and userName = ?", "0", mCache.getAsString(UniqueKey.APP_USER_NAME.toString())).find(MsgBean.class).size();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将alias设置到极光推送
     */
    private void setAlias() {
        // The alias comes from the cache; an empty or badly formatted value is reported by toast
        // and skipped, so push stays bound to no alias.
        String alias = mCache.getAsString(UniqueKey.JPUSH_ALIAS.toString());
        if (TextUtils.isEmpty(alias)) {
            toast("alias不能为空");
            return;
        }
        if (!MyUtils.isValidTagAndAlias(alias)) {
            toast("格式不对");
            return;
        }
        // Sends the alias with sequence number 1 to JPush; the result is not read here.
        JPushInterface.setAlias(mContext, 1, alias);
    }

    /**
     * Registers a forced update check with retry and removal of old apk files. A version code
     * divisible by 10 takes the patch path; any other code takes the full-apk path, which reuses a
     * downloaded file or downloads over wifi or after asking.
     */
    private void checkUpdate() {
        //蒲公英 更新检测
        new PgyUpdateManager.Builder()
                .setForced(true)
                .setUserCanRetry(true)
                .setDeleteHistroyApk(true)
                .setUpdateManagerListener(new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                        ToastUtils.showShort("已是最新版本");
                    }

                    @Override
                    public void onUpdateAvailable(final AppBean appBean) {
                        //如果是补丁，则先检验本地是否存在补丁
                        int versionCode = Integer.parseInt(appBean.getVersionCode());
                        Log.e("xiong", appBean.getDownloadURL());
                        if (versionCode % 10 == 0) {
                            //是补丁
                            String pathApkInfo = ValueConstant.getApkPath(KeyConstant.APK_VERSION);
                            boolean isUpgrade = FileUtils.isExist(pathApkInfo);
                            if (isUpgrade) {
                                MyUtils.install(MainActivity.this, pathApkInfo);
                            } else {
                                // After download, the file at the APK_VERSION path is deleted, the
                                // new version code is cached under APK_VERSION, and the downloaded
                                // file is installed.
                                DownLoadStateListener listener = new DownLoadStateListener() {
                                    @Override
                                    public void onComplete(String filePath) {
                                        //下载完成清除旧的数据
                                        FileUtils.deleteFile(ValueConstant.getApkPath(KeyConstant.APK_VERSION));
                                        mCache.put(KeyConstant.APK_VERSION, appBean.getVersionCode());
                                        MyUtils.install(MainActivity.this, filePath);
                                    }
                                };
                                MyUtils.downloadApk(MainActivity.this, false, appBean.getDownloadURL(), appBean.getVersionCode(), listener);
                            }
                        } else {
                            //不是补丁
                            //检查本地是否有apk可以直接安装
                            String pathApkInfo = ValueConstant.getApkPath(appBean.getVersionCode());
                            boolean isUpgrade = FileUtils.isExist(pathApkInfo);
                            if (isUpgrade) {
                                //本地已存在新apk，直接弹框安装
                                JumpUtils.onBack(MainActivity.this, false, "", "新版全球集运已在wifi环境下下载完成，赶紧安装吧", "立即安装", "", new OnDiaClickListener() {
                                    @Override
                                    public void setClick(DialogFragment dialog, boolean isOk) {
                                        try {
                                            // Dismissal is wrapped because the dialog may already
                                            // be gone; install only follows a positive answer.
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (isOk) {
                                            MyUtils.install(MainActivity.this, ValueConstant.getApkPath(appBean.getVersionCode()));
                                        }
                                    }
                                });
                            } else {
                                //本地不存在新的apk
                                if (NetworkUtils.isWifiConnected()) {
                                    //在wifi环境下
                                    DownLoadStateListener listener = new DownLoadStateListener() {
                                        @Override
                                        public void onComplete(String filePath) {
                                            //下载完成清除旧的数据
                                            FileUtils.deleteFile(ValueConstant.getApkPath(KeyConstant.APK_VERSION));
                                            mCache.put(KeyConstant.APK_VERSION, appBean.getVersionCode());
                                            //弹框提示安装新版本
                                            JumpUtils.onBack(MainActivity.this, false, "", "新版全球集运已在wifi环境下下载完成，赶紧安装吧", "立即安装", "", new OnDiaClickListener() {
                                                @Override
                                                public void setClick(DialogFragment dialog, boolean isOk) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (isOk) {
                                                        MyUtils.install(MainActivity.this, ValueConstant.getApkPath(appBean.getVersionCode()));
                                                    }
                                                }
                                            });
                                        }
                                    };
                                    //下载新的apk
                                    MyUtils.downloadApk(MainActivity.this, false, appBean.getDownloadURL(), appBean.getVersionCode(), listener);
                                } else {
                                    //在非wifi环境下
                                    OnDiaClickListener onDiaClickListener = new OnDiaClickListener() {
                                        @Override
                                        public void setClick(DialogFragment dialog, boolean isOk) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (isOk) {
                                                //下载新的apk
                                                DownLoadStateListener listener = new DownLoadStateListener() {
                                                    @Override
                                                    public void onComplete(String filePath) {
                                                        //下载完成清除旧的数据
                                                        FileUtils.deleteFile(ValueConstant.getApkPath(KeyConstant.APK_VERSION));
                                                        mCache.put(KeyConstant.APK_VERSION, appBean.getVersionCode());
                                                        //安装新版本
                                                        MyUtils.install(MainActivity.this, filePath);
                                                    }
                                                };
                                                // Starts only after a positive answer in the upgrade
                                                // dialog; on completion the old file is cleared and
                                                // the new apk installed.
                                                MyUtils.downloadApk(MainActivity.this, true, appBean.getDownloadURL(), appBean.getVersionCode(), listener);
                                            }
                                        }
                                    };
                                    JumpUtils.onBack(MainActivity.this, false, "版本升级", "发现新版本" + appBean.getVersionName() + "，是否安装升级？", "立即升级", "以后再说", onDiaClickListener);
                                }
                            }
                        }

                    }

                    // A failed update check is silently ignored.
                    @Override
                    public void checkUpdateFailed(Exception e) {

                    }
                }).register();

    }

    /**
     * Closes any visible prompt when the activity leaves the screen; onStart builds it again if
     * permissions are still missing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs on the main thread. It only acts on ACTION_CANCEL_EXCEPTION_AUTO while a UUID is
     * cached; every other message is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventType event) {
        String msg = event.getMsg();
        Log.e("chris", "msg=" + msg + ", switch_type=" + event.getSwitch_type());
        boolean cancel = msg.equals(ACTION_CANCEL_EXCEPTION_AUTO);
        if (cancel && !TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString()))) {
            // 首先清除所有变量、停止服务
            String uuid = mCache.getAsString(UniqueKey.UUID.toString());
            // The cached UUID is read first because clearData blanks it and stops the speed
            // service before the end report is sent.
            clearData();
            ExceptionBean bean = dbHasUUid(uuid);
            // The exact UUID match is ended and plays the auto-end sound; otherwise the newest
            // unfinished record (start_time above 0, empty e_lon) is ended without sound. If
            // neither exists, only the log below is written.
            if (bean != null) {
                summitStopException(bean);
                //自动结束异常的时候播放音乐
                Utils.playMusic(MainActivity.this, R.raw.exception_auto_end);
            } else {
                List<ExceptionBean> list = DataSupport.where("start_time > ? and e_lon = ?", 0 + "", "").order("id desc").find(ExceptionBean.class);
                if (list != null && list.size() > 0) {
                    summitStopException(list.get(0));
                }
            }
            saveLogToLocal("1_4_7");
        }
    }

    /**
     * Blanks the cached UUID and stops GPSSpeedService, so no further data is collected for the
     * ending exception.
     */
    private void clearData() {
        mCache.put(UniqueKey.UUID.toString(), "");
        //结束异常时立即停止服务
        stopService(new Intent(this, GPSSpeedService.class));
    }

    /**
     * Ends one exception record. The local row is closed first, so it is marked closed even when
     * offline. The server request is then built from switch_type: "000" sends switch_type "010"
     * with only the end location and time; "100" or any one-character value sends the full record
     * with switch_type "120" and its files. Any other value adds no parameters before the call.
     */
    private void summitStopException(ExceptionBean eb) {
        String end_time = sdf.format(new Date());
        RequestParams params = new RequestParams();
        String uuid = eb.getUuid();
        String switch_type = eb.getSwitch_type();
        // Local close codes: "000" becomes "110"; "100" or a single character becomes "120". Other
        // values leave the row unchanged.
        if (switch_type.equals("000")) {
            updateDBCloseDate("110", uuid);
        } else if (switch_type.equals("100") || switch_type.length() == 1) {
            updateDBCloseDate("120", uuid);
        }
        if (MyUtils.isNetworkAvailable(app)) {
            if (switch_type.equals("000")) {
                params.put("switch_type", "010");
                params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
                params.put("trans_number", "");
                params.put("content", "");
                params.put("s_lon", "");//经度
                params.put("s_lat", "");//纬度
                params.put("s_address", "");//地址信息
                params.put("start_time", "");//开始时间
                params.put("uuid", uuid);
                params.put("e_lon", TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());//经度
                params.put("e_lat", TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());//纬度
                params.put("e_address", "");//地址信息
                params.put("end_time", end_time);//结束时间
                params.put("report_type", "");
            } else if (switch_type.equals("100") || switch_type.length() == 1) {
                params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
                params.put("trans_number", eb.getTrans_number());//订单号
                params.put("username", eb.getUsername());//姓名
                params.put("content", eb.getContent());//异常描述
                params.put("start_lon", TextUtils.isEmpty(eb.getS_lon()) ? "" : eb.getS_lon());//经度
                params.put("start_lat", TextUtils.isEmpty(eb.getS_lat()) ? "" : eb.getS_lat());//纬度
                params.put("start_address", eb.getS_address());//起点位置
                params.put("switch_type", "120");//开启100，结束120
                // The stored start_time (a millisecond value) is formatted back to text; the empty
                // check sees a string built from a number, so the date is always formatted.
                params.put("start_time", TextUtils.isEmpty(eb.getStart_time() + "") ? "" : sdf.format(new Date(eb.getStart_time())));//开始时间
                params.put("uuid", uuid);
                params.put("end_lon", TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());//经度
                params.put("end_lat", TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());//纬度
                params.put("end_address", "");
                // Plate and input type are only sent when a plate was recorded.
                if (!TextUtils.isEmpty(eb.getPlate())) {
                    params.put("input_type", eb.getInput_type());
                    params.put("plate", eb.getPlate());
                }
                params.put("end_time", end_time);//结束时间
                params.put("report_type", eb.getReport_type());
                // URLs are separated by ";", so "a.jpg;b.jpg" is sent as file0 and file1. A path
                // that cannot be opened as a file is logged and skipped, and the numbering still
                // follows the split position.
                String[] split = eb.getUrls().split(";");
                for (int i = 0; i < split.length; i++) {
                    try {
                        File file = new File(split[i]);
                        params.put("file" + i, file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            ApiCaller.call(this, "v2/reports/id", params, true, true, false, new ApiCaller.AHandler(this, true, null, null) {
                @Override
                protected void onOk(String data) {
                    super.onOk(data);
                    try {
                        SimpleResponse baseResponse = JSON.parseObject(data, SimpleResponse.class);
                        // The response goes through the shared interceptor first; if it says to
                        // stop, no notification or event is sent.
                        boolean isStillGoOn = CallApiUtils.interceptResponse(baseResponse.code, baseResponse.errmsg);
                        if (!isStillGoOn)
                            return;
                        // Only code "1000" deletes the local row through clearData(uuid); any
                        // other code keeps the closed row but still notifies and tells the UI
                        // there is no exception.
                        if (baseResponse.code.equals("1000")) {
                            toast("结束异常成功");
                            clearData(uuid);
                            showStopExcepNotification();
                            //通知界面显示无异常
                            EventBus.getDefault().post(new EventType("show_no_exception"));

                        } else {
                            showStopExcepNotification();
                            //通知界面显示无异常
                            EventBus.getDefault().post(new EventType("show_no_exception"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // A network failure also notifies and clears the UI state; the locally closed row
                // is kept.
                @Override
                public void onFailure(Throwable throwable, String s) {
                    super.onFailure(throwable, s);
                    showStopExcepNotification();
                    //通知界面显示无异常
                    EventBus.getDefault().post(new EventType("show_no_exception"));
                }
            });
        } else {
            // With no network, the UI is told the exception ended, and the closed row stays in the
            // database.
            showStopExcepNotification();
            //通知界面显示无异常
            EventBus.getDefault().post(new EventType("show_no_exception"));
        }
    }

    /**
     * Set while a stop notification is recent; read and written only inside the synchronized
     * method and the delayed reset.
     */
    boolean lock = false;

    /**
     * Posts the "exception ended" message and notification at most once per 2000 ms: while lock is
     * true, further calls return at once. The reset runs on the main looper after the delay.
     */
    private synchronized void showStopExcepNotification() {
        if (!lock) {
            lock = true;
            saveToMsgLitepal("异常结束", "异常已结束，道路已恢复畅通，注意行车安全。");
            startNotification("异常结束", "异常已结束，道路已恢复畅通，注意行车安全。", CamelApplication.getTag());
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    lock = false;
                }
            }, 2000);
        }
    }

    /**
     * Writes end latitude, longitude, an empty address, the end time and the given close code to
     * every row whose uuid matches.
     */
    private void updateDBCloseDate(String switch_type, String uuid) {
        String end_time = sdf.format(new Date());
        ExceptionBean eb = new ExceptionBean();
        eb.setE_lat(app.getLoc_lat());//结束纬度
        eb.setE_lon(app.getLoc_lon());//结束经度
        eb.setE_address("");//清空地址信息
        try {
            // The time is formatted and parsed back, so the stored end time keeps only the
            // precision of the shared date format.
            eb.setEnd_time(sdf.parse(end_time).getTime());//结束时间
        } catch (ParseException e) {
            e.printStackTrace();
        }
        eb.setSwitch_type(switch_type);//110  120
        eb.updateAll("uuid = ?", uuid);
    }

    /**
     * Overload that deletes the ended record's rows once the server has accepted the end report;
     * errors are only logged.
     */
    private void clearData(String uuid) {
        // 删除这条uuid在异常表里的记录
        try {
            Connector.getDatabase();
            DataSupport.deleteAll(ExceptionBean.class, "uuid = ?", uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every ExceptionBean and returns the first whose uuid equals the argument, or null when
     * none matches or the database throws.
     */
    private ExceptionBean dbHasUUid(String uuid) {
        ExceptionBean b = null;
        try {
            Connector.getDatabase();
            List<ExceptionBean> list = DataSupport.findAll(ExceptionBean.class);
            for (ExceptionBean bean : list) {
                if (bean.getUuid().equals(uuid)) {
                    b = bean;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Only the home fragment is added at start; the others are added on first selection in
     * switchFragment.
     */
    private void initFragment() {
        FragMain fragHome = new FragMain();
        FragWaybill fragSetting = new FragWaybill();
        FragMsg fragMsg = new FragMsg();
        FragMine fragMine = new FragMine();
        fragments = new Fragment[]{fragHome, fragSetting, fragMsg, fragMine};
        lastfragment = 0;
        getSupportFragmentManager().beginTransaction().add(R.id.mainview, fragHome).show(fragHome).commit();
    }

    /**
     * Hides the current fragment and shows the target, adding it to the container only on first
     * use, so each tab's fragment and its state stay alive between switches.
     */
    private void switchFragment(int lastfragment, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[lastfragment]);
        if (!fragments[index].isAdded()) {
            transaction.add(R.id.mainview, fragments[index]);
        }
        transaction.show(fragments[index]).commit();
    }


    /**
     * Maps each bottom item to its fragment index and switches only when that index differs from
     * lastfragment; returning true marks the item selected, and any unknown id returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener changeFragment = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_tab1:
                    if (lastfragment != 0) {
                        switchFragment(lastfragment, 0);
                        lastfragment = 0;
                    }
                    return true;
                case R.id.item_tab2:
                    if (lastfragment != 1) {
                        switchFragment(lastfragment, 1);
                        lastfragment = 1;
                    }
                    return true;
                case R.id.item_tab3:
                    if (lastfragment != 2) {
                        switchFragment(lastfragment, 2);
                        lastfragment = 2;
                    }
                    return true;
                case R.id.item_tab4:
                    if (lastfragment != 3) {
                        switchFragment(lastfragment, 3);
                        lastfragment = 3;
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * 参数初始化
     */
    private void initParams() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = HttpConstant.getInstance().getAppSvrAddr() + "v2/params";
        RequestParams params = new RequestParams();
        params.put("device_type", "1");
        params.put("app_ver", MyUtils.getVerName(app));
        params.put("username", TextUtils.isEmpty(mCache.getAsString(UniqueKey.APP_USER_NAME.toString())) ? "" : mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    PramInitResponse response = JSON.parseObject(s, PramInitResponse.class);
                    boolean isStillGoOn = CallApiUtils.interceptResponse(response.code, response.errmsg);
                    // If the shared interceptor says to stop, none of the parameters are cached.
                    if (!isStillGoOn)
                        return;
                    if (response.code.equals("1000")) {
                        mCache.put(UniqueKey.PHOTO_SIZE.toString(), response.data.compression_ratio);//存放参数(压缩比)
                        mCache.put(UniqueKey.MSG_COUNT.toString(), response.data.page_size);//存放参数(消息 )
                        mCache.put(UniqueKey.FENCE_STATUS_LOCK.toString(), response.data.fence_status_lock);//存放电子锁状态
                        mCache.put(UniqueKey.GATHER_INTERVAL.toString(), response.data.collect_interval);//采集时间间隔
                        mCache.put(UniqueKey.PACK_INTERVAL.toString(), response.data.pack_interval);//打包时间间隔
                        mCache.put(UniqueKey.SPEED_GATHER_INTERVAL.toString(), response.data.speed_collect_interval);//行车速度收集的时间间隔
                        mCache.put(UniqueKey.ABNORMAL_OFF_SPEED_GATHER_NUMBER.toString(), response.data.report_off_speed_gather_number);//异常熄火前收集行车速度的次数
                        mCache.put(UniqueKey.AVERAGE_SPEED.toString(), response.data.average_speed);//异常车速，上报参考
                        mCache.put(UniqueKey.DRAFT_CHECK_CYCLE.toString(), response.data.draft_check_interval);//草稿检查的时间间隔
                        mCache.put(UniqueKey.MESSAGE_EXPIRED_TIME.toString(), response.data.msg_expired_time);//消息过期的时间间隔
                        mCache.put(UniqueKey.COMMENTS_URL.toString(), response.data.comments_url);//评论链接
                        mCache.put(UniqueKey.QQ_GROUP_NUM.toString(), response.data.qq_group_num);//qq群号码
                        mCache.put(UniqueKey.QQ_GROUP_ANDROID_KEY.toString(), response.data.qq_group_android_key);//qq群key
                        // The two optional values are stored as "" when the server leaves them
                        // empty.
                        mCache.put(UniqueKey.QQ_GROUP_NUM_BC.toString(), TextUtils.isEmpty(response.data.qq_group_num_bc) ? "" : response.data.qq_group_num_bc);//qq群号码_营业部
                        mCache.put(UniqueKey.QQ_GROUP_ANDROID_KEY_BC.toString(), TextUtils.isEmpty(response.data.qq_group_android_key_bc) ? "" : response.data.qq_group_android_key_bc);//qq群key_营业部
                        mCache.put(UniqueKey.REPORT_SPEED_2000.toString(), response.data.report_speed_2000);
                        mCache.put(UniqueKey.REPORT_SPEED_2100.toString(), response.data.report_speed_2100);
                        mCache.put(UniqueKey.REPORT_SPEED_2800.toString(), response.data.report_speed_2800);
                    } else {
                        // Other codes are turned into a message by Constant and shown as a toast;
                        // the old cached values are kept.
                        toast(new Constant().getResult(response.code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, so the previously cached parameters stay in use.
            @Override
            public void onFailure(Throwable throwable, String s) {

            }
        });
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 1000 ms. The first press (or one after a longer gap) shows
        // a hint, stores the time and returns false. A second press within the window opens the
        // home screen instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((System.currentTimeMillis() - exitTime) > 1000) {
                    toastCenter("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                    return false;
                } else {
                    //回到桌面
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
        // Other keys, and back key events other than key-down, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
