/*
 * Serves as the abstract base for the app's screens. onCreate registers the activity with
 * BaseAppHelper, locks portrait orientation, injects views, prepares the AccountMgr and ACache,
 * styles the status bar, and then hands off to the subclass through initPages. The lifecycle
 * callbacks queue LogBean rows in LitePal, choosing the log type by concrete activity class, and
 * forward resume and pause to the push and analytics SDKs. exit() logs the user out: it clears
 * push state, closes any open exception report named by the cached UUID (updating LitePal and
 * posting to the server), wipes cached credentials, finishes the listed activities and restarts at
 * LoginActivity. checkServerIsRun uploads the queued logs and restarts background services, while
 * toasts are routed through a static handler that holds the activity only weakly.
 */
package com.talnelin.optimatrans.ui.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.bean.LogBean;
import com.talnelin.optimatrans.bean.MsgBean;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.logic.AccountMgr;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.service.GPSSpeedService;
import com.talnelin.optimatrans.service.TimerTaskService;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.bc.CreateWaybillActivity;
import com.talnelin.optimatrans.ui.bc.WayBillDetailActivity;
import com.talnelin.optimatrans.ui.v04.DraftBoxActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v07.ExceptionActivity02;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.Bimp;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.DateUtils;
import com.talnelin.optimatrans.util.MyUtils;
import com.talnelin.optimatrans.util.NoticeManager;
import com.talnelin.optimatrans.util.PublicWay;
import com.talnelin.optimatrans.util.StatusBarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.xutils.x;

