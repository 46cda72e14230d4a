/*
 * First registration step: the user enters a phone number, requests an SMS code and types it in.
 * One TextWatcher on both inputs enables Next only when the phone has 11 characters and the code
 * has 6. A successful code request reveals the code view and starts a 60 countdown on the SMS
 * view. Next runs the views' own phone and code checks, then passes both values on through
 * JumpUtils. Back closes the screen directly, and the title-right button opens customer-service
 * chat.
 */
package com.talnelin.optimatrans.ui.bc;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.customview.SMSView;
import com.talnelin.optimatrans.customview.VerifyCodeInputView;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v05.LicenseActivity;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_register)
public class UserRegisterActivity extends BaseActivity {
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.smsView)
    SMSView smsView;
    /**
     * The SMS view's inner EditText, taken in initPages so the watcher can track the phone
     * number's length.
     */
    EditText smsEditText;
    @ViewInject(R.id.verifyView)
    VerifyCodeInputView verifyView;

    @Override
    protected void initPages() {
        onBackListener();
        setTitleBarColor(true);

        TextView tvTitleRight = findViewById(R.id.btn_title_right);
        tvTitleRight.setText("联系客服");
        smsEditText = smsView.getEditText();
        // SMSView runs this runnable to request the code, which keeps the request logic in this
        // activity.
        smsView.setSendRunnable(new Runnable() {
            @Override
            public void run() {
                reqVerifyCode();
            }
        });

        // Shared by the phone and code inputs, so editing either re-evaluates the Next button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setNextBtnState();
            }
        };
        smsEditText.addTextChangedListener(watcher);
        verifyView.addTextChangedListener(watcher);
        // Sets the button state once before any typing, so it starts disabled when the fields are
        // empty.
        setNextBtnState();

    }

    @Event(value = {R.id.tv_next, R.id.tv_login, R.id.tv_protocol, R.id.btn_title_right})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                onNext();
                break;
            case R.id.tv_login:
                JumpUtils.goToLoginActivity(this);
                break;
            case R.id.tv_protocol:
                startActivity(new Intent(this,LicenseActivity.class));
                break;
            case R.id.btn_title_right://联系客服
                // The keyboard is hidden and focus cleared before the chat screen opens.
                MyUtils.hideKeyBoradAndClearFocus(UserRegisterActivity.this, smsView);
                QiYuKFManager.openChatActivity(this,null);
                break;
        }
    }

    /**
     * Lengths are measured after trimming. For example, "13800138000" (11 characters) with
     * "123456" (6) enables Next in the darker yellow, while a 10-character phone disables it in
     * the light yellow.
     */
    private void setNextBtnState(){
        if(smsEditText.getText().toString().trim().length() == 11
                && verifyView.getText().toString().trim().length() == 6){
            tv_next.setEnabled(true);
            tv_next.setClickable(true);
            tv_next.setBackgroundColor(getResources().getColor(R.color.standard_button_yellow));
        }else {
            tv_next.setEnabled(false);
            tv_next.setClickable(false);
            tv_next.setBackgroundColor(getResources().getColor(R.color.standard_button_light_yellow));
        }
    }

    private void reqVerifyCode(){
        // Requests a code with purpose "register". On success, the code input is made visible and
        // the SMS view starts its 60 countdown.
        CallApiUtils.requestCode(this, smsView.getText(), "register", new Runnable() {
            @Override
            public void run() {
                verifyView.setVisibility(View.VISIBLE);
                smsView.startCounter(60);
            }
        });
    }

    private void onNext(){
        if(!onCheckBeforeNext()){
            return;
        }
        JumpUtils.jumpCompleteUserInfoActivity(this, smsView.getText(), verifyView.getTextValue());
    }

    /**
     * The phone check runs before the code check, and the first failure stops the move to the next
     * step.
     */
    private boolean onCheckBeforeNext(){
        if(!smsView.checkPhone()){
            return false;
        }
        if(!verifyView.checkVerifyCode()){
            return false;
        }
        return true;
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

    /**
     * Returns true for every key without calling super, so all key events are consumed, and only
     * back does anything (it finishes).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            onBack();
        }
        return true;
    }

    protected void onBack() {
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
