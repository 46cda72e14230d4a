/*
 * Runs the home screen that a signed-in user sees after login. On create it moves any saved
 * exception session into the cache, once per install. It then starts location tracing, checks for
 * updates, and subscribes to EventBus and connectivity broadcasts. Each resume refreshes the push
 * alias, the waybill status, the unread badge, and the offline exception upload. The cached
 * ORG_TYPE value picks both the labels on the two main buttons and where they lead, and
 * getWaybillStatus rewrites that value on every resume and every reconnect. One shared dialog
 * field and one reused builder serve every popup, so opening a new dialog replaces the previous
 * reference.
 */
package com.talnelin.optimatrans.ui.v05;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.DownLoadStateListener;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.bean.MsgBean;
import com.talnelin.optimatrans.bean.PramInitResponse;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.bean.WaybillStatusResponse;
import com.talnelin.optimatrans.constant.Constant;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.constant.ValueConstant;
import com.talnelin.optimatrans.customview.BadgeView;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.service.GPSSpeedService;
import com.talnelin.optimatrans.ui.bc.CreateWaybillActivity;
import com.talnelin.optimatrans.ui.bc.MyCreateOrderActivity;
import com.talnelin.optimatrans.ui.bc.MyTakeOrdersActivity;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.ui.v07.ExceptionActivity02;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.FileUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MapUtil;
import com.talnelin.optimatrans.util.MyUtils;
import com.talnelin.optimatrans.util.PermissionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页
 */
@ContentView(R.layout.activity_main05)
public class MainActivity05 extends BaseActivity {

    /**
     * Request code checked in onActivityResult; only a result carrying this code can start the
     * brand-specific power-mode prompt.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * EventBus message text that onEventMainThread reacts to by closing the cached exception
     * session.
     */
    public static final String ACTION_CANCEL_EXCEPTION_AUTO = "ACTION_CANCEL_EXCEPTION_AUTO";// 取消异常上报
    @ViewInject(R.id.tv_net)
    private TextView tv_net;
    @ViewInject(R.id.iv_net)
    private ImageView iv_net;
    /**
     * Unread message count kept as text; noReadCount fills it and showBadgeView parses it, with ""
     * meaning unknown or failed.
     */
    String msg_count = "";
    /**
     * Badge drawn on tv_msg; initPages creates it, but MyGridViewAdapter.getView also reassigns
     * this field.
     */
    private BadgeView badgeView;
    /**
     * Seconds-precision timestamp format shared by the exception stop upload and the local
     * end-time update.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Equals the literal request code 1 that onStart passes to requestPermissions, so doNext
     * reacts to the result of that request.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private static final String TAG = MainActivity05.class.getSimpleName();
    private ConnectionChangeReceiver mConnectionReceiver;
    /**
     * The dialog currently on screen, if any; each popup method dismisses the old one before
     * assigning a new one.
     */
    CustomDialog dialog = null;
    /**
     * One builder, created at field init with this activity, is reused for every dialog, so
     * settings from an earlier build may carry into later ones unless overwritten.
     */
    CustomDialog.Builder builder = new CustomDialog.Builder(this);
    /**
     * Static flag set true in onResume and false in onPause, so other code can tell whether this
     * screen is in front.
     */
    public static boolean isForeground = false;

