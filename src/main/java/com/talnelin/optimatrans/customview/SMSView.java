/*
 * A compound view holding a phone-number input with a clear icon and a send-code button. Typing
 * and focus changes show or hide the clear icon. Tapping the button reads its state tag: in the
 * send and resend states it validates the 11-digit number, hides the keyboard and runs the host's
 * sendRunnable. The host then calls startCounter, which puts the button into the countdown state,
 * where taps are ignored, and moves it to the resend state when the timer ends.
 */
package com.talnelin.optimatrans.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.util.ClassPathResource;
import com.talnelin.optimatrans.util.MyUtils;

public class SMSView extends LinearLayout {
    /**
     * When this is null, a valid tap still hides the keyboard and clears focus but requests
     * nothing.
     */
    private Runnable sendRunnable;

    private ImageView iv_phone_icon;
    private EditText inputPhone;
    private ImageView iv_clear;
    private TextView sendView;

    public Runnable getSendRunnable() {
        return sendRunnable;
    }

    public void setSendRunnable(Runnable sendRunnable) {
        this.sendRunnable = sendRunnable;
    }

    public SMSView(Context context) {
        super(context);
        init(context);
    }

    public SMSView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SMSView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //发送按钮有三种状态：发送验证码/重新发送/已发送倒计时

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout, so the lookups below find them.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_verification_code, this);
        sendView = view.findViewById(R.id.tv_code);
        inputPhone = view.findViewById(R.id.et_code);
        iv_clear = view.findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which then hides the clear icon.
                inputPhone.setText("");
            }
        });
        iv_phone_icon = view.findViewById(R.id.iv_phone_icon);
        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only this callback acts: the clear icon is shown exactly when the input is
                // non-empty.
                setViewState();
            }
        });

        inputPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    showClearBtn(false);
                } else {
                    // getText here is this class's trimmed version, so input made only of spaces
                    // does not bring the icon back on focus.
                    if (!TextUtils.isEmpty(getText())) {
                        showClearBtn(true);
                    }
                }
            }
        });
        sendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag written by setSendViewState decides what the tap does.
                String onClick = (String) view.getTag(R.id.btn_state);
                onSendCode(onClick);
            }
        });

        // The tag must be set before the first tap, because switching on a null String throws a
        // NullPointerException.
        setSendViewState(SEND_CODE);

    }

    /**
     * Only the icon, the input's enabled flag and its text colour change; the send button stays
     * clickable.
     */
    public void setEnable(boolean isEnable) {
        if (isEnable) {
            iv_phone_icon.setImageResource(R.mipmap.ic_phone_black);
            inputPhone.setEnabled(true);
            inputPhone.setTextColor(getResources().getColor(R.color.color22));
        } else {
            iv_phone_icon.setImageResource(R.mipmap.ic_phone_gray);
            inputPhone.setEnabled(false);
            inputPhone.setTextColor(getResources().getColor(R.color.color_22_trans));
        }
    }

    public void setText(String text) {
        inputPhone.setText(text);
        // The clear icon is hidden after setText, because the text change fires afterTextChanged,
        // which may show it.
        showClearBtn(false);
    }

    private static final String SEND_CODE = "send_code";//按钮状态

    private static final String RESEND_CODE = "resend_code";//按钮状态

    private static final String ON_SEND_CODE = "on_send_code";//按钮状态

    /**
     * 点击发送验证码会回调此方法
     *
     * @param click 发送验证码标识
     */
    private void onSendCode(String click) {
        // Sending and resending behave the same. The countdown state ignores taps, so no second
        // request is made while the timer runs. The context must be an Activity for the keyboard
        // helper cast.
        switch (click) {
            case SEND_CODE://发送验证码
                if (!checkPhone()) {
                    return;
                }
                showClearBtn(false);
                MyUtils.hideKeyBoradAndClearFocus((Activity) (getContext()), inputPhone);
                inputPhone.clearFocus();
                requestCode();
                break;
            case RESEND_CODE://重新发送
                if (!checkPhone()) {
                    return;
                }
                showClearBtn(false);
                MyUtils.hideKeyBoradAndClearFocus((Activity) (getContext()), inputPhone);
                inputPhone.clearFocus();
                requestCode();
                break;
            case ON_SEND_CODE://倒计时中，不处理
                break;
        }
    }

    /**
     * 发送请求验证码
     */
    private void requestCode() {
        if (sendRunnable != null) {
            sendRunnable.run();
        }
    }

    public boolean checkPhone() {
        String str = inputPhone.getText().toString().trim();
        // The trimmed input must be exactly 11 characters and also pass isMobileNO; anything else
        // shows a toast and returns false.
        if (str.length() != 11 || !ClassPathResource.isMobileNO(str)) {
            Toast.makeText(getContext(), "请输入正确的11位手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public String getText() {
        return inputPhone.getText().toString().trim();
    }

    private void setViewState() {
        if (inputPhone.length() > 0) {
            iv_clear.setVisibility(VISIBLE);
        } else {
            iv_clear.setVisibility(GONE);
        }
    }

    public void showClearBtn(boolean isShow) {
        if (isShow) {
            iv_clear.setVisibility(VISIBLE);
        } else {
            iv_clear.setVisibility(GONE);
        }
    }

    private void setSendViewState(String state) {
        // The countdown state keeps the current label and changes only its colour, because onTick
        // rewrites the text every second. The tag is written last, even for a state no case
        // matches.
        switch (state) {
            case SEND_CODE://发送验证码
                sendView.setText("获取验证码");
                sendView.setTextColor(Color.parseColor("#FFA900"));
                break;
            case RESEND_CODE://重新发送
                sendView.setText("重新发送");
                sendView.setTextColor(Color.parseColor("#FFA900"));
                break;
            case ON_SEND_CODE://已发送
                sendView.setTextColor(Color.parseColor("#999999"));
                break;
        }
        sendView.setTag(R.id.btn_state, state);
    }

    public void startCounter(int timeDis) {
        setSendViewState(ON_SEND_CODE);
        // The timer runs one second longer than timeDis, and onTick subtracts that second, so a
        // tick with 61000 ms left shows "60s" when timeDis is 60.
        new CountDownTimer((timeDis + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int time = (int) ((millisUntilFinished - 1000) / 1000);
                sendView.setText(time + "s");
            }

            @Override
            public void onFinish() {
                // When the timer ends the button goes to the resend state, so taps request a new
                // code again.
                setSendViewState(RESEND_CODE);
            }
        }.start();
    }

    public EditText getEditText() {
        return inputPhone;
    }
}