/**
 * Description: 使用基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate. Used as the context for intents and API calls, and as the target of
     * the instanceof checks in onResume and onDestroy.
     */
    protected Context mContext;

    /**
     * The application object, cast in onCreate. It supplies the current location through
     * getLoc_lat/getLoc_lon and provides stopTrace for logout.
     */
    protected CamelApplication app;
    protected AccountMgr mgr;
    /**
     * Static, so every activity instance shares it. It is set to true on each onResume.
     */
    public static boolean isActive = false;//标记进入app/退出app

    /**
     * The ACache store keyed by UniqueKey names. It holds the token, user name, the UUID of an
     * open exception report and related values. Cleared entries are overwritten with "", so
     * callers test them with TextUtils.isEmpty.
     */
    protected ACache mCache;
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Guards showStopExcepNotification. While it is true, which lasts 2000 ms after a
     * notification, further calls skip posting another message and notification.
     */
    boolean lock = false;
    /**
     * Created during activity construction, so it binds to the looper of the constructing thread.
     * Messages sent from any thread are handled there.
     */
    public MyHandler handler = new MyHandler(this);
    private static final String TAG = "BaseActivity";

    /**
     * Static, so queued messages reference the activity only through the WeakReference. what 1 and
     * 3 show the same short toast, what 2 shows it centred, and any other value does nothing.
     */
    public static class MyHandler extends Handler {
        WeakReference<Activity> weakReference;
        MyHandler(Activity activity) {
            this.weakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // The activity may already be collected when a queued message arrives. In that case
            // act is null and the toast is skipped.
            Activity act = weakReference.get();
            switch (msg.what) {
                case 1:
                    try {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        if (act != null) {
                            Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        if (act != null) {
                            Toast toast = Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        if (act != null) {
                            Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    }
    protected String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pushes the activity onto the BaseAppHelper stack. onDestroy pops it again after
        // super.onDestroy.
        BaseAppHelper.Instance().pushActivity(this);
        super.onCreate(savedInstanceState);
        mContext = this;
        app = (CamelApplication) getApplicationContext();
        // The no-title window feature has to be requested before any content view exists, which is
        // why it comes before view injection and initPages.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // API 26 is the only level left without a forced orientation; every other level is locked
        // to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            // xUtils annotation injection. A failure is only logged, so onCreate carries on and
            // the subclass still reaches initPages.
            x.view().inject(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mgr = new AccountMgr(getApplicationContext());
        mCache = ACache.get(getApplicationContext());
        // Default style is a white status bar with dark icons. The brand check adds the
        // vendor-specific dark-mode call.
        StatusBarUtils.setStatusBarStyle(this, getResources().getColor(R.color.white), true); //默认titlebar颜色为白色;
        if (android.os.Build.BRAND.equals("Xiaomi")) {
            StatusBarUtils.setMiuiStatusBarDarkMode(this, true);
        }

        // Runs after mgr and mCache are ready, so subclasses can use them. name is assigned only
        // afterwards, so it is still null inside initPages.
        initPages();
        name = getName();
    }

    /**
     * 设置状态栏文字颜色等
     *
     * @param isLight true:浅色(默认),false:深色
     */
    public void setTitleBarColor(boolean isLight) {
        // Looks up title_bar in the current content view, so this must be called after the layout
        // is set. Without a title bar, only the status bar changes.
        View titleBarView = findViewById(R.id.title_bar);
        if (isLight) {
            StatusBarUtils.setStatusBarStyle(this, getResources().getColor(R.color.white), true);
            if (android.os.Build.BRAND.equals("Xiaomi")) {
                StatusBarUtils.setMiuiStatusBarDarkMode(this, true);
            }
            if (titleBarView != null) {
                setTitleLayout(titleBarView, true);
            }
        } else {
            StatusBarUtils.setStatusBarStyle(this, getResources().getColor(R.color.colorPrimary), false);
            if (titleBarView != null) {
                setTitleLayout(titleBarView, false);
            }
        }
    }
    /**
     * Expects the back, title and btn_title_right children inside the title bar; a missing child
     * makes the matching call throw NullPointerException. Light mode uses a white background,
     * black arrow and #222222 text, and dark mode uses colorPrimary, a white arrow and white text.
     */
    private void setTitleLayout(View titleBarView, boolean isLight) {
        if (titleBarView == null) {
            return;
        }
        ImageView imgBackBtn = (ImageView) titleBarView.findViewById(R.id.back);
        TextView tvTitle = (TextView) titleBarView.findViewById(R.id.title);
        TextView tvBtnRight = (TextView) titleBarView.findViewById(R.id.btn_title_right);

        if (isLight) {
            titleBarView.setBackgroundResource(R.color.white);
            imgBackBtn.setImageResource(R.mipmap.ic_arrow_left_black);
            tvTitle.setTextColor(Color.parseColor("#222222"));
            tvBtnRight.setTextColor(Color.parseColor("#222222"));
        } else {
            titleBarView.setBackgroundResource(R.color.colorPrimary);
            imgBackBtn.setImageResource(R.mipmap.ic_arrow_left_white);
            tvTitle.setTextColor(Color.parseColor("#ffffff"));
            tvBtnRight.setTextColor(Color.parseColor("#ffffff"));
        }
    }


    public void setTopTitle(String title) {
        // Does nothing when the current layout has no R.id.title view.
        TextView tvTitle = (TextView) findViewById(R.id.title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }


    /**
     * Subclass hook, called once from onCreate after mContext, app, mgr and mCache are set.
     */
    protected abstract void initPages();

    /**
     * EventBus delivers EventType posts here on the main thread. Only the exact text
     * ACTION_CANCEL_EXCEPTION_EXIT triggers a logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgReceiver(EventType msg) {
        String msgStr = msg.getMsg();
        Log.e(TAG, "msg=" + msgStr);
        if (msgStr.equals("ACTION_CANCEL_EXCEPTION_EXIT")) {
            exit();
        }
    }

    //退出登录 处理
    public void exit() {
        QiYuKFManager.logout();
        ACache.get(BaseAppHelper.getActivity()).put(UniqueKey.LAST_TP_STATUS.toString(), "");//退出登录时初始化状态
        ACache.get(BaseAppHelper.getActivity()).put(UniqueKey.LAST_TRANS_NO.toString(), "");
        JPushInterface.clearAllNotifications(app); //退出登录清除所有极光通知
        // Replaces the push alias with "exit". The value 4 is the sequence number the push SDK
        // passes back in its alias callback.
        JPushInterface.setAlias(app, 4, "exit");
        try {
            Handler handler = new Handler();
            // Stopping push is deferred by 2000 ms after the alias change is issued.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JPushInterface.stopPush(app);
                }
            }, 2 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (getApplicationContext() != null) {
                app.stopTrace(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveLogToLocal("1_1_5");
        // A non-empty UUID marks an open exception report. In that branch, cached credentials are
        // cleared by showStopExcepNotification, either immediately when offline or later from the
        // HTTP callback.
        if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString()))) {
            //有异常
            closeException();
        } else {
            //无异常
            clearNativeDate();
        }

        try {
            stopService(new Intent(mContext, TimerTaskService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Finishes every non-null entry of the shared PublicWay list; null slots are skipped.
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)) {
                PublicWay.activityList.get(i).finish();//销毁所有界面

            }

        }
        Bimp.tempSelectBitmaps.clear();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("user_name", mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        // NEW_TASK together with CLEAR_TASK starts the login screen as the root of a fresh task,
        // replacing the existing back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 异常结束
     */
    protected void closeException() {
        // Empties the cached UUID and stops GPSSpeedService first. It then looks for the LitePal
        // row with that uuid. If none exists, it falls back to the newest row by id that has
        // start_time > 0 and an empty e_lon, meaning a report that was started but never closed.
        String uuid = mCache.getAsString(UniqueKey.UUID.toString());
        if (!TextUtils.isEmpty(uuid)) {
            clearData();//清除掉保存的uuid,停止GPS服务
            ExceptionBean bean = dbHasUUid(uuid);
            if (bean != null) {
                summitStopException(bean);//提交结束异常,成功：删数据库，退出登录，提示，失败：退出登录，不删数据库
            } else {
                List<ExceptionBean> exceptionBeans = DataSupport.where(("start_time > ? and e_lon = ? "), "0", "").order("id desc").find(ExceptionBean.class);
                if (exceptionBeans != null && exceptionBeans.size() > 0) {
                    summitStopException(exceptionBeans.get(0));
                }
            }
        }
    }

    private void updateDBCloseDate(String s110, String uuid) {
        try {
            // Makes sure the LitePal database is open before updateAll.
            Connector.getDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Formatting and then reparsing truncates the time to whole seconds. For example,
        // 12:00:05.789 is stored as the millis for 12:00:05.000.
        String end_time = sdf.format(new Date());
        ExceptionBean bean = new ExceptionBean();
        bean.setE_lat(app.getLoc_lat());
        bean.setE_lon(app.getLoc_lon());
        bean.setE_address("");
        try {
            bean.setEnd_time(sdf.parse(end_time).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        bean.setSwitch_type(s110);
        // Only the fields set on this fresh bean are written, to every row whose uuid matches.
        bean.updateAll("uuid = ?", uuid);
    }

    /**
     * Marks the report closed locally and then posts it to v2/reports/id. switch_type "000" stores
     * "110" locally and sends "010" with empty start fields. "100", or any one-character value,
     * stores "120" and sends the full report. Any other value leaves the row unchanged and posts
     * empty params.
     */
    private void summitStopException(final ExceptionBean bean) {
        String end_time = sdf.format(new Date());//异常结束时间
        RequestParams params = new RequestParams();

        final String uuid = bean.getUuid();
        final String switch_type = bean.getSwitch_type();
        if (switch_type.equals("000")) {
            //没点击开启异常
            updateDBCloseDate("110", uuid);
        } else if (switch_type.equals("100") || switch_type.length() == 1) {
            //已点击开启异常
            updateDBCloseDate("120", uuid);
        }
        if (MyUtils.isNetworkAvailable(app)) {
            if (switch_type.equals("000")) {
                //没点击开启异常
                params.put("switch_type", "010");
                params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
                params.put("trans_number", "");
                params.put("content", "");
                params.put("start_lon", "");
                params.put("start_lat", "");
                params.put("start_address", "");
                params.put("start_time", "");
                params.put("uuid", uuid);
                params.put("end_lon", TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());
                params.put("end_lat", TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());
                params.put("end_address", "");
                params.put("end_time", end_time);
                params.put("report_type", "");
            } else if (switch_type.equals("100") || switch_type.length() == 1) {
                //已点击开启异常
                params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
                params.put("trans_number", bean.getTrans_number());
                params.put("username", bean.getUsername());
                params.put("content", bean.getContent());
                params.put("start_lon", TextUtils.isEmpty(bean.getS_lon()) ? "" : bean.getS_lon());
                params.put("start_lat", TextUtils.isEmpty(bean.getS_lat()) ? "" : bean.getS_lat());
                params.put("start_address", bean.getS_address());
                params.put("switch_type", "120");
                // start_time is kept as epoch millis and sent back in the yyyy-MM-dd HH:mm:ss
                // format used by sdf.
                params.put("start_time", TextUtils.isEmpty(bean.getStart_time() + "") ?
                        "" : sdf.format(new Date(bean.getStart_time())));

                params.put("uuid", uuid);
                params.put("end_lon", TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());
                params.put("end_lat", TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());
                params.put("end_address", "");
                // input_type and plate are sent only when the stored plate is non-empty.
                if (!TextUtils.isEmpty(bean.getPlate())) {
                    params.put("input_type", bean.getInput_type());
                    params.put("plate", bean.getPlate());
                }
                params.put("end_time", end_time);
                params.put("report_type", bean.getReport_type());
                // urls holds local paths separated by ';', each posted as a multipart part named
                // file plus its index. For example, "a.jpg;b.jpg" gives file0 and file1. A path
                // that cannot be opened is logged and skipped, but its index is still consumed.
                String urls = bean.getUrls();
                String[] urlArry = urls.split(";");
                for (int i = 0; i < urlArry.length; i++) {
                    try {
                        params.put("file" + i, new File(urlArry[i]));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Every outcome reaches showStopExcepNotification. Only a response with code "1000"
            // also toasts and deletes the LitePal rows for this uuid, so after a failure the row
            // stays for a later attempt.
            ApiCaller.call(mContext, "v2/reports/id", params, true, false, false, new ApiCaller.AHandler(mContext, true, null, null) {
                @Override
                protected void onOk(String response) {
                    super.onOk(response);
                    showStopExcepNotification();
                    try {
                        SimpleResponse presponse = JSON.parseObject(response, SimpleResponse.class);
                        if (presponse.code.equals("1000")) {
                            //成功删数据库
                            toast("结束异常成功");
                            clearData(uuid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    showStopExcepNotification();
                }
            });
        } else {
            showStopExcepNotification();
        }
    }

    /**
     * synchronized together with lock means a second call within 2000 ms writes no message and
     * shows no notification. clearNativeDate still runs on every call.
     */
    private synchronized void showStopExcepNotification() {
        if (!lock) {
            lock = true;
            // Saved before clearNativeDate below, so the message still picks up the cached waybill
            // number and user name.
            saveToMsgLitepal("异常结束", "异常已结束，道路已恢复畅通，注意行车安全。");
            startNotification("异常结束", "异常已结束，道路已恢复畅通，注意行车安全。", CamelApplication.getTag());
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    lock = false;
                }
            }, 2 * 1000);
        }

        clearNativeDate();


    }

    /**
     * 清除缓存中app的用户数据
     */
    private void clearNativeDate() {
        mCache.put(UniqueKey.APP_MOBILE.toString(), "");
        mCache.put(UniqueKey.APP_USER_NAME.toString(), "");
        mCache.put(UniqueKey.TOKEN.toString(), "");
        mCache.put(UniqueKey.PHOTO_URL.toString(), "");
        mCache.put(UniqueKey.FULL_NAME.toString(), "");
        mCache.put(UniqueKey.EXCEP_TRANS_NO.toString(), "");
        mCache.put(UniqueKey.JPUSH_ALIAS.toString(), "");
    }

    protected void saveToMsgLitepal(String title, String content) {
        try {
            Connector.getDatabase();
            MsgBean bean = new MsgBean();
            bean.setTitle(title);
            bean.setWaybillNo(mCache.getAsString(UniqueKey.EXCEP_TRANS_NO.toString()));
            bean.setUserName(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
            bean.setContent(content);
            try {
                bean.setTime(DateUtils.dateTolong());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // New messages are stored unread ("0") with type "1".
            bean.setIsRead("0");
            bean.setType("1");
            bean.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearData(String uuid) {
        try {
            Connector.getDatabase();
            // Deletes every ExceptionBean row whose uuid matches, not just the first one.
            DataSupport.deleteAll(ExceptionBean.class, "uuid = ?", uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every row and returns the first one whose uuid equals the argument. It returns null
     * when nothing matches or when the query fails; a failure is also reported to the crash
     * manager.
     */
    private ExceptionBean dbHasUUid(String uuid) {
        ExceptionBean bean = null;
        try {
            Connector.getDatabase();
            List<ExceptionBean> allBean = DataSupport.findAll(ExceptionBean.class);
            for (ExceptionBean beanItem : allBean) {
                if (beanItem.getUuid().equals(uuid)) {
                    bean = beanItem;
                    return bean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PgyCrashManager.reportCaughtException(mContext, e);
        }
        return bean;
    }

    /**
     * 清除数据
     */
    private void clearData() {
        //清除掉保存的uuid
        mCache.put(UniqueKey.UUID.toString(), "");
        // Stops the GPS service whether or not it is running; stopService on a service that is not
        // running simply returns false.
        stopService(new Intent(mContext, GPSSpeedService.class));
    }



    @Override
    public Resources getResources() {
        // On every call, the configuration is reset to its defaults and applied, so values such as
        // fontScale return to 1. As a result, text sizes do not follow the system font-size
        // setting.
        Resources res = super.getResources();
        Configuration newConfig = new Configuration();    // 这里重新设置Configuration 如果想应该放置最初始的就从最上面调用
        newConfig.setToDefaults();
        try {
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 开启通知
     *
     * @param title   通知标题
     * @param content 通知内容
     * @param tag     通知消息标签
     */
    protected void startNotification(String title, String content, int tag) {
        // Delegates to NoticeManager; tag identifies the notification there.
        NoticeManager.startNotification(title, content, tag);
    }

    protected void toast(String message) {
        // Goes through handler rather than calling Toast directly, so the method can be called
        // from background threads such as HTTP callbacks.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = message;
        handler.sendMessage(msg);
    }


    protected void toastShort(String message) {
        Message msg = new Message();
        // what 3 is handled exactly like what 1.
        msg.what = 3;
        msg.obj = message;
        handler.sendMessage(msg);
    }


    protected void toastCenter(String message) {
        Message msg = new Message();
        // what 2 shows the toast centred on screen.
        msg.what = 2;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    protected void phoneTo(String mobile) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mobile));
        startActivity(intent);
    }

    /**
     * Debounce stamp for checkServerIsRun. A call within 300 ms of the last one that actually ran
     * is dropped. For example, after a run at t=1000, a call at t=1200 is ignored (200 < 300), and
     * a call at t=1350 runs (350 >= 300).
     */
    private long lastClickTime = 0;
    private static final int FAST_CLICK_DELAY_TIME = 300;
    /**
     * Upload state reused across summitDialyLog calls; that method is synchronized on this
     * activity.
     */
    private StringEntity se;
    private AsyncHttpClient client;
    private String url;
    private JSONArray ja;
    private JSONObject jo;
    private List<LogBean> mbList;

    /**
     * Uploads queued logs and starts TimerTaskService, with a toast, if it is not running.
     * GPSSpeedService is restarted only when an exception UUID is cached, the service is not
     * running, and REPORT_TYPE is non-empty and not "2900".
     */
    protected void checkServerIsRun() {
        if ((System.currentTimeMillis() - lastClickTime) < FAST_CLICK_DELAY_TIME) {

            return;
        }
        lastClickTime = System.currentTimeMillis();
        summitDialyLog();
        if (!MyUtils.isServiceRunning(getApplicationContext(), TimerTaskService.class)) {
            toast("启动TimerTaskService");
            Log.e(TAG, "启动TimerTaskService");
            try {
                startService(new Intent(getApplicationContext(), TimerTaskService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString()))) {
            //有异常
            if (!MyUtils.isServiceRunning(getApplicationContext(), GPSSpeedService.class)) {
                if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.REPORT_TYPE.toString()))) {
                    if (!mCache.getAsString(UniqueKey.REPORT_TYPE.toString()).equals("2900")) {
                        try {
                            startService(new Intent(getApplicationContext(), GPSSpeedService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads every LogBean row, builds a JSON array from them and posts it to the log server's
     * v1/log with a 45 s timeout. It returns early when there are no rows.
     */
    private synchronized void summitDialyLog() {

        try {
            client = new AsyncHttpClient();
            client.setTimeout(45 * 1000); // 设置链接超时
            url = HttpConstant.getInstance().getLogSvrAddr() + "v1/log";
            ja = new JSONArray();
            Connector.getDatabase();
            mbList = DataSupport.findAll(LogBean.class);
            if (mbList == null || mbList.size() <= 0) {
                return;
            }
            for (LogBean item : mbList) {
                jo = new JSONObject();
                jo.put("create_time", item.getCreate_time());
                jo.put("device_id", item.getDevice_id());
                jo.put("device_model", item.getDevice_model());
                jo.put("mobile", item.getMobile());
                jo.put("log_type", item.getLog_type());
                jo.put("lon", TextUtils.isEmpty(item.getLon()) ? "" : item.getLon());
                jo.put("lat", TextUtils.isEmpty(item.getLat()) ? "" : item.getLat());
                jo.put("trans_number", item.getTrans_number());
                jo.put("app_ver", item.getApp_ver());

                ja.add(jo);
            }
            Log.e("dana ja=", ja.toJSONString());
            // The array's JSON text is sent as a UTF-8 body with content type application/json.
            se = new StringEntity(ja.toString(), "UTF-8");
            se.setContentType("application/json");

            client.post(mContext, url, se, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(org.json.JSONObject response) {
                    SimpleResponse presponse;
                    try {
                        presponse = JSON.parseObject(response.toString(),
                                SimpleResponse.class);
                        boolean intercept = CallApiUtils.interceptResponse(presponse.code, presponse.errmsg);
                        // When interceptResponse returns false, the handler returns early, so the
                        // rows are kept and super.onSuccess is skipped.
                        if (!intercept) {
                            return;
                        }
                        if(presponse.code.equals("1000")){
                            // A "1000" reply deletes every LogBean row in the table.
                            DataSupport.deleteAll(LogBean.class);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // The rows are kept, so the next checkServerIsRun sends them again.
                    toast("提交日志失败！");
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if a running process named exactly like this package has
     * IMPORTANCE_FOREGROUND. It returns false when the manager or the process list is null.
     */
    public boolean isAppOnForeground() {

        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = null;
        if (activityManager != null) {
            appProcesses = activityManager.getRunningAppProcesses();
        }
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;

    }

    /**
     * 记录日志
     *
     * @param log_type 日志类型
     */
    public void saveLogToLocal(String log_type) {
        // Queues one log row built from the current time, device, cached user, location and
        // waybill. Rows stay in LitePal until summitDialyLog gets a "1000" reply. The version gets
        // an "A" prefix, so version name 1.2.0 is stored as A1.2.0.
        try {
            Connector.getDatabase();
            LogBean bean = new LogBean();
            bean.setCreate_time(sdf.format(new Date()));
            bean.setDevice_id(MyUtils.getImei(getApplicationContext()));
            bean.setMobile(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
            bean.setLon(TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());
            bean.setLat(TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());
            bean.setDevice_model(android.os.Build.MODEL);
            bean.setLog_type(log_type);
            bean.setTrans_number(!TextUtils.isEmpty(mCache.getAsString(UniqueKey.TRANS_NUMBER.toString())) ?
                    mCache.getAsString(UniqueKey.TRANS_NUMBER.toString())
                    : "");
            bean.setApp_ver("A" + MyUtils.getVerName(mContext));
            bean.save();
            Log.e("localLog", bean.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses can override this to name the page for analytics. onCreate reads it once, after
     * initPages.
     */
    public String getName() {
        return TAG;
    }

    /**
     * Starts a view intent for a fixed URI with key appended. It returns true if an activity
     * accepted the intent, and false, with a toast, if startActivity threw.
     */
    protected boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            toast("当前未安装QQ,请安装后使用");
            return false;
        }
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(mContext);
        isActive = true;
        // The log type is chosen by concrete class, and the first matching check wins. Any
        // activity not listed logs "1_1_2".
        if (mContext instanceof MainActivity) {
            saveLogToLocal("1_1_3");
        } else if (mContext instanceof WayBillDetailActivity || mContext instanceof WaybillDetailV04) {
            saveLogToLocal("1_1_4");
        } else if (mContext instanceof CreateWaybillActivity) {
            saveLogToLocal("1_1_13");
        } else if (mContext instanceof ExceptionActivity02) {
            saveLogToLocal("1_4_1");
        } else if (mContext instanceof DraftBoxActivity) {
            saveLogToLocal("1_4_2");
        } else {
            saveLogToLocal("1_1_2");
        }
        // Page start under name; onPause ends the same page.
        MobclickAgent.onPageStart(name);
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(mContext);

        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only MainActivity logs "1_1_1" on destroy.
        if (mContext instanceof MainActivity) {
            saveLogToLocal("1_1_1");
        }
        if (handler != null) {
            // Drops pending toast messages so none are delivered after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        BaseAppHelper.Instance().popActivity(this);
    }

    //解决沉浸式后布局自适应问题
    public void setToolBarStyle(final View toolbar, final View llRootLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int statusHeight = getStatusHeight();
            toolbar.setPadding(0, toolbar.getPaddingTop() + statusHeight, 0, 0);
            ViewGroup.LayoutParams layoutParams = llRootLayout.getLayoutParams();
            layoutParams.height = layoutParams.height + hasNavgtion();
            llRootLayout.setLayoutParams(layoutParams);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusHeight = getStatusHeight();
            toolbar.setPadding(0, toolbar.getPaddingTop() + statusHeight, 0, 0);
        }
    }


    /**
     * 获取NavgationBar高度,不存在时返回0
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int hasNavgtion() {
        int navigationBarHeight = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        display.getMetrics(displayMetrics);
        navigationBarHeight = realMetrics.heightPixels - displayMetrics.heightPixels;
        return navigationBarHeight > 0 ? navigationBarHeight : 0;
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusHeight() {
        // Stays -1 when any of the caught reflective steps fails. In that case setToolBarStyle
        // reduces the top padding by 1 instead of adding a height.
        int statusHeight = -1;
        try {
            // Reads the resource id stored in the internal dimen class's status_bar_height field
            // by reflection, then converts it to pixels with getDimensionPixelSize.
            Class clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = getResources().getDimensionPixelSize(height);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 获取导航栏高度
     */
    public int getNavagtionHeight() {
        // Uses the same reflective lookup with navigation_bar_height and returns -1 when any
        // caught step fails.
        int height = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int realHeight = Integer.parseInt(clazz.getField("navigation_bar_height").get(object).toString());
            height = getResources().getDimensionPixelSize(realHeight);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return height;
    }
}