    /**
     * Guard for showStopExcepNotification; while true, repeat calls within the 2 second window are
     * dropped.
     */
    boolean lock = false;
    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.tv_jiedan)
    private TextView tv_jiedan;
    @ViewInject(R.id.tv_msg)
    private TextView tv_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One-time migration, run only when the UUID store holds a value and the FIRST_UPGRADE
        // marker is absent from the cache; the marker written at the end stops it from running
        // again.
        if (!TextUtils.isEmpty(mgr.getVal(UniqueKey.UUID)) && TextUtils.isEmpty(mCache.getAsString(UniqueKey.FIRST_UPGRADE.toString()))) {
            String uuid = mgr.getVal(UniqueKey.UUID);
            // Prefer the database row whose uuid matches the stored one, and copy its session
            // fields into the cache.
            ExceptionBean bean = dbHasUUid(uuid);
            if (bean != null) {
                mCache.put(UniqueKey.UUID.toString(), uuid);
                mCache.put(UniqueKey.START_TIME.toString(), bean.getStart_time() + "");
                mCache.put(UniqueKey.REPORT_TYPE.toString(), bean.getReport_type());
                mCache.put(UniqueKey.EXCEP_TRANS_NO.toString(), bean.getTrans_number());
            } else {
                // With no uuid match, fall back to the newest row (highest id) that has a positive
                // start_time and an empty e_lon.
                List<ExceptionBean> list = DataSupport.where("start_time > ? and e_lon = ? ", "0", "").order("id desc").find(ExceptionBean.class);
                if (list != null && list.size() > 0) {
                    ExceptionBean bean1 = list.get(0);
                    mCache.put(UniqueKey.UUID.toString(), bean1.getUuid());
                    mCache.put(UniqueKey.START_TIME.toString(), bean1.getStart_time() + "");
                    mCache.put(UniqueKey.REPORT_TYPE.toString(), bean1.getReport_type());
                    mCache.put(UniqueKey.EXCEP_TRANS_NO.toString(), bean1.getTrans_number());
                }
            }
            mCache.put(UniqueKey.FIRST_UPGRADE.toString(), "FIRST_UPGRADE");
        }
        // Builds a new trace for the cached user name and starts it, and also sends user info to
        // the customer-service helper.
        if (app != null) {
            String name = mCache.getAsString(UniqueKey.APP_USER_NAME.toString());
            app.mTrace = new Trace(app.getServiceId(), name);
            app.entityName = name;
            app.startTrace(null);
            QiYuKFManager.setUserInfo(this);
        }
        // The update check runs only if storage write permission is already granted at creation;
        // otherwise it is skipped for this instance, since onRequestPermissionsResult does not
        // call it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            checkUpdate();
        }
        // Registered here and unregistered in onDestroy; the connectivity receiver follows the
        // same pairing.
        EventBus.getDefault().register(this);
        registerReceiver();
        checkStatusAndRefresh();
    }

    /**
     * Sets the two main buttons' text and left icons from the cached ORG_TYPE, and returns without
     * changes when it is empty. For "A" they show my waybills and exception report, and the
     * take-orders button is hidden. Any other value shows create waybill and my created waybills,
     * and the take-orders button is shown.
     */
    private void checkStatusAndRefresh() {
        if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.ORG_TYPE.toString()))) {
            return;
        }
        if (mCache.getAsString(UniqueKey.ORG_TYPE.toString()).equals("A")) {
            tv1.setText("我的运单");
            Drawable drawable = this.getResources().getDrawable(R.mipmap.ic_my_waybill);
            // setCompoundDrawables uses the drawable's bounds as given, so the bounds must be set
            // first or the icon is not drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv1.setCompoundDrawables(drawable, null, null, null);

            tv2.setText("异常上报");
            Drawable drawable1 = this.getResources().getDrawable(R.mipmap.ic_exception);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            tv2.setCompoundDrawables(drawable1, null, null, null);
            tv_jiedan.setVisibility(View.GONE);
        } else {
            tv1.setText("我要创单");
            Drawable drawable = this.getResources().getDrawable(R.mipmap.ic_creat_waybill);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv1.setCompoundDrawables(drawable, null, null, null);

            tv2.setText("我的创单");
            Drawable drawable1 = this.getResources().getDrawable(R.mipmap.ic_my_create_waybill);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            tv2.setCompoundDrawables(drawable1, null, null, null);
            tv_jiedan.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initPages() {
        initParams();
        badgeView = new BadgeView(mContext, tv_msg);
        badgeView.setBadgePosition(2);
    }

    /**
     * xUtils binds this handler to the four menu areas and the take-orders button, so clicks reach
     * it without explicit listeners.
     */
    @Event({R.id.linear1, R.id.linear2, R.id.linear3, R.id.linear4, R.id.tv_jiedan})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear1:// 我的运单
                // Without a cached ORG_TYPE, the first two buttons do nothing until
                // getWaybillStatus has filled it.
                if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.ORG_TYPE.toString()))) {
                    return;
                }
                if (mCache.getAsString(UniqueKey.ORG_TYPE.toString()).equals("A")) {
                    startActivity(new Intent(mContext, WaybillManageActivity.class));
                } else {
                    // For any org type other than "A", create-waybill opens only when no trip is
                    // in progress (TRANS_NUMBER empty) and no plate is bound; otherwise a toast
                    // explains which of the two blocks it.
                    if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()))) {
                        if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.PLATE.toString()))) {
                            startActivity(new Intent(mContext, CreateWaybillActivity.class));
                        } else {
                            ToastUtils.showShort("当前账号已绑定其它车辆，请解绑后重新创单");
                        }
                    } else {
                        ToastUtils.showShort("请先完成当前进行中运单");
                    }
                }
                break;
            case R.id.linear2:// 异常上报
                if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.ORG_TYPE.toString()))) {
                    return;
                }
                if (mCache.getAsString(UniqueKey.ORG_TYPE.toString()).equals("A")) {
                    startActivity(new Intent(mContext, ExceptionActivity02.class));
                } else {
                    startActivity(new Intent(mContext, MyCreateOrderActivity.class));
                    // Records an analytics event for entering the created-waybill list.
                    MobclickAgent.onEvent(mContext, "enter_bc_waybill");
                }
                break;
            case R.id.linear3://  消息提醒
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
            case R.id.linear4:// 设置
                startActivity(new Intent(mContext, MySetting.class));
                break;
            case R.id.tv_jiedan:// 我的接单
                // Take-orders is blocked only while a trip is in progress and the cached
                // TRANS_TYPE is not "A".
                if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.TRANS_NUMBER.toString())) && !mCache.getAsString(UniqueKey.TRANS_TYPE.toString()).equals("A")) {
                    ToastUtils.showShort("请先完成当前进行中运单");
                } else {
                    startActivity(new Intent(mContext, MyTakeOrdersActivity.class));
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing the shared dialog when the activity stops keeps it from staying attached to a
        // hidden window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Fetches the user's current trip status with the cached token and rewrites TRANS_NUMBER,
     * PLATE, ORG_NAME, ORG_TYPE and TRANS_TYPE in the cache. It then relabels the buttons through
     * checkStatusAndRefresh. onResume calls it, and so does the connectivity receiver each time a
     * network comes up.
     */
    public void getWaybillStatus() {
        RequestParams p = new RequestParams();
        p.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        ApiCaller.call(mContext, "v2/transports/status/id", p, false, false, true, new ApiCaller.AHandler(mContext, true, null, null) {
            @Override
            protected void onOk(String body) {
                super.onOk(body);
                Log.e(TAG + " WaybillStatus=", body);
                try {
                    WaybillStatusResponse r = JSON.parseObject(body, WaybillStatusResponse.class);

                    // Stops here when the shared response interceptor returns false, and the
                    // switch below is skipped.
                    if (!CallApiUtils.interceptResponse(r.code, r.errmsg)) return;

                    switch (r.code) {
                        case "1000":
                            // count "0" or empty clears the current trip number; count "1" stores
                            // trans_number as the trip in progress. Any other count leaves the
                            // cached trip number unchanged.
                            if (TextUtils.isEmpty(r.data.count) || r.data.count.equals("0")) {
                                mCache.put(UniqueKey.TRANS_NUMBER.toString(), "");
                            }
                            if (r.data.count.equals("1")) {
                                mCache.put(UniqueKey.TRANS_NUMBER.toString(), r.data.trans_number);// 有进行中运单
                            }
                            // Missing server fields are stored as "" rather than null, so later
                            // getAsString checks see an empty value.
                            mCache.put(UniqueKey.PLATE.toString(), TextUtils.isEmpty(r.data.plate) ? "" : r.data.plate);
                            mCache.put(UniqueKey.ORG_NAME.toString(), TextUtils.isEmpty(r.data.org_name) ? "" : r.data.org_name);
                            mCache.put(UniqueKey.ORG_TYPE.toString(), TextUtils.isEmpty(r.data.org_type) ? "" : r.data.org_type);
                            mCache.put(UniqueKey.TRANS_TYPE.toString(), TextUtils.isEmpty(r.data.trans_type) ? "" : r.data.trans_type);
                            // An empty org type after the update shows a debug toast and skips
                            // relabeling, so the buttons keep their previous state.
                            if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.ORG_TYPE.toString()))) {
                                ToastUtils.showShort("org_type is null");
                                return;
                            } else {
                                checkStatusAndRefresh();
                            }
                            break;
                        default:
                            // Any code other than "1000" that passes the interceptor shows the
                            // server's errmsg in a one-button dialog over the activity that
                            // BaseAppHelper returns.
                            JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", r.errmsg, "确定", "", new OnDiaClickListener() {
                                @Override
                                public void setClick(DialogFragment dialogFragment, boolean isConfirm) {
                                    try {
                                        dialogFragment.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver, the EventBus subscription and the update listener before the base
        // teardown, so nothing calls back into a destroyed activity.
        unregisterReceiver();
        EventBus.getDefault().unregister(this);
        PgyUpdateManager.unRegister();
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // If any of camera, coarse location, fine location or storage write is missing,
            // permissions are requested again on every start.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // The first time, an explanation dialog comes first; tapping its next button
                // records FIRST_USE_PERMISSION and then requests. Later starts request directly
                // without the dialog.
                if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.FIRST_USE_PERMISSION.toString()))) {
                    dialog = builder.cancelTouchout(false).view(R.layout.layout_custom_permision)
                            .heightDimenRes(R.dimen.dialog_height)
                            .widthDimenRes(R.dimen.dialog_width)
                            .style(R.style.Dialog)
                            .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mCache.put(UniqueKey.FIRST_USE_PERMISSION.toString(), "FIRST_USE_PERMISSION");
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    // Requests all five PERMISSIONS, which also include read
                                    // storage, with code 1 so doNext handles the result.
                                    ActivityCompat.requestPermissions(MainActivity05.this, PERMISSIONS, 1);
                                }
                            }).build();
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app != null) {
            JPushInterface.resumePush(app);
            setAlias();
        }
        getWaybillStatus();
        msg_count = noReadCount();
        showBadgeView();
        isForeground = true;
        checkServerIsRun();
        EventBus.getDefault().post(new EventType("ACTION_SUMMIT_ALL_EXCEPTION"));// 提交本地离线数据
    }

    /**
     * Worked cases: msg_count "7" shows 7; "150" is over 99 and shows "..."; "0" or "" hides the
     * badge. A non-numeric value would make parseInt throw.
     */
    private void showBadgeView() {
        if (!TextUtils.isEmpty(msg_count) && Integer.parseInt(msg_count) > 0) {
            if (Integer.parseInt(msg_count) > 99) {
                badgeView.setText("...");
            } else {
                badgeView.setText(msg_count);
            }
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * Permission set requested in onStart; it is one wider than the onStart check, adding read
     * storage.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Acts only on request code 1; if PermissionUtil reports any result not granted, it shows the
     * dialog that sends the user to app settings.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                showNeedNecessaryPermisionDialog();// 需要打开权限设置
            }
        }
    }

    /**
     * Dialog that lists which permissions are still missing. Each row is shown when
     * checkSelfPermission returns -1, the platform's PERMISSION_DENIED. Its button opens this
     * app's system settings page.
     */
    private void showNeedNecessaryPermisionDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = builder.cancelTouchout(false).view(R.layout.layout_custom_normal)
                .heightDimenRes(R.dimen.dialog_height_permision)
                .widthDimenRes(R.dimen.dialog_width)
                .titleAndContent("缺少必要条件", "我们需要获取以下权限才能为您提供服务")
                .showDescList(true)
                .showCamera(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == -1)// 没有获取就显示
                .showLoc(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == -1)
                .showFile(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1)
                .style(R.style.Dialog)
                .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        startAppSettings();
                    }
                }).build();
        dialog.show();
    }


    /**
     * On devices whose Build.BRAND matches the string below, and only until GOD_MODE is recorded,
     * a dialog offers to open the vendor's power-saving screen. Tapping the button records
     * GOD_MODE first, so the prompt does not return even if the launch fails. On other devices, or
     * once recorded, it goes straight to the GPS check.
     */
    private void closeXiaoMiShenyinMode() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (Build.BRAND.equals("Xiaomi") && TextUtils.isEmpty(mCache.getAsString(UniqueKey.GOD_MODE.toString()))) {
            dialog = builder.cancelTouchout(false).view(R.layout.layout_custom_normal)
                    .heightDimenRes(R.dimen.dialog_height_normal)
                    .widthDimenRes(R.dimen.dialog_width)
                    .style(R.style.Dialog)
                    .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            try {
                                mCache.put(UniqueKey.GOD_MODE.toString(), "GOD_MODE");
                                // Launches a fixed activity in a vendor settings package by
                                // component name; the catch keeps a missing component from
                                // crashing the screen.
                                Intent intent = new Intent("android.intent.action.MAIN");
                                intent.addCategory("android.intent.category.LAUNCHER");
                                ComponentName cn = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.PowerHideModeActivity");
                                intent.setComponent(cn);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).build();
            dialog.show();
        } else {
            checkGpsSetting();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does not call super; it acts only on OVERLAY_PERMISSION_REQ_CODE and only while GOD_MODE
        // has not been recorded.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE && TextUtils.isEmpty(mCache.getAsString(UniqueKey.GOD_MODE.toString()))) {
            closeXiaoMiShenyinMode();
        }
    }

    /**
     * Does nothing when GPS is already on. Otherwise it shows a dialog the user cannot cancel,
     * whose two tip lines depend on Build.BRAND; unlisted brands get the generic tips in the
     * default branch. Its button opens location settings.
     */
    private void checkGpsSetting() {
        if (!MapUtil.isGpsOpen(this)) {// 校验GPS是否开启
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            String tips1;
            String tips2;
            String brand = Build.BRAND;
            switch (brand) {
                case "Xiaomi":
                    tips1 = "• 开启位置服务";
                    tips2 = "• 定位模式选择高精确度";
                    break;
                case "OPPO":
                    tips1 = "• 打开定位服务";
                    tips2 = "• 定位模式选择准确度高";
                    break;
                case "HUAWEI":
                // Both brand strings share one set of tips through the fall-through.
                case "HONOR":
                    tips1 = "• 允许访问我的位置信息";
                    tips2 = "• 定位模式选择是用GPS,WLAN和移动网络";
                    break;
                default:
                    tips1 = "• 同时打开GPS定位和网络定位";
                    tips2 = "• 若有定位模式，请选择定位最准确的模式";
                    break;
            }

            dialog = builder.cancelTouchout(false).cancelable(false).view(R.layout.layout_custom_gps)
                    .heightDimenRes(R.dimen.dialog_height_normal)
                    .widthDimenRes(R.dimen.dialog_width)
                    .titleAndContent("请打开GPS定位", "")
                    .setTips(tips1, tips2)
                    .style(R.style.Dialog)
                    .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
     * Opens location source settings, and falls back to the main settings screen when no activity
     * handles the first action; a failure in the fallback is logged only.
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
     * Sets the cached JPush alias with sequence number 1; an empty or invalid alias only shows a
     * toast and leaves push registration unchanged.
     */
    private void setAlias() {
        String alias = mCache.getAsString(UniqueKey.JPUSH_ALIAS.toString());
        if (TextUtils.isEmpty(alias)) {
            toast("alias不能为空");
            return;
        }

        if (!MyUtils.isValidTagAndAlias(alias)) {
            toast("格式不对");
            return;
        }

        JPushInterface.setAlias(mContext, 1, alias);
    }

    /**
     * Delivered on the main thread, so the cache and UI can be used directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventType eventType) {
        String msg = eventType.getMsg();
        String switch_type = eventType.getSwitch_type();
        Log.e(TAG, "msg=" + msg + ", switch_type=" + switch_type);
        // Handles only the cancel-exception message, and only when a UUID is cached. clearData()
        // runs first, blanking the UUID and stopping the speed service before the upload starts.
        // The lookup then uses the UUID read before clearing, falling back to the newest row with
        // a positive start_time and an empty e_lon.
        if (msg.equals(ACTION_CANCEL_EXCEPTION_AUTO)) {
            if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString()))) {
                String uuid = mCache.getAsString(UniqueKey.UUID.toString());
                clearData();
                ExceptionBean bean = dbHasUUid(uuid);
                if (bean != null) {
                    summitStopException(bean);
                } else {
                    List<ExceptionBean> list = DataSupport.where("start_time > ? and e_lon = ?", "0", "").order("id desc").find(ExceptionBean.class);
                    if (list != null && list.size() > 0) {
                        ExceptionBean bean1 = list.get(0);
                        summitStopException(bean1);
                    }
                }

            }
        }
    }

    /**
     * Closes one exception record, first locally and then on the server when a network is
     * available. Worked mapping: stored switch_type "000" saves "110" locally and sends "010";
     * "100" or any one-character type saves "120" and sends "120" with the full record. Any other
     * type changes nothing locally and sends no parameters.
     */
    private void summitStopException(ExceptionBean bean) {
        String end_time = sdf.format(new Date());
        RequestParams p = new RequestParams();
        final String uuid = bean.getUuid();
        final String switch_type = bean.getSwitch_type();
        // The local database row is updated before any network check, so the record keeps its end
        // time and new switch type even when offline or when the upload fails.
        if (switch_type.equals("000")) {
            updateDBCloseDate("110", uuid);
        } else if (switch_type.equals("100") || switch_type.length() == 1) {
            updateDBCloseDate("120", uuid);
        }

        if (MyUtils.isNetworkAvailable(app)) {
            if (switch_type.equals("000")) {
                p.put("switch_type", "010");
                p.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
                p.put("trans_number", "");
                p.put("content", "");
                p.put("s_lon", "");
                p.put("s_lat", "");
                p.put("s_address", "");
                p.put("start_time", "");
                p.put("uuid", uuid);
                p.put("e_lon", TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());
                p.put("e_lat", TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());
                p.put("e_address", "");
                p.put("end_time", end_time);
                p.put("report_type", "");
            } else if (switch_type.equals("100") || switch_type.length() == 1) {
                p.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
                p.put("trans_number", bean.getTrans_number());
                p.put("username", bean.getUsername());
                p.put("content", bean.getContent());
                p.put("start_lon", TextUtils.isEmpty(bean.getS_lon()) ? "" : bean.getS_lon());
                p.put("start_lat", TextUtils.isEmpty(bean.getS_lat()) ? "" : bean.getS_lat());
                p.put("start_address", bean.getS_address());
                p.put("switch_type", "120");
                p.put("start_time", TextUtils.isEmpty(bean.getStart_time() + "") ? "" : sdf.format(new Date(bean.getStart_time())));
                p.put("uuid", uuid);
                p.put("end_lon", TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());
                p.put("end_lat", TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());
                p.put("end_address", "");
                if (!TextUtils.isEmpty(bean.getPlate())) {
                    p.put("input_type", bean.getInput_type());
                    p.put("plate", bean.getPlate());
                }
                p.put("end_time", end_time);
                p.put("report_type", bean.getReport_type());
                // urls are semicolon-joined paths; "a.jpg;b.jpg" becomes parts file0 and file1. A
                // path whose file is missing is skipped through FileNotFoundException, leaving a
                // gap in the numbering.
                String[] files = bean.getUrls().split(";");
                for (int i = 0; i < files.length; i++) {
                    try {
                        p.put("file" + i, new File(files[i]));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only server code "1000" deletes the local row, with clearData(uuid); every other
            // reply, a failure, or no network keeps the row for later upload. Every outcome still
            // shows the end notification and posts "show_no_exception".
            ApiCaller.call(this, "v2/reports/id", p, true, true, false, new ApiCaller.AHandler(MainActivity05.this, true, null, null) {
                @Override
                protected void onOk(String body) {
                    super.onOk(body);
                    try {
                        SimpleResponse r = com.alibaba.fastjson.JSON.parseObject(body, SimpleResponse.class);
                        if (!CallApiUtils.interceptResponse(r.code, r.errmsg)) return;
                        switch (r.code) {
                            case "1000":
                                toast("结束异常成功");
                                clearData(uuid);
                                showStopExcepNotification();
                                EventBus.getDefault().post(new EventType("show_no_exception"));
                                break;
                            default:
                                showStopExcepNotification();
                                EventBus.getDefault().post(new EventType("show_no_exception"));
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    showStopExcepNotification();
                    EventBus.getDefault().post(new EventType("show_no_exception"));
                }
            });
        } else {
            showStopExcepNotification();
            EventBus.getDefault().post(new EventType("show_no_exception"));
        }
    }

    /**
     * Writes the current location as end coordinates and the new switch type onto every row with
     * this uuid. The end time is formatted and parsed back, which drops milliseconds; 12:00:05.789
     * is stored as 12:00:05.000.
     */
    private void updateDBCloseDate(String switchType, String uuid) {
        String end_time = sdf.format(new Date());
        ExceptionBean b = new ExceptionBean();
        b.setE_lat(app.getLoc_lat());
        b.setE_lon(app.getLoc_lon());
        b.setE_address("");
        try {
            b.setEnd_time(sdf.parse(end_time).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        b.setSwitch_type(switchType);
        b.updateAll("uuid = ?", uuid);
    }

    /**
     * Deletes every local exception row with the given uuid; Connector.getDatabase() opens or
     * creates the LitePal database before the delete. Errors are logged and ignored.
     */
    private void clearData(String uuid) {
        try {
            Connector.getDatabase();
            DataSupport.deleteAll(ExceptionBean.class, "uuid = ?", uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every stored exception row and returns the first whose uuid equals the argument. It
     * returns null when none match or the read throws.
     */
    private ExceptionBean dbHasUUid(String uuid) {
        ExceptionBean bean = null;
        try {
            Connector.getDatabase();
            List<ExceptionBean> list = DataSupport.findAll(ExceptionBean.class);
            for (ExceptionBean bean2 : list) {
                if (bean2.getUuid().equals(uuid)) {
                    bean = bean2;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * The lock makes calls within 2 seconds of the first one do nothing, so the several paths in
     * summitStopException that can each end with this call produce one saved message and one
     * notification. The reset runs on the main looper after the delay.
     */
    private synchronized void showStopExcepNotification() {
        if (!lock) {
            lock = true;
            saveToMsgLitepal("异常结束", "异常已结束，道路已恢复畅通，注意行车安全。");
            startNotification("异常结束", "异常已结束，道路已恢复畅通，注意行车安全。", CamelApplication.getTag());
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    lock = false;
                }
            }, 2000);

        }
    }

    /**
     * Overload without arguments: blanks the cached UUID and stops GPSSpeedService; no database
     * rows are touched.
     */
    private void clearData() {
        mCache.put(UniqueKey.UUID.toString(), "");
        Intent intent = new Intent(this, GPSSpeedService.class);
        stopService(intent);
    }

    /**
     * Opens this app's details page in system settings, identified by a "package:" URI built from
     * getPackageName().
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * Registers a forced update check whose listener picks among installing a cached APK,
     * downloading silently, or asking first. The choice depends on the version code's last digit,
     * whether the APK already exists on disk, and whether Wi-Fi is connected. Every completed
     * download deletes the file at the APK_VERSION path and records the new version code under
     * that key.
     */
    private void checkUpdate() {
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
                        // Version code 120 gives 120 % 10 = 0 and takes this branch; 123 gives 3
                        // and takes the else branch. A non-numeric code would throw
                        // NumberFormatException out of the listener.
                        if (Integer.parseInt(appBean.getVersionCode()) % 10 == 0) {// 版本号尾数为0时直接下载安装
                            String apkPath = ValueConstant.getApkPath(KeyConstant.APK_VERSION);
                            // In this branch an APK already at the APK_VERSION path is installed
                            // at once, without comparing it to appBean's version.
                            if (FileUtils.isExist(apkPath)) {
                                MyUtils.install(MainActivity05.this, apkPath);
                            } else {
                                MyUtils.downloadApk(MainActivity05.this, false, appBean.getDownloadURL(), appBean.getVersionCode(), new DownLoadStateListener() {
                                    @Override
                                    public void onComplete(String path) {
                                        FileUtils.deleteFile(ValueConstant.getApkPath(KeyConstant.APK_VERSION));
                                        mCache.put(KeyConstant.APK_VERSION, appBean.getVersionCode());
                                        MyUtils.install(MainActivity05.this, path);
                                    }
                                });
                            }
                        } else {
                            // For other versions, an APK already stored under this version code
                            // only prompts for install.
                            if (FileUtils.isExist(ValueConstant.getApkPath(appBean.getVersionCode()))) {
                                JumpUtils.onBack(MainActivity05.this, false, "", "新版全球集运已在wifi环境下下载完成，赶紧安装吧", "立即安装", "", new OnDiaClickListener() {
                                    @Override
                                    public void setClick(DialogFragment dialogFragment, boolean isConfirm) {
                                        try {
                                            dialogFragment.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (isConfirm) {
                                            MyUtils.install(MainActivity05.this, ValueConstant.getApkPath(appBean.getVersionCode()));
                                        }
                                    }
                                });
                            } else {
                                // On Wi-Fi the download starts without asking, and the install
                                // prompt appears when it completes. Off Wi-Fi the user is asked
                                // first, and a confirmed download installs straight away on
                                // completion.
                                if (NetworkUtils.isWifiConnected()) {
                                    MyUtils.downloadApk(MainActivity05.this, false, appBean.getDownloadURL(), appBean.getVersionCode(), new DownLoadStateListener() {
                                        @Override
                                        public void onComplete(String path) {
                                            FileUtils.deleteFile(ValueConstant.getApkPath(KeyConstant.APK_VERSION));
                                            mCache.put(KeyConstant.APK_VERSION, appBean.getVersionCode());
                                        JumpUtils.onBack(MainActivity05.this, false, "", "新版全球集运已在wifi环境下下载完成，赶紧安装吧", "立即安装", "", new OnDiaClickListener() {
                                            @Override
                                            public void setClick(DialogFragment dialogFragment, boolean isConfirm) {
                                                try {
                                                    dialogFragment.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (isConfirm) {
                                                    MyUtils.install(MainActivity05.this, ValueConstant.getApkPath(appBean.getVersionCode()));
                                                }
                                            }
                                        });
                                        }
                                    });
                                } else {
                                    JumpUtils.onBack(MainActivity05.this, false, "版本升级", "发现新版本" + appBean.getVersionName() + "，是否安装升级？", "立即升级", "以后再说", new OnDiaClickListener() {
                                        @Override
                                        public void setClick(DialogFragment dialogFragment, boolean isConfirm) {
                                            try {
                                                dialogFragment.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (isConfirm) {
                                                MyUtils.downloadApk(MainActivity05.this, true, appBean.getDownloadURL(), appBean.getVersionCode(), new DownLoadStateListener() {
                                                    @Override
                                                    public void onComplete(String path) {
                                                        FileUtils.deleteFile(ValueConstant.getApkPath(KeyConstant.APK_VERSION));
                                                        mCache.put(KeyConstant.APK_VERSION, appBean.getVersionCode());
                                                        MyUtils.install(MainActivity05.this, path);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }

                            }
                        }
                    }
                    // Failures of the update check are ignored with no message.
                    @Override
                    public void checkUpdateFailed(Exception e) {
                    }
                })
                .register();
    }

    /**
     * Registers for connectivity changes; because that broadcast is sticky, onReceive also runs
     * once right after registration and sets the initial network banner.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectionReceiver = new ConnectionChangeReceiver();
        registerReceiver(mConnectionReceiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mConnectionReceiver);
    }

    /**
     * Inner, non-static receiver so it can update this activity's banner views and call
     * getWaybillStatus.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager conn = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Offline only when neither the mobile nor the Wi-Fi network reports connected; it
                // logs the local code "1_1_5" and shows the no-network banner. Any connection
                // restores the banner and refreshes the trip status.
                if (!mobileInfo.isConnected() && !wifiInfo.isConnected()) {
                    saveLogToLocal("1_1_5");
                    iv_net.setImageResource(R.mipmap.ic_no_network);
                    tv_net.setText("当前网络异常，请检查网络连接。");
                } else {
                    iv_net.setImageResource(R.mipmap.ic_network);
                    tv_net.setText("当前网络良好，请小心驾驶。");
                    getWaybillStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches server-side runtime settings with a plain client rather than ApiCaller, sending
     * device type "1", the app version and the cached user name ("" when absent). On code "1000"
     * each value is written to its cache key for other screens to read. A network failure is
     * ignored, so previously cached values stay in use.
     */
    private void initParams() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = HttpConstant.getInstance().getAppSvrAddr() + "v2/params";
        RequestParams params = new RequestParams();
        params.put("device_type", "1");
        params.put("app_ver", MyUtils.getVerName(app));// 版本
        params.put("username", TextUtils.isEmpty(mCache.getAsString(UniqueKey.APP_USER_NAME.toString())) ? "" : mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String body) {
                try {
                    PramInitResponse r = com.alibaba.fastjson.JSON.parseObject(body, PramInitResponse.class);
                    if (!CallApiUtils.interceptResponse(r.code, r.errmsg)) return;
                    switch (r.code) {
                        case "1000":
                            mCache.put(UniqueKey.PHOTO_SIZE.toString(), r.data.compression_ratio);
                            mCache.put(UniqueKey.MSG_COUNT.toString(), r.data.page_size);
                            mCache.put(UniqueKey.FENCE_STATUS_LOCK.toString(), r.data.fence_status_lock);
                            mCache.put(UniqueKey.GATHER_INTERVAL.toString(), r.data.collect_interval);
                            mCache.put(UniqueKey.PACK_INTERVAL.toString(), r.data.pack_interval);
                            mCache.put(UniqueKey.SPEED_GATHER_INTERVAL.toString(), r.data.speed_collect_interval);
                            mCache.put(UniqueKey.ABNORMAL_OFF_SPEED_GATHER_NUMBER.toString(), r.data.report_off_speed_gather_number);
                            mCache.put(UniqueKey.AVERAGE_SPEED.toString(), r.data.average_speed);
                            mCache.put(UniqueKey.DRAFT_CHECK_CYCLE.toString(), r.data.draft_check_interval);
                            mCache.put(UniqueKey.MESSAGE_EXPIRED_TIME.toString(), r.data.msg_expired_time);
                            mCache.put(UniqueKey.COMMENTS_URL.toString(), r.data.comments_url);
                            mCache.put(UniqueKey.QQ_GROUP_NUM.toString(), r.data.qq_group_num);
                            mCache.put(UniqueKey.QQ_GROUP_ANDROID_KEY.toString(), r.data.qq_group_android_key);
                            // The two group fields for the non-"A" variant may be missing, so they
                            // are stored as "" instead of null.
                            mCache.put(UniqueKey.QQ_GROUP_NUM_BC.toString(), TextUtils.isEmpty(r.data.qq_group_num_bc) ? "" : r.data.qq_group_num_bc);
                            mCache.put(UniqueKey.QQ_GROUP_ANDROID_KEY_BC.toString(), TextUtils.isEmpty(r.data.qq_group_android_key_bc) ? "" : r.data.qq_group_android_key_bc);

                            mCache.put(UniqueKey.REPORT_SPEED_2000.toString(), r.data.report_speed_2000);
                            mCache.put(UniqueKey.REPORT_SPEED_2100.toString(), r.data.report_speed_2100);
                            mCache.put(UniqueKey.REPORT_SPEED_2800.toString(), r.data.report_speed_2800);
                            break;
                        default:
                            // Other codes show the message that Constant maps from the response
                            // code.
                            toast(new Constant().getResult(r.code));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    /**
     * Counts this user's messages with isRead "0" in the local database and returns the count as
     * text. It returns "" if the query throws, which showBadgeView treats as no badge.
     */
    protected String noReadCount() {
        try {
            Connector.getDatabase();
            List<MsgBean> list = DataSupport.where("isRead = ? and userName = ?", "0", mCache.getAsString(UniqueKey.APP_USER_NAME.toString())).find(MsgBean.class);
            return list.size() + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Time of the last Back press that showed the exit hint; starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;// 需要两次back退出应用

    /**
     * Grid adapter over maps with "ItemText" and "ItemImage" entries; getItem returns the
     * position, not the map.
     */
    class MyGridViewAdapter extends BaseAdapter {// 基本的适配器
        ArrayList<HashMap<String, Object>> meumList;

        public MyGridViewAdapter(ArrayList<HashMap<String, Object>> meumList) {
            super();
            this.meumList = meumList;
        }

        @Override
        public int getCount() {
            return meumList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Hodler hodler;
            if (convertView == null) {
                hodler = new Hodler();
                convertView = getLayoutInflater().inflate(R.layout.main_grid_item, null);
                hodler.img = (ImageView) convertView.findViewById(R.id.ItemImage);
                hodler.text = (TextView) convertView.findViewById(R.id.ItemText);

                // Overwrites the activity's badgeView field with a badge on this cell's image. The
                // count is applied only when the cell is first inflated and only at position 2, so
                // a recycled view keeps its earlier badge state.
                badgeView = new BadgeView(mContext, hodler.img);
                badgeView.setBadgePosition(2);

                if (!TextUtils.isEmpty(msg_count) && Integer.parseInt(msg_count) > 0 && position == 2) {
                    if (Integer.parseInt(msg_count) > 99) {
                        badgeView.setText("...");
                    } else {
                        badgeView.setText(msg_count);
                    }
                    badgeView.show();
                } else {
                    badgeView.hide();
                }

                convertView.setTag(hodler);
            } else {
                hodler = (Hodler) convertView.getTag();
            }

            hodler.text.setText(meumList.get(position).get("ItemText").toString());
            // ItemImage must hold an Integer resource id, or the cast throws.
            hodler.img.setImageResource((Integer) meumList.get(position).get("ItemImage"));
            return convertView;
        }

        class Hodler {
            ImageView img;
            TextView text;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 两次返回退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Worked case: a press 1500 ms after the last hint is over 1000, so it shows the hint
            // again and returns false. A press 600 ms after sends the user to the home screen
            // without finishing this activity.
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                toastCenter("再按一次退出程序");
                exitTime = System.currentTimeMillis();
                return false;
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName() {
        // Returns the simple class name, "MainActivity05".
        return MainActivity05.class.getSimpleName();
    }
}
