/*
 * Runs the sign-in screen. A login tap checks the phone and password fields and first fetches
 * app-wide settings from the server. Only when that succeeds does it post the credentials, cache
 * the returned profile and token, register the push alias and open either the main screen or the
 * initial-password screen. Settings and profile values go into the shared cache mCache under
 * UniqueKey and KeyConstant names. The one ProgressDialog field spans both requests and is closed
 * again in onDestroy. A separate dialog stores an environment mode in HttpConstant, the same
 * singleton both requests take their base address from.
 */
package com.talnelin.optimatrans.ui;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.LogBean;
import com.talnelin.optimatrans.bean.LoginBean;
import com.talnelin.optimatrans.bean.PramInitResponse;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.customview.PasswordInputView;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.ui.bc.ForgetPassWordActivity;
import com.talnelin.optimatrans.ui.bc.UserRegisterActivity;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.ClassPathResource;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;

import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    public static final String TAG = "LoginActivity";
    private boolean mbDisplayFlg = false;
    /**
     * Reused by the forget-password and register branches of onClick, each of which overwrites it
     * before starting its activity.
     */
    Intent intent;

    @ViewInject(R.id.inputPhoneView)
    private PasswordInputView inputPhoneView;//手机号
    @ViewInject(R.id.inputPwdView)
    private PasswordInputView inputPwdView;//密码
    @ViewInject(R.id.tv_login)
    private TextView tv_login;
    @ViewInject(R.id.changeEnv)
    private TextView changeEnvView;
    private String user_name;

    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarColor(true);
    }

    @Override
    public void initPages() {

        changeEnvView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        changeEnvView.setText(Html.fromHtml("<u>" + "更改环境" + "<u/>"));
        changeEnvView.setVisibility(View.VISIBLE);

        // Run once before any text is restored, so the button starts disabled and dimmed until
        // both fields hold text.
        setLoginBtnState();

        // Prefills from the number cached by the last successful login, which loginToMainActivity
        // stores under this same TELEPHONE key.
        String lastLoginTele = mCache.getAsString(UniqueKey.TELEPHONE.toString());
        user_name = getIntent().getStringExtra("user_name");


        // One watcher shared by both fields re-evaluates the button after every edit, so the
        // enabled state always reflects both fields together.
        TextWatcher textSensor = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setLoginBtnState();
            }
        };
        inputPwdView.setMode(2);
        inputPhoneView.setMode(3);
        inputPwdView.addTextChangedListener(textSensor);
        inputPhoneView.addTextChangedListener(textSensor);

        // Only a non-empty cached value is written, so on first use the field stays blank.
        if (!TextUtils.isEmpty(lastLoginTele)) {
            inputPhoneView.setText(lastLoginTele);
        }

    }


    @Event(value = {R.id.tv_login, R.id.tv_forget, R.id.tv_register, R.id.ll_all_back, R.id.changeEnv})
    private void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_all_back:
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    try {
                        // getCurrentFocus returns null when no view has focus; the catch absorbs
                        // the resulting exception, so the tap then simply does nothing.
                        imm.hideSoftInputFromWindow(this.getCurrentFocus()
                                .getApplicationWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_login:
                // Both values are trimmed before checking, so input of only spaces counts as empty
                // here, while setLoginBtnState counts untrimmed length.
                String phone = inputPhoneView.getText().trim();
                String pwd = inputPwdView.getText().trim();
                if (TextUtils.isEmpty(phone)) {
                    toast("请输入手机号码");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    toast("请输入密码");
                    return;
                }
                // The format check runs after both empty checks, so each failed attempt shows
                // exactly one message and returns before any network call.
                if (!ClassPathResource.isMobileNO(phone)) {
                    toast("请输入正确的11位手机号");
                    return;
                }

                //开启继续推送，以避免前面的崩溃操作将定时器停止
                JPushInterface.resumePush(app);

                //初始化参数
                initParams(phone, pwd);

                break;
            case R.id.tv_forget://忘记密码
                // Passes the trimmed typed number so the reset screen can prefill it; the from and
                // PWD_MODE extras mark a user-started reset, unlike the init_pwd mode used after
                // login.
                intent = new Intent(this, ForgetPassWordActivity.class);
                intent.putExtra("mobile", inputPhoneView.getText().trim());
                intent.putExtra("from", "forget");
                intent.putExtra(KeyConstant.PWD_MODE, "forget_pwd");
                startActivity(intent);
                break;
            case R.id.tv_register://注册
                intent = new Intent(this, UserRegisterActivity.class);
                intent.putExtra("from", "register");
                startActivity(intent);
                break;

            case R.id.changeEnv:
                final CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.cancelTouchout(false).view(R.layout.layout_env_select).heightdp(300)
                        .widthdp(300).style(R.style.Dialog);
                final CustomDialog dialog = builder.build();
                View confirmView = dialog.getRootView().findViewById(R.id.confirmBtn);

                RadioGroup radioGroup = (RadioGroup) dialog.getRootView().findViewById(R.id.radioGroup);

                // The button whose text equals the cached ENV value is checked; if none matches,
                // for example when nothing is cached, no button starts checked.
                String mode = mCache.getAsString(KeyConstant.ENV);

                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    if (rb.getText().equals(mode)) {
                        rb.toggle();
                        break;
                    }
                }
                // Attached after the preselection, so toggling the cached choice does not re-apply
                // it. Every later change takes effect at once, setting the mode from the button
                // text and calling app.initYingYanSdk, before confirm is pressed.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                        String mode = radioButton.getText().toString();
                        HttpConstant.getInstance().setMODE(mode);
                        app.initYingYanSdk();
                    }
                });

                // Confirm only closes the dialog, because the selection has already been applied
                // by the radio listener.
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;
        }
    }

    /**
     * 设置登录按钮
     */
    private void setLoginBtnState() {
        // Both colours share the same RGB value and differ in the ARGB alpha byte: ff is fully
        // opaque, while 59 (89 of 255, about 35%) gives the dimmed disabled look.
        if (inputPhoneView.getText().length() > 0 && inputPwdView.getText().length() > 0) {
            tv_login.setBackgroundColor(Color.parseColor("#fff4c80a"));
            tv_login.setEnabled(true);
        } else {
            tv_login.setBackgroundColor(Color.parseColor("#59f4c80a"));
            tv_login.setEnabled(false);
        }
    }


    /**
     * Shared by initParams, the login callbacks and onDestroy; reassigned on each login attempt,
     * and null until the first one.
     */
    private ProgressDialog dlg;

    /**
     * 初始化系统参数
     *
     * @param phone 手机号
     * @param pwd   密码
     */
    private void initParams(final String phone, final String pwd) {

        // A new client per call; the GET carries device type, app version and an empty username.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = HttpConstant.getInstance().getAppSvrAddr() + "v2/params";

        RequestParams params = new RequestParams();
        params.put("device_type", "1");
        params.put("app_ver", MyUtils.getVerName(app));
        params.put("username", "");

        // Shown before the request starts and dismissed by whichever initParams callback runs.
        dlg = ProgressDialog.show(mContext, "", "请稍等...");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    dlg.dismiss();
                    Log.e("INIT PARAMS SUCCESS", content);
                    // A parse failure or a null data object throws into the catch below, which
                    // shows the parse-error toast and never starts the login.
                    PramInitResponse pramInitResponse = JSON.parseObject(content, PramInitResponse.class);
                    if (pramInitResponse.code.equals("1000")) {
                        // TextUtils.isEmpty is true for both null and "", so each setting below is
                        // stored either as sent or as an empty string, never as null.
                        mCache.put(UniqueKey.PHOTO_SIZE.toString(), TextUtils.isEmpty(pramInitResponse.data.compression_ratio) ? "" : pramInitResponse.data.compression_ratio);//照片压缩尺寸
                        mCache.put(UniqueKey.MSG_COUNT.toString(), TextUtils.isEmpty(pramInitResponse.data.page_size) ? "" : pramInitResponse.data.page_size);//消息每页多少条
                        mCache.put(UniqueKey.FENCE_STATUS_LOCK.toString(), TextUtils.isEmpty(pramInitResponse.data.fence_status_lock) ? "" : pramInitResponse.data.fence_status_lock);//围栏锁定状态
                        mCache.put(UniqueKey.GATHER_INTERVAL.toString(), TextUtils.isEmpty(pramInitResponse.data.collect_interval) ? "" : pramInitResponse.data.collect_interval);//采集间隔
                        mCache.put(UniqueKey.PACK_INTERVAL.toString(), TextUtils.isEmpty(pramInitResponse.data.pack_interval) ? "" : pramInitResponse.data.pack_interval);//打包间隔
                        mCache.put(UniqueKey.SPEED_GATHER_INTERVAL.toString(), TextUtils.isEmpty(pramInitResponse.data.speed_collect_interval) ? "" : pramInitResponse.data.speed_collect_interval);//速度采集间隔
                        mCache.put(UniqueKey.ABNORMAL_OFF_SPEED_GATHER_NUMBER.toString(), TextUtils.isEmpty(pramInitResponse.data.report_off_speed_gather_number) ? "" : pramInitResponse.data.report_off_speed_gather_number);
                        mCache.put(UniqueKey.AVERAGE_SPEED.toString(), TextUtils.isEmpty(pramInitResponse.data.average_speed) ? "" : pramInitResponse.data.average_speed);//平均速度
                        mCache.put(UniqueKey.DRAFT_CHECK_CYCLE.toString(), TextUtils.isEmpty(pramInitResponse.data.draft_check_interval) ? "" : pramInitResponse.data.draft_check_interval);//草稿箱检查周期
                        mCache.put(UniqueKey.MESSAGE_EXPIRED_TIME.toString(), TextUtils.isEmpty(pramInitResponse.data.msg_expired_time) ? "" : pramInitResponse.data.msg_expired_time);//消息过期时间
                        mCache.put(UniqueKey.COMMENTS_URL.toString(), TextUtils.isEmpty(pramInitResponse.data.comments_url) ? "" : pramInitResponse.data.comments_url);
                        mCache.put(UniqueKey.QQ_GROUP_NUM.toString(), TextUtils.isEmpty(pramInitResponse.data.qq_group_num) ? "" : pramInitResponse.data.qq_group_num);//qq群号
                        mCache.put(UniqueKey.QQ_GROUP_ANDROID_KEY.toString(), TextUtils.isEmpty(pramInitResponse.data.qq_group_android_key) ? "" : pramInitResponse.data.qq_group_android_key);//qq群key
                        mCache.put(UniqueKey.QQ_GROUP_NUM_BC.toString(), TextUtils.isEmpty(pramInitResponse.data.qq_group_num_bc) ? "" : pramInitResponse.data.qq_group_num_bc);
                        mCache.put(UniqueKey.QQ_GROUP_ANDROID_KEY_BC.toString(), TextUtils.isEmpty(pramInitResponse.data.qq_group_android_key_bc) ? "" : pramInitResponse.data.qq_group_android_key_bc);

                        mCache.put(UniqueKey.REPORT_SPEED_2000.toString(), TextUtils.isEmpty(pramInitResponse.data.report_speed_2000) ? "" : pramInitResponse.data.report_speed_2000);
                        mCache.put(UniqueKey.REPORT_SPEED_2100.toString(), TextUtils.isEmpty(pramInitResponse.data.report_speed_2100) ? "" : pramInitResponse.data.report_speed_2100);
                        mCache.put(UniqueKey.REPORT_SPEED_2800.toString(), TextUtils.isEmpty(pramInitResponse.data.report_speed_2800) ? "" : pramInitResponse.data.report_speed_2800);

                        // The login request starts only after every setting above is cached; any
                        // code other than 1000 shows errmsg instead and stops here.
                        loginToMainActivity(phone, pwd);

                    } else {
                        toastCenter(pramInitResponse.errmsg);
                    }
                } catch (Exception e) {
                    toast("初始化参数数据解析错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                dlg.dismiss();
                // Network failure of the settings call ends the attempt; the login request is
                // never sent.
                toastCenter("网络连接失败，请检查网络");
            }
        });
    }

    /**
     * 登录
     *
     * @param phone 手机号
     * @param pwd   密码
     */
    private void loginToMainActivity(final String phone, final String pwd) {
        try {
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            // 45 * 1000 gives a 45000 ms timeout, applied only to this client since a new one is
            // made per call.
            asyncHttpClient.setTimeout(45 * 1000);
            String url = HttpConstant.getInstance().getAppSvrAddr() + "v2/auth/app";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", phone);
            // The password goes out as MyUtils.getMD5 of the trimmed text, inside a JSON body
            // encoded as UTF-8.
            jsonObject.put("password", MyUtils.getMD5(pwd));
            jsonObject.put("device_id", MyUtils.getDeviceId(mContext));
            jsonObject.put("app_ver", MyUtils.getVerName(app));

            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType("application/json");

            asyncHttpClient.post(mContext, url, stringEntity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(org.json.JSONObject response) {
                    try {
                        dlg.dismiss();
                        // 响应中含有token，只记录返回码
                        Log.e("LOGIN SUCCESS", response.optString("code"));
                        LoginBean loginBean = JSON.parseObject(response.toString(), LoginBean.class);
                        // Only code 1000 counts as success; 1108 hands over to
                        // MyUtils.checkUpdate, and any other code shows the server's errmsg in a
                        // one-button dialog.
                        if (loginBean.code.equals("1000")) {
                            //登录成功后，存各种参数
                            mCache.put(UniqueKey.APP_MOBILE.toString(), TextUtils.isEmpty(loginBean.data.mobile) ? "" : loginBean.data.mobile);
                            // APP_USER_NAME, like APP_MOBILE and TELEPHONE, is filled from
                            // data.mobile; TELEPHONE is the value initPages prefills next time.
                            mCache.put(UniqueKey.APP_USER_NAME.toString(), TextUtils.isEmpty(loginBean.data.mobile) ? "" : loginBean.data.mobile);
                            mCache.put(UniqueKey.PHOTO_URL.toString(), TextUtils.isEmpty(loginBean.data.photo_url) ? "" : loginBean.data.photo_url);
                            mCache.put(UniqueKey.FULL_NAME.toString(), TextUtils.isEmpty(loginBean.data.fullname) ? "" : loginBean.data.fullname);
                            mCache.put(UniqueKey.JPUSH_ALIAS.toString(), TextUtils.isEmpty(loginBean.data.jpush_alias) ? "" : loginBean.data.jpush_alias);
                            mCache.put(UniqueKey.TELEPHONE.toString(), TextUtils.isEmpty(loginBean.data.mobile) ? "" : loginBean.data.mobile);
                            mCache.put(UniqueKey.ORG_ID.toString(), TextUtils.isEmpty(loginBean.data.org_id) ? "" : loginBean.data.org_id);
                            mCache.put(UniqueKey.ORG_NAME.toString(), TextUtils.isEmpty(loginBean.data.org_name) ? "" : loginBean.data.org_name);
                            mCache.put(UniqueKey.OLD_DRIVER.toString(), TextUtils.isEmpty(loginBean.data.old_driver) ? "" : loginBean.data.old_driver);
                            mCache.put(UniqueKey.ORG_TYPE.toString(), TextUtils.isEmpty(loginBean.data.org_type) ? "" : loginBean.data.org_type);
                            mCache.put(UniqueKey.IS_FIRST_LOGIN.toString(), TextUtils.isEmpty(loginBean.data.is_first_login) ? "" : loginBean.data.is_first_login);//是否初次登录
                            //登录成功添加日志
                            try {
                                // Connector.getDatabase makes LitePal open or create its database
                                // before the save; the whole log write is wrapped so a failure
                                // there cannot stop the login.
                                Connector.getDatabase();
                                LogBean logBean = new LogBean();
                                logBean.setCreate_time(sdf.format(new Date()));
                                logBean.setDevice_id(MyUtils.getImei(mContext));
                                logBean.setMobile(phone);
                                logBean.setLon("");
                                logBean.setLat("");
                                logBean.setDevice_model(Build.MODEL);
                                logBean.setLog_type("1_1_4");
                                logBean.setTrans_number("");
                                logBean.setApp_ver("A" + MyUtils.getVerName(mContext));
                                logBean.save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reads the raw field text again, untrimmed, shadowing the trimmed pwd
                            // parameter. A length of exactly 4 stores "1" under the init-password
                            // key and any other length "0", so "1234" gives "1" and "12345" gives
                            // "0".
                            String pwd = inputPwdView.getText();
                            if (pwd.length() == 4) {
                                mCache.put(KeyConstant.getIsInitPwdKey(), "1");
                            } else {
                                mCache.put(KeyConstant.getIsInitPwdKey(), "0");
                            }
                            //极光推送
                            setAlias(loginBean.data.jpush_alias);
                            // The token is cached after setAlias, which on a bad alias only toasts
                            // and returns, so login always continues.
                            mCache.put(UniqueKey.TOKEN.toString(), loginBean.data.token);
                            QiYuKFManager.init(LoginActivity.this);
                            QiYuKFManager.setUserInfo(LoginActivity.this);

                            // A 4-character password with a null or "0" jump flag opens
                            // ForgetPassWordActivity in init_pwd mode without finishing this
                            // screen. Any other case records a local log entry and replaces this
                            // screen with MainActivity.
                            String jumpJniitPwd = mCache.getAsString(KeyConstant.getIsJumpInitPwd());

                            if (pwd.length() == 4 && (jumpJniitPwd == null || jumpJniitPwd.equals("0"))) {
                                Intent intent = new Intent(mContext, ForgetPassWordActivity.class);
                                intent.putExtra(KeyConstant.PWD_MODE, "init_pwd");
                                startActivity(intent);
                                return;
                            } else {
                                saveLogToLocal("1_1_6");
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            }

                        } else if (loginBean.code.equals("1108")) {
                            MyUtils.checkUpdate(LoginActivity.this);
                        } else {
                            JumpUtils.onBack(LoginActivity.this, true, "", loginBean.errmsg, "确定", "", new OnDiaClickListener() {
                                @Override
                                public void setClick(DialogFragment dialogFragment, boolean isOk) {
                                    try {
                                        dialogFragment.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception during handling, such as a null data object, is only
                        // printed; the progress dialog was already dismissed at the top.
                        e.printStackTrace();
                    }
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    try {
                        // Dismissal is wrapped so that an exception there still lets the toast and
                        // the superclass call run.
                        dlg.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    toast("网络连接失败，请检查网络");
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //推送别名
    private void setAlias(String aliasName) {
        // An empty or invalid alias produces only a toast, and no alias is set.
        if (TextUtils.isEmpty(aliasName)) {
            toast("alias不能为空");
            return;
        }
        if (!MyUtils.isValidTagAndAlias(aliasName)) {
            toast("格式不对");
            return;
        }
        //调用JPush API设置Alias
        JPushInterface.setAlias(mContext, 1, aliasName);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps its window from outliving the activity when a request is
        // still running at destroy time.
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // First press at time t (any t over 1000, given exitTime starts at 0) shows the hint
            // and stores t. A second press at t+600 gives 600, not over 1000, so it goes home; one
            // at t+1500 shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                toastCenter("再按一次退出程序");
                exitTime = System.currentTimeMillis();
                return false;
            } else {
                // Sends the user to the launcher's home screen instead of calling finish.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName() {
        return TAG;
    }
}
