/*
 * Final registration step: collects name, password and password confirmation for a phone number
 * passed in by the previous screen. One shared TextWatcher re-evaluates the submit button on every
 * edit, so it is enabled only while all four fields are non-empty. Tapping submit validates each
 * field and checks that both passwords match, then sends the data together with the verification
 * code from the launching intent. Back, from the key or either back control, asks for confirmation
 * through a dialog before the activity closes.
 */
package com.talnelin.optimatrans.ui.bc;

import android.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.customview.PasswordInputView;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_complete)
public class RegisterCompleteActivity extends BaseActivity {


    public static final String TAG = "RegisterCompleteActivity";




    @ViewInject(R.id.inputPwdView)
    private PasswordInputView inputPwdView;

    @ViewInject(R.id.confirmPwdView)
    private PasswordInputView confirmPwdView;
    @ViewInject(R.id.nameView)
    private PasswordInputView nameView;
    @ViewInject(R.id.phoneView)
    private PasswordInputView phoneView;

    @ViewInject(R.id.tv_register)
    private TextView tv_register;

    @Override
    protected void initPages() {
        setTitleBarColor(true);
        // The phone number comes from the launching intent and is shown read-only, since phoneView
        // is disabled below.
        String phoneNumber = getIntent().getStringExtra(KeyConstant.MOBILE);

        inputPwdView.setMode(2);
        confirmPwdView.setMode(2);
        confirmPwdView.setHint("确认密码");
        nameView.setMode(1);
        phoneView.setMode(3);
        phoneView.setText(phoneNumber);
        // A single watcher instance is shared by all four fields, so an edit in any of them
        // re-runs setConfrimBtnState.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setConfrimBtnState();
            }
        };
        inputPwdView.addTextChangedListener(watcher);
        confirmPwdView.addTextChangedListener(watcher);
        nameView.addTextChangedListener(watcher);
        phoneView.addTextChangedListener(watcher);
        phoneView.setDisabled(true);

        // Called once up front so the button matches the initial content before any typing. The
        // phone number may be prefilled, but the other fields start empty, so the button starts
        // disabled.
        setConfrimBtnState();
        onBackListener();
    }

    private void onBackListener() {
        ImageView back = (ImageView) findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    protected void onBack() {
        back();
    }

    /**
     * Returns true for every key without calling super, so all key events are consumed. Back goes
     * through the confirmation dialog instead of closing at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            onBack();
        }

        return true;
    }


    private void back() {
        // Asks before abandoning registration. The listener dismisses the dialog, then finishes
        // the activity only when which is false; otherwise the user stays on this screen.
        JumpUtils.onBack(this, false, "", "确定取消注册？", "继续注册", "取消注册", new OnDiaClickListener() {
            @Override
            public void setClick(android.app.DialogFragment dialog, boolean which) {
                try {
                    // A failed dismiss is caught and printed, so the finish check after it still
                    // runs.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!which) {
                    finish();
                }
            }
        });
    }

    /**
     * The button is enabled only when none of the four fields is empty. For example, with the
     * phone prefilled and an empty name, it stays disabled.
     */
    private void setConfrimBtnState() {
        if (inputPwdView.isEmpty() || confirmPwdView.isEmpty() || nameView.isEmpty() || phoneView.isEmpty()) {
            ViewUtils.setSubmitBtnState(tv_register, this, false);
        } else {
            ViewUtils.setSubmitBtnState(tv_register, this, true);
        }

    }

    /**
     * The back view also gets a listener in onBackListener. Either path ends in back().
     */
    @Event(value = {R.id.tv_register, R.id.back})
    private void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back){
            back();
        }else if (id == R.id.tv_register) {
            if (!check()) {
                return;
            }

            // The verification code is not entered here; it is read again from the launching
            // intent's VERIFYCODE extra.
            CallApiUtils.registerCompleteUserInfo(this,nameView.getText(), phoneView.getText(), inputPwdView.getText(), getIntent().getStringExtra(KeyConstant.VERIFYCODE));
        }
    }


    /**
     * Each field's own check runs in order and stops at the first failure. Then both password
     * texts must be equal: for example, "abc123" and "abc124" show a toast and return false.
     */
    private boolean check(){
        if(inputPwdView.check() && confirmPwdView.check() && nameView.check() && phoneView.check()){
            //校验密码
            boolean checkPwd = inputPwdView.getText().equals(confirmPwdView.getText());
            if(!checkPwd){
                ToastUtils.showShort("请确保两次输入密码一致");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Only delegates to the default behavior.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
