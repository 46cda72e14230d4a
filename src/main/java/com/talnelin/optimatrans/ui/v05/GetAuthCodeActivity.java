/*
 * Runs the SMS verification step before the user changes an initial password. On startup it reads
 * the mobile number from the launching intent, asks the server to send a code, and registers an
 * SMS receiver that pulls a six-digit code into et_code through the handler. Tapping next with
 * exactly six characters posts the code for checking, and a "1000" reply opens
 * ModifyNewPwdActivity. A resend starts a 120-second countdown and sets canClick, which arms the
 * skip button. Choosing skip in its dialog sets the push alias, caches the intent's token and
 * opens MainActivity.
 */
package com.talnelin.optimatrans.ui.v05;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_get_auth_code)
public class GetAuthCodeActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_sendcode)
    private TextView tv_getcode;
    @ViewInject(R.id.btn_title_right)
    private TextView btn_title_right;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.iv_clear)
    private ImageView iv_clear;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobile;

    /**
     * Taken from the intent's "mobile" extra and reused by requestCode, verifyCode and the extras
     * passed to the next screen. If it is empty, the hint text is not shown, but requests are
     * still sent with that value.
     */
    String mobile;
    /**
     * Created in registSmsReciver and unregistered in onDestroy.
     */
    private BroadcastReceiver smsReceiver;

    /**
     * Set to true only by the resend button; until then taps on the skip button are ignored even
     * though it is visible.
     */
    private boolean canClick = false;

    /**
     * Captured in initPages so the countdown's onFinish can restore the label after showing
     * seconds.
     */
    private String sendBtnText;

    public static final String TAG = "GetAuthCodeActivity";

    /**
     * Message codes for mHandler; MSG_SET_TAGS is accepted but does nothing.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private IntentFilter filter;

    @Override
    protected void initPages() {
        title.setText("修改初始密码");
        sendBtnText = tv_getcode.getText().toString();//获取验证码原来的文字

        // The dark style is applied here; a resend tap switches the button to the light, bold
        // style.
        btn_title_right.setVisibility(View.VISIBLE);
        btn_title_right.setBackgroundResource(R.drawable.bg_btn_titleright_dark);
        btn_title_right.setText("暂不修改");
        btn_title_right.setTextColor(getResources().getColor(R.color.title_right_dark));
        btn_title_right.setPadding(20, 12, 20, 12);
        btn_title_right.setTextSize(13);

        mobile = getIntent().getStringExtra("mobile");
        // The number is shown in blue inside the grey sentence; the string is built even for a
        // null number but is only displayed when the number is non-empty.
        String str = "<font color = '#535353'> 我们已发送短信验证码到</font>" +
                "<font color='#4d8bff'>" + mobile + "</font>，" +
                "<br/><font color = '#535353'> 请将短信验证码填在下方。</font>";
        if (!TextUtils.isEmpty(mobile)) {
            tv_mobile.setText(Html.fromHtml(str));
        }
        // The receiver is registered before the code request goes out, so an SMS that arrives
        // quickly is still seen.
        registSmsReciver();
        requestCode(mobile);

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the look changes here: the clear icon and the active or disabled next
                // style. The next click does its own length check.
                if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                    tv_next.setTextColor(getResources().getColor(R.color.text));
                    tv_next.setBackgroundResource(R.drawable.bg_orange_radius);
                } else {
                    iv_clear.setVisibility(View.GONE);
                    tv_next.setTextColor(getResources().getColor(R.color.text_light));
                    tv_next.setBackgroundResource(R.drawable.bg_orange_disable_radius);
                }
            }
        });

    }


    /**
     * 监听短信验证码
     */
    private void registSmsReciver() {
        filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority puts this receiver as early as possible in the ordered delivery of
        // SMS broadcasts.
        filter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // The "pdus" extra holds the raw PDUs of the message. Each one is parsed and
                // searched on its own, and a handler message is posted for every part that yields
                // a code.
                Object messages[] = (Object[]) bundle.get("pdus");
                SmsMessage smsMessage[] = new SmsMessage[messages.length];
                for (int n = 0; n < messages.length; n++) {
                    smsMessage[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
                    String sender = smsMessage[n].getMessageBody(); //短信内容
                    Log.d("短信内容", "message received");
                    String from = smsMessage[n].getOriginatingAddress(); //短信发送方
                    Log.d("短信来源", "from ：" + from);
                    // Messages with an empty sender are skipped. Otherwise the first six-digit run
                    // in the body is sent as what=1 under the key "messagecode".
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(sender);
                        if (!TextUtils.isEmpty(code)) {
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putString("messagecode", code);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        };
        this.registerReceiver(smsReceiver, filter);
    }


    /**
     * Matches exactly six consecutive digits that have no digit directly before or after them. In
     * "code 123456." it matches 123456, while "1234567" gives no match.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";


    /**
     * Returns the first match, or null for an empty body or no match. The pattern is compiled
     * again on every call.
     */
    private String patternCode(String patternContent) {
        if (TextUtils.isEmpty(patternContent)) {
            return null;
        }
        Pattern p = Pattern.compile(patternCoder);
        Matcher matcher = p.matcher(patternContent);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * Only what==1 is handled. Setting the text fires the TextWatcher, so a received code also
     * enables the clear icon and the next button style.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle b = msg.getData();
                String code = b.getString("messagecode");
                Log.d("得到的code", "code received");
                et_code.setText(code);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in registSmsReciver.
        this.unregisterReceiver(smsReceiver);
    }


    @Event({R.id.back, R.id.tv_sendcode, R.id.btn_title_right, R.id.iv_clear, R.id.tv_next})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_sendcode:
                // Sends a new code request. The countdown starts only when the reply code is
                // "1000", not on the tap itself.
                requestCode(mobile);
                // From now on the skip button opens the confirmation dialog.
                canClick = true;
                btn_title_right.setVisibility(View.VISIBLE);
                btn_title_right.setBackgroundResource(R.drawable.bg_btn_titleright_light);
                btn_title_right.setText("暂不修改");
                btn_title_right.setTextColor(getResources().getColor(R.color.title_right_light));
                btn_title_right.setPadding(20, 12, 20, 12);
                btn_title_right.setTextSize(13);
                btn_title_right.getPaint().setFakeBoldText(true);
                break;
            case R.id.btn_title_right:
                if (canClick) {
                    JumpUtils.onBack(BaseAppHelper.getActivity(), false, "温馨提示",
                            "为了您的账户安全，请修改初始密码", "继续修改", "暂不修改", new OnDiaClickListener() {
                                @Override
                                public void setClick(DialogFragment dialogFragment, boolean b) {
                                    // Dismiss is wrapped in try so that an exception there cannot
                                    // stop the navigation below.
                                    try {
                                        dialogFragment.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Only a false result from the dialog leaves this screen; the
                                    // other choice just closes the dialog.
                                    if (!b) {
                                        // Alias and token come from the launching intent. The
                                        // token is cached under UniqueKey.TOKEN before
                                        // MainActivity starts.
                                        String alias = getIntent().getStringExtra("alias");
                                        setAlias(alias);
                                        String token = getIntent().getStringExtra("token");
                                        mCache.put(UniqueKey.TOKEN.toString(), token);
                                        startActivity(new Intent(GetAuthCodeActivity.this, MainActivity.class));
                                        finish();
                                    }
                                }
                            });
                }
                break;
            case R.id.iv_clear:
                et_code.setText("");
                break;
            case R.id.tv_next:
                // The trim check ignores an empty or blank field without a message. The length
                // check uses the untrimmed text, so only exactly 6 characters are verified. For
                // example "12345" shows the error toast.
                if (et_code.getText().toString().trim().length() > 0) {
                    if (et_code.getText().toString().length() == 6) {
                        verifyCode(et_code.getText().toString());
                    } else {
                        toastCenter("验证码错误，请重新输入");
                    }
                }
                break;
        }
    }

    /**
     * 校验短信验证码
     *
     * @param code 验证码
     */
    private void verifyCode(String code) {
        // A failure while adding params is only logged, and the call is still made.
        RequestParams params = new RequestParams();
        try {
            params.put("telephone", mobile);
            params.put("sms_code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(GetAuthCodeActivity.this, "v2/messages/sms/id",
                params, false, true, false, new ApiCaller.AHandler(GetAuthCodeActivity.this,
                        true, null, null) {
                    @Override
                    protected void onOk(String content) {
                        Log.e(TAG, content);
                        try {
                            SimpleResponse simpleResponse = JSON.parseObject(content, SimpleResponse.class);
                            // A "1000" code opens the password screen with the mobile number, the
                            // code and from="login". Any other code shows the server's errmsg.
                            // Parse errors are caught and logged.
                            if (simpleResponse.code.equals("1000")) {
                                Intent intent = new Intent(GetAuthCodeActivity.this, ModifyNewPwdActivity.class);
                                intent.putExtra("mobile", mobile);
                                intent.putExtra("msg_code", code);
                                intent.putExtra("from", "login");
                                startActivity(intent);
                            } else {
                                toastCenter(simpleResponse.errmsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable exp, String body) {
                        super.onFailure(exp, body);
                    }
                });
    }


    /**
     * The argument is used as seconds. The timer runs one extra second: for 120 it runs 121000 ms,
     * and the first tick near 121000 shows (121000-1000)/1000 = "120s". The count then falls by
     * one each second.
     */
    private void startCounter(int millisecond) {
        CountDownTimer counter;
        counter = new CountDownTimer(millisecond * 1000L + 1000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                int i = (int) ((millisUntilFinished - 1000) / 1000);
                tv_getcode.setText(i + "s");
                tv_getcode.setTextColor(getResources().getColor(R.color.text_light));
                tv_getcode.setBackgroundColor(
                        getResources().getColor(R.color.orange_light));
                // The button is disabled on every tick and re-enabled with its original text and
                // colors in onFinish.
                tv_getcode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                tv_getcode.setText(sendBtnText);
                tv_getcode.setTextColor(getResources().getColor(R.color.text));
                tv_getcode.setBackgroundColor(
                        getResources().getColor(R.color.orange));
                tv_getcode.setEnabled(true);
            }
        };
        counter.start();
    }

    /**
     * 发送短信验证码
     *
     * @param mobile 手机号码
     */
    private void requestCode(String mobile) {
        // type "modify" is sent with the number. The same path is used for the first request and
        // for each resend.
        RequestParams params = new RequestParams();
        try {
            params.put("telephone", mobile);
            params.put("type", "modify");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(GetAuthCodeActivity.this, "v2/messages/sms",
                params, false, true, false, new ApiCaller.AHandler(GetAuthCodeActivity.this,
                        true, null, null) {
                    @Override
                    protected void onOk(String content) {
                        Log.e(TAG, content);
                        try {
                            SimpleResponse simpleResponse = JSON.parseObject(content, SimpleResponse.class);
                            if (simpleResponse.code.equals("1000")) {
                                // Only this path starts the 120-second lockout of the send button.
                                startCounter(120);
                                toast("验证码已发送，请注意查看短信");
                            } else {
                                toastCenter(simpleResponse.errmsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable exp, String body) {
                        super.onFailure(exp, body);
                    }
                });
    }

    /**
     * 设置别名
     *
     * @param alias 别名
     */
    private void setAlias(String alias) {
        // An empty or invalid alias shows a toast and stops. A valid alias is handed to mHandler
        // instead of calling JPush directly.
        if (TextUtils.isEmpty(alias)) {
            toast("alias不能为空");
            return;
        }

        if (!MyUtils.isValidTagAndAlias(alias)) {
            toast("格式不对");
            return;
        }

        // 调用 Handler 来异步设置 别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (MyUtils.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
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

    /**
     * Receives the alias messages from setAlias and from the 6002 retry in mAliasCallback.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                switch (msg.what) {
                    case MSG_SET_ALIAS:
                        // Passes null tags, so only the alias is set. Any exception is caught and
                        // logged.
                        JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null,
                                mAliasCallback);
                        break;
                    case MSG_SET_TAGS:
                        break;

                    default:
                        Log.i(TAG, "Unhandled msg - " + msg.what);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
