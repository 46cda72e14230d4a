/*
 * Drives a password-change screen in three modes, read from the PWD_MODE intent extra: a forced
 * change of the initial password after login, forgot-password, and a default initial-password
 * change. onCreate shapes the layout for the mode. initPages fills in the phone number, wires the
 * send-code callback and adds a shared text watcher that gates the next button. onNext validates
 * all four inputs, then passes the phone, new password, code and mode to
 * CallApiUtils.requestModifyPassword. Both back paths go through onBack, which asks for
 * confirmation in a dialog whose OK meaning depends on the mode.
 */
package com.talnelin.optimatrans.ui.bc;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.customview.PasswordInputView;
import com.talnelin.optimatrans.customview.SMSView;
import com.talnelin.optimatrans.customview.VerifyCodeInputView;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.Utils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 密码修改页1
 */
@ContentView(R.layout.activity_forget_password1)
public class ForgetPassWordActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    /**
     * Not injected; initPages fetches it from smsView, and it must be set before setNextBtnState
     * runs or that method dereferences null.
     */
    EditText smsEditText;
    View backView;
    @ViewInject(R.id.pageLabel)
    TextView pageLabelView;
    @ViewInject(R.id.ignore)
    TextView ignoreView;
    @ViewInject(R.id.smsView)
    SMSView smsView;
    @ViewInject(R.id.verifyView)
    VerifyCodeInputView verifyView;
    @ViewInject(R.id.inputPwdView)
    PasswordInputView inputPwdView;
    @ViewInject(R.id.confirmPwdView)
    PasswordInputView confirmPwdView;
    /**
     * Starts empty, but getStringExtra returns null when the extra is absent, so every mode test
     * guards against null.
     */
    String mode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置标题栏和返回按钮
        backView = findViewById(R.id.back);
        Intent intentType = getIntent();
        if (intentType != null) {
            mode = intentType.getStringExtra(KeyConstant.PWD_MODE);
        }
        // Only init_pwd hides the back arrow and shows the ignore link, so the user can either
        // change the password or skip to the main page.
        if ((mode != null) && (mode.equals("init_pwd"))) { // 登录后强制修改初始密码
            setTitleBarColor(true);
            title.setText("");
            backView.setVisibility(View.INVISIBLE);
            pageLabelView.setText("修改初始密码");
            ignoreView.setVisibility(View.VISIBLE);
            smsView.setEnable(false);
        } else if ((mode != null) && (mode.equals("forget_pwd"))) { // 忘记密码
            setTitleBarColor(true);
            pageLabelView.setText("忘记密码");
            ignoreView.setVisibility(View.GONE);
        } else { // default
            setTitleBarColor(false);
            title.setText("修改初始密码");
            pageLabelView.setVisibility(View.GONE);
            ignoreView.setVisibility(View.GONE);
            smsView.setEnable(false);

            // 下一步按钮固定在页面底部
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_next.getLayoutParams();
            // Pins the button to the parent bottom and clears its BELOW rule, so it stops
            // following the view above it. The 25dp margin is converted to pixels.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.bottomMargin = Utils.dip2px(ForgetPassWordActivity.this, 25.0F);
        }
    }


    @Override
    protected void initPages() {
        onBackListener();

        // "from" is a separate extra from mode; only the exact value "forget" takes the number
        // from the intent, and anything else reads the cached telephone.
        String from = getIntent().getStringExtra("from");
        String mobile = "";
        if (TextUtils.isEmpty(from) || !from.equals("forget")) {
            // 初始密码
            mobile = ACache.get(this).getAsString(UniqueKey.TELEPHONE.toString());
        } else {
            // 忘记密码
            mobile = getIntent().getStringExtra(KeyConstant.MOBILE);
        }
        // When a number is found it is shown and the field is enabled, overriding the
        // setEnable(false) from onCreate; otherwise the field keeps its previous state.
        if (!TextUtils.isEmpty(mobile)) {
            smsView.setText(mobile);
            smsView.setEnable(true);
        }

        inputPwdView.setHint("新密码(6-16位数字或大写字母)");
        confirmPwdView.setHint("确认密码");
        smsEditText = smsView.getEditText();
        smsView.setSendRunnable(new Runnable() {
            @Override
            public void run() {
                reqVerifyCode();
            }
        });

        // One watcher is shared by the phone and code fields, and only afterTextChanged acts. The
        // password fields are not watched; they are validated only in onCheckBeforeNext.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setNextBtnState();
            }
        };

        smsEditText.addTextChangedListener(textWatcher);
        verifyView.addTextChangedListener(textWatcher);
        // Runs once up front, so the button reflects a prefilled number before any typing.
        setNextBtnState();
    }

    @Event({R.id.ignore, R.id.tv_next})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ignore: //忽略，直接跳到首页
                // Stores "1" under the key from getIsJumpInitPwd, then opens MainActivity without
                // finishing this screen.
                mCache.put(KeyConstant.getIsJumpInitPwd(), "1");
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.tv_next: // 下一步
                onNext();
                break;
        }
    }


    private void setNextBtnState() {
        // Only lengths of trimmed text are tested, not content: an 11-character phone with a
        // 6-character code enables the yellow button, while 10 characters or a 5-character code
        // leaves it disabled and light yellow.
        if (smsEditText.getText().toString().trim().length() == 11
                && verifyView.getText().toString().trim().length() == 6) {
            tv_next.setEnabled(true);
            tv_next.setClickable(true);
            tv_next.setBackgroundColor(getResources()
                    .getColor(R.color.standard_button_yellow));
        } else {
            tv_next.setEnabled(false);
            tv_next.setClickable(false);
            tv_next.setBackgroundColor(getResources()
                    .getColor(R.color.standard_button_light_yellow));
        }
    }

    private void reqVerifyCode() {
        // The "modify" argument is passed with the number; the callback, when CallApiUtils runs
        // it, starts a 60-second resend countdown and reveals the code box.
        CallApiUtils.requestCode(this, smsView.getText(), "modify", new Runnable() {
            @Override
            public void run() {
                smsView.startCounter(60); // 倒计时
                verifyView.setVisibility(View.VISIBLE); //显示验证码框
            }
        });
    }

    private void onNext() {
        if (!onCheckBeforeNext()) {
            return;
        }
        // The code is trimmed but the passwords are sent as typed; mode is forwarded so the
        // request carries which flow started it.
        CallApiUtils.requestModifyPassword(mCache, this, smsView.getText(), inputPwdView.getText(),
                verifyView.getText().toString().trim(), mode);
    }

    /**
     * Checks run in a fixed order (phone, code, new password, confirmation, then equality) and
     * stop at the first failure; only the mismatch case shows its toast here.
     */
    private boolean onCheckBeforeNext() {
        if (!smsView.checkPhone()) {
            return false;
        }
        if (!verifyView.checkVerifyCode()) {
            return false;
        }
        if (!inputPwdView.check()) {
            return false;
        }
        if (!confirmPwdView.check()) {
            return false;
        }
        if (!inputPwdView.getText().equals(confirmPwdView.getText())) {
            ToastUtils.showShort("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    private void onBackListener() {
        ImageView backBtn = (ImageView) findViewById(R.id.back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    /**
     * Returns true for every key, so all key events are consumed and Back never reaches the
     * default finish; the screen closes only through onBack's dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return true;
    }

    protected void onBack() {
        // In the init modes, OK ("继续修改") keeps the user here and the other button finishes; in the
        // other branch OK finishes. Dismiss errors are caught so they cannot block finish.
        if (mode != null && (mode.equals("init_pwd") || mode.equals("init_pwd_myaccount"))) { // 登录后强制修改初始密码
            JumpUtils.onBack(ForgetPassWordActivity.this, false, "温馨提示", "为了您的账户安全，请尽快修改初始密码", "继续修改", "暂不修改", new OnDiaClickListener() {
                @Override
                public void setClick(DialogFragment fragment, boolean isOKClicked) {
                    try {
                        fragment.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!isOKClicked) { //取消
                        finish();
                    }
                }
            });
        } else { // 忘记密码 、 默认修改初始密码
            JumpUtils.onBack(ForgetPassWordActivity.this, false, "温馨提示", "确定取消找回密码吗？", "确定", "取消", new OnDiaClickListener() {
                @Override
                public void setClick(DialogFragment fragment, boolean isOKClicked) {
                    try {
                        fragment.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isOKClicked) { //点击了确定
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Empty override; pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
