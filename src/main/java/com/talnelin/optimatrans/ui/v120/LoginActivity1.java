/*
 * Runs the phone-and-password login screen and the chain of network calls behind it. A tap on the
 * login button checks the input, resumes push delivery and calls initParams. initParams fetches
 * server parameters and caches them, and only if that succeeds does it call loginToMainActivity,
 * which posts the credentials and caches the returned user fields and token. It then opens either
 * the password screen or MainActivity. The two requests share the progress dialog dlg and the
 * key-value cache mCache, and the screen also offers an environment picker and a double-press back
 * exit.
 */
package com.talnelin.optimatrans.ui.v120;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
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

@ContentView(R.layout.activity_login)
public class LoginActivity1 extends BaseActivity {
    public static final String TAG = "LoginActivity1";
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private boolean mbDisplayFlg = false;
    @ViewInject(R.id.inputPhoneView)
    private PasswordInputView inputPhoneView;// 手机号码
    @ViewInject(R.id.inputPwdView)
    private PasswordInputView inputPwdView;// 登录密码输入框
    @ViewInject(R.id.tv_login)
    private TextView tv_login;
    @ViewInject(R.id.changeEnv)
    private TextView changeEnvView;
    /**
     * Created in initParams and dismissed in the response callbacks and in onDestroy. It is
     * dismissed as soon as the parameter response arrives, so later dismiss calls act on that same
     * instance.
     */
    private ProgressDialog dlg;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
     * press.
     */
    private long exitTime = 0;
    private String user_name;
    /**
     * Reused by the forget-password and register branches of onClick; each branch replaces it
     * before use.
     */
    Intent i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarColor(true);
    }

    /**
     * 点击事件
     */
    @Event({R.id.changeEnv, R.id.tv_login, R.id.tv_forget, R.id.tv_register, R.id.ll_all_back})
    private void onClick(View v) {
        // Each case handles one of the view IDs registered in @Event; any other ID falls through
        // to default and does nothing.
        switch (v.getId()) {

            case R.id.ll_all_back:
                // Hides the soft keyboard when the background is tapped. If no view has focus,
                // getCurrentFocus() returns null, the exception is caught and printed, and the tap
                // has no effect.
                InputMethodManager manager1 = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
                if (manager1 != null) {
                    try {
                        manager1.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.changeEnv:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                // The picker is 300 by 300 dp and cannot be closed by touching outside, so the
                // confirm button is the way out.
                builder.cancelTouchout(false).view(R.layout.layout_env_select).heightdp(300).widthdp(300).style(R.style.Dialog);
                CustomDialog dialog = builder.build();
                View view = dialog.getRootView();
                View confirmBtn = view.findViewById(R.id.confirmBtn);
                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
                // Pre-selects the radio button whose label equals the cached environment string.
                // If nothing is cached, equals(null) is false for every button and none is
                // checked.
                String environment = mCache.getAsString(KeyConstant.ENV);
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    if (rb.getText().equals(environment)) {
                        rb.toggle();
                        break;
                    }
                }
                // Every change of selection at once switches the HttpConstant mode to the button's
                // label and re-initialises the app's tracking SDK, before confirm is pressed;
                // confirm only closes the dialog.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = (RadioButton) group.findViewById(checkedId);
                        HttpConstant.getInstance().setMODE(rb.getText().toString());
                        app.initYingYanSdk();
                    }
                });
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.tv_forget:
                // Hands the typed phone number, trimmed, to the password screen so the user need
                // not type it again, with the mode set to forget_pwd.
                i = new Intent(this, ForgetPassWordActivity.class);
                i.putExtra("mobile", inputPhoneView.getText().trim());
                i.putExtra("from", "forget");
                i.putExtra(KeyConstant.PWD_MODE, "forget_pwd");
                startActivity(i);
                break;
            case R.id.tv_login:
                // Checks run in order: empty phone, empty password, then phone format, and the
                // first failure shows a toast and stops. The button state uses untrimmed text, so
                // a password of only spaces enables the button but fails the second check here.
                String mobile = inputPhoneView.getText().trim();
                String pwd = inputPwdView.getText().trim();
                if (TextUtils.isEmpty(mobile)) {
                    toast("请输入手机号码");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    toast("请输入密码");
                    return;
                }
                if (!ClassPathResource.isMobileNO(mobile)) {
                    toast("请输入正确的11位手机号");
                    return;
                }
                // Push delivery is resumed before the request chain starts, so it is active by the
                // time setAlias runs after a successful login.
                JPushInterface.resumePush(app);
                // 初始化参数
                initParams(mobile, pwd);
                break;
            case R.id.tv_register:
                i = new Intent(this, UserRegisterActivity.class);
                i.putExtra("from", "register");
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void initPages() {
        // The underline is applied twice, through the paint flag and through the <u> markup.
        changeEnvView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        changeEnvView.setText(Html.fromHtml("<u>更改环境<u/>"));
        changeEnvView.setVisibility(View.VISIBLE);
        // Sets the initial disabled or enabled look before any text watcher is attached.
        setLoginBtnState();
        // TELEPHONE is written by a successful login, so the last logged-in number is pre-filled
        // on the next visit.
        String phone = mCache.getAsString(UniqueKey.TELEPHONE.toString());
        Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        // One watcher serves both fields, so editing either one re-evaluates the button.
        TextWatcher watcher = new TextWatcher() {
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
        // The watchers are registered before the phone field is pre-filled.
        inputPwdView.addTextChangedListener(watcher);
        inputPhoneView.addTextChangedListener(watcher);
        if (!TextUtils.isEmpty(phone)) {
            inputPhoneView.setText(phone);
        }
    }

    /**
     * 设置用户能否点击
     */
    private void setLoginBtnState() {
        // Enabled only when both raw field texts are non-empty. For example, a phone number with
        // an empty password gives the pale background and a disabled button. Both colours share
        // the same RGB, with alpha 0xff for enabled and 0x59 for disabled.
        if ((inputPhoneView.getText()).length() > 0
                && (inputPwdView.getText()).length() > 0) {
            tv_login.setBackgroundColor(Color.parseColor("#fff4c80a"));
            tv_login.setEnabled(true);
        } else {
            tv_login.setBackgroundColor(Color.parseColor("#59f4c80a"));
            tv_login.setEnabled(false);
        }
    }

    /**
     * First step of login: a GET to v2/params with the device type, app version and an empty
     * username, shown with a blocking progress dialog. A code of 1000 stores each parameter and
     * then calls loginToMainActivity. Any other code shows errmsg, and a network failure shows a
     * connection toast.
     */
    private void initParams(final String mobile, final String pwd) {
        AsyncHttpClient client = new AsyncHttpClient();
        String app_svr_addr = HttpConstant.getInstance().getAppSvrAddr();
        String url = app_svr_addr + "v2/params";
        RequestParams params = new RequestParams();
        params.put("device_type", "1");
        params.put("app_ver", MyUtils.getVerName(app));
        params.put("username", "");
        dlg = ProgressDialog.show(mContext, "", "请稍等...");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    dlg.dismiss();
                    Log.e("INIT PARAMS SUCCESS", content);
                    // A parse error, or a null code or data in the response, throws inside the
                    // try. It ends in the "parse error" toast and no login attempt is made.
                    PramInitResponse response = com.alibaba.fastjson.JSON.parseObject(content, PramInitResponse.class);
                    if (response.code.equals("1000")) {
                        // TextUtils.isEmpty is true for both null and "", so each missing
                        // parameter is cached as "" rather than null.
                        mCache.put(UniqueKey.PHOTO_SIZE.toString(),
                                TextUtils.isEmpty(response.data.compression_ratio) ? "" : response.data.compression_ratio);
                        mCache.put(UniqueKey.MSG_COUNT.toString(),
                                TextUtils.isEmpty(response.data.page_size) ? "" : response.data.page_size);
                        mCache.put(UniqueKey.FENCE_STATUS_LOCK.toString(),
                                TextUtils.isEmpty(response.data.fence_status_lock) ? "" : response.data.fence_status_lock);
                        mCache.put(UniqueKey.GATHER_INTERVAL.toString(),
                                TextUtils.isEmpty(response.data.collect_interval) ? "" : response.data.collect_interval);
                        mCache.put(UniqueKey.PACK_INTERVAL.toString(),
                                TextUtils.isEmpty(response.data.pack_interval) ? "" : response.data.pack_interval);
                        mCache.put(UniqueKey.SPEED_GATHER_INTERVAL.toString(),
                                TextUtils.isEmpty(response.data.speed_collect_interval) ? "" : response.data.speed_collect_interval);
                        mCache.put(UniqueKey.ABNORMAL_OFF_SPEED_GATHER_NUMBER.toString(),
                                TextUtils.isEmpty(response.data.report_off_speed_gather_number) ? "" : response.data.report_off_speed_gather_number);
                        mCache.put(UniqueKey.AVERAGE_SPEED.toString(),
                                TextUtils.isEmpty(response.data.average_speed) ? "" : response.data.average_speed);
                        mCache.put(UniqueKey.DRAFT_CHECK_CYCLE.toString(),
                                TextUtils.isEmpty(response.data.draft_check_interval) ? "" : response.data.draft_check_interval);
                        mCache.put(UniqueKey.MESSAGE_EXPIRED_TIME.toString(),
                                TextUtils.isEmpty(response.data.msg_expired_time) ? "" : response.data.msg_expired_time);
                        mCache.put(UniqueKey.COMMENTS_URL.toString(),
                                TextUtils.isEmpty(response.data.comments_url) ? "" : response.data.comments_url);
                        mCache.put(UniqueKey.QQ_GROUP_NUM.toString(),
                                TextUtils.isEmpty(response.data.qq_group_num) ? "" : response.data.qq_group_num);
                        mCache.put(UniqueKey.QQ_GROUP_ANDROID_KEY.toString(),
                                TextUtils.isEmpty(response.data.qq_group_android_key) ? "" : response.data.qq_group_android_key);
                        mCache.put(UniqueKey.QQ_GROUP_NUM_BC.toString(),
                                TextUtils.isEmpty(response.data.qq_group_num_bc) ? "" : response.data.qq_group_num_bc);
                        mCache.put(UniqueKey.QQ_GROUP_ANDROID_KEY_BC.toString(),
                                TextUtils.isEmpty(response.data.qq_group_android_key_bc) ? "" : response.data.qq_group_android_key_bc);
                        mCache.put(UniqueKey.REPORT_SPEED_2000.toString(),
                                TextUtils.isEmpty(response.data.report_speed_2000) ? "" : response.data.report_speed_2000);
                        mCache.put(UniqueKey.REPORT_SPEED_2100.toString(),
                                TextUtils.isEmpty(response.data.report_speed_2100) ? "" : response.data.report_speed_2100);
                        mCache.put(UniqueKey.REPORT_SPEED_2800.toString(),
                                TextUtils.isEmpty(response.data.report_speed_2800) ? "" : response.data.report_speed_2800);
                        // Called only after every parameter has been cached, so code that runs
                        // after login can read them from mCache.
                        loginToMainActivity(mobile, pwd);
                    } else {
                        toastCenter(response.errmsg);
                    }
                } catch (Exception e) {
                    toast("初始化参数数据解析错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                dlg.dismiss();
                toastCenter("网络连接失败，请检查网络");
            }
        });
    }

    /**
     * Second step: posts the credentials as JSON to v2/auth/app. On code 1000 it caches the user
     * fields, records a local log row, stores flags, alias and token, and opens the next screen.
     * Code 1108 starts an update check, and any other code shows errmsg in a dialog.
     */
    private void loginToMainActivity(final String mobile, final String pwd) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // A 45-second timeout applies to this request only; the parameter request uses the
            // client default.
            client.setTimeout(45000);
            String app_svr_addr = HttpConstant.getInstance().getAppSvrAddr();
            String url = app_svr_addr + "v2/auth/app";
            JSONObject p = new JSONObject();
            p.put("username", mobile);
            // The server receives the MD5 digest of the trimmed password, never the typed text.
            p.put("password", MyUtils.getMD5(pwd));
            p.put("device_id", MyUtils.getDeviceId(mContext));
            p.put("app_ver", MyUtils.getVerName(app));
            // The body is encoded as UTF-8 and labelled application/json both on the entity and in
            // the post call.
            org.apache.http.entity.StringEntity entity = new StringEntity(p.toString(), "UTF-8");
            entity.setContentType("application/json");
            client.post(mContext, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(org.json.JSONObject response) {
                    try {
                        dlg.dismiss();
                        // the response carries the session token, so its body is not logged
                        Log.e("LOGIN SUCCESS", "response received");
                        LoginBean bean = com.alibaba.fastjson.JSON.parseObject(response.toString(), LoginBean.class);
                        if (bean.code.equals("1000")) {
                            // The same mobile value is written under APP_MOBILE, APP_USER_NAME and
                            // TELEPHONE; TELEPHONE is what initPages reads back to pre-fill the
                            // phone field.
                            mCache.put(UniqueKey.APP_MOBILE.toString(),
                                    TextUtils.isEmpty(bean.data.mobile) ? "" : bean.data.mobile);
                            mCache.put(UniqueKey.APP_USER_NAME.toString(),
                                    TextUtils.isEmpty(bean.data.mobile) ? "" : bean.data.mobile);
                            mCache.put(UniqueKey.PHOTO_URL.toString(),
                                    TextUtils.isEmpty(bean.data.photo_url) ? "" : bean.data.photo_url);
                            mCache.put(UniqueKey.FULL_NAME.toString(),
                                    TextUtils.isEmpty(bean.data.fullname) ? "" : bean.data.fullname);
                            mCache.put(UniqueKey.JPUSH_ALIAS.toString(),
                                    TextUtils.isEmpty(bean.data.jpush_alias) ? "" : bean.data.jpush_alias);
                            mCache.put(UniqueKey.TELEPHONE.toString(),
                                    TextUtils.isEmpty(bean.data.mobile) ? "" : bean.data.mobile);
                            mCache.put(UniqueKey.ORG_ID.toString(),
                                    TextUtils.isEmpty(bean.data.org_id) ? "" : bean.data.org_id);
                            mCache.put(UniqueKey.ORG_NAME.toString(),
                                    TextUtils.isEmpty(bean.data.org_name) ? "" : bean.data.org_name);
                            mCache.put(UniqueKey.OLD_DRIVER.toString(),
                                    TextUtils.isEmpty(bean.data.old_driver) ? "" : bean.data.old_driver);
                            mCache.put(UniqueKey.ORG_TYPE.toString(),
                                    TextUtils.isEmpty(bean.data.org_type) ? "" : bean.data.org_type);
                            mCache.put(UniqueKey.IS_FIRST_LOGIN.toString(),
                                    TextUtils.isEmpty(bean.data.is_first_login) ? "" : bean.data.is_first_login);
                            // 操作记录
                            try {
                                // Makes LitePal open or create its database before the save. The
                                // whole log block has its own catch, so a failure to write the log
                                // does not stop the login.
                                Connector.getDatabase();
                                LogBean b = new LogBean();
                                b.setCreate_time(sdf.format(new Date()));
                                b.setDevice_id(MyUtils.getImei(mContext));
                                b.setMobile(mobile);
                                b.setLon("");
                                b.setLat("");
                                b.setDevice_model(Build.MODEL);
                                b.setLog_type("1_1_4");
                                b.setTrans_number("");
                                b.setApp_ver("A" + MyUtils.getVerName(mContext));
                                b.save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 通知用户更改密码
                            String pwd = inputPwdView.getText();
                            if (pwd.length() == 4) {
                                mCache.put(KeyConstant.getIsInitPwdKey(), "1");
                            } else {
                                mCache.put(KeyConstant.getIsInitPwdKey(), "0");
                            }
                            // 设置别名
                            setAlias(bean.data.jpush_alias);
                            // 设置token
                            mCache.put(UniqueKey.TOKEN.toString(), bean.data.token);
                            // 初始化七鱼客服
                            QiYuKFManager.init(LoginActivity1.this);
                            // 设置七鱼用户信息
                            QiYuKFManager.setUserInfo(LoginActivity1.this);
                            // 判断是否跳转到强制密码设置
                            String isJumpPwd = mCache.getAsString(KeyConstant.getIsJumpInitPwd());
                            // Redirects when the password has 4 characters and the jump flag is
                            // missing or "0". The return skips the 1_1_6 log and MainActivity, and
                            // this activity is not finished, so going back from the password
                            // screen returns here.
                            if (pwd.length() == 4 && (isJumpPwd == null || isJumpPwd.equals("0"))) {
                                Intent i = new Intent(mContext, ForgetPassWordActivity.class);
                                i.putExtra(KeyConstant.PWD_MODE, "init_pwd");
                                startActivity(i);
                                return;
                            }
                            saveLogToLocal("1_1_6");// 保存日志到本地
                            // finish() removes the login screen from the back stack once
                            // MainActivity is started.
                            startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                        } else if (bean.code.equals("1108")) {// 1108版本需要更新
                            // Only the update check runs; no cached fields, token or alias are set
                            // for this code.
                            MyUtils.checkUpdate(LoginActivity1.this);
                        } else {
                            JumpUtils.onBack(LoginActivity1.this, true, "", bean.errmsg, "确定", "", new OnDiaClickListener() {
                                @Override
                                public void setClick(DialogFragment dialogFragment, boolean flag) {
                                    try {
                                        dialogFragment.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The base handler is called after the custom handling, whether or not that
                    // handling threw.
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    try {
                        // The dismiss is wrapped in its own try so the failure toast still appears
                        // if it throws.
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

    @Override
    public String getName() {
        return "LoginActivity";
    }

    /**
     * Alias rules are checked before registration: empty gives one toast and invalid format
     * another, and only a valid alias is sent to JPush with sequence number 1.
     */
    private void setAlias(String alias) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still attached when the activity is destroyed would leak its window; dlg is
        // null if login was never tapped.
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within 1000 ms to leave. Because exitTime starts at 0, the
        // first press always shows the hint and records the time. For example, a press at t=5000
        // sets exitTime to 5000, and a press at 5600 (600 ≤ 1000) sends the home intent.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (System.currentTimeMillis() - exitTime > 1000L) {
                toastCenter("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                // The home intent moves the app to the background without finishing this activity.
                startActivity(i);
                return true;
            }
            return false;
        }
        // Keys other than back, and back release events, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }


}
