/*
 * Compound input field that inflates a layout holding a label icon, an edit text, a clear button
 * and a show/hide eye button, and sets them up for one of three modes: name, password or phone
 * number. init wires the listeners, then initMode applies the current mode's hint, icon, length
 * limit and input rules; setMode changes the mode and applies them again. The clear button follows
 * the text and focus, and the eye button toggles masking through a boolean tag. check validates
 * the trimmed text for the current mode, showing a Toast and returning false on failure.
 */
package com.talnelin.optimatrans.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.util.ClassPathResource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 该组件是用户名、密码、手机号输入框
 */

public class PasswordInputView extends LinearLayout {

    private ImageView iv_eye;
    private EditText passwordView;
    private ImageView iv_label;
    private ImageView iv_clear;

    /**
     * Defaults to password mode; because init runs initMode from the constructor, a new view is
     * set up as a password field until setMode is called.
     */
    private int mode = PWD_MODE;
    /**
     * Mode constants for setMode; any other value makes the mode switches in initMode, check and
     * setLabelImageView skip every mode-specific step.
     */
    public static final int USER_MODE = 0x001;
    public static final int PWD_MODE = 0x002;
    public static final int PHONE_MODE = 0x003;


    public PasswordInputView(Context context) {
        super(context);
        init();
    }

    public PasswordInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater from = LayoutInflater.from(getContext());
        View view = from.inflate(R.layout.layout_password, this);
        iv_eye = (ImageView) view.findViewById(R.id.iv_pwd_ctr);
        passwordView = (EditText) view.findViewById(R.id.et_pwd);
        iv_clear = (ImageView) view.findViewById(R.id.iv_clear_pwd);
        iv_label = (ImageView) view.findViewById(R.id.iv_label);
        iv_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordView.setText("");
            }
        });

        // Runs before the eye listener is attached so the btn_state tag already holds a Boolean;
        // the click handler unboxes that tag. The field starts masked.
        setPasswordShowMode(true);
        iv_eye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag records whether text is currently masked, so negating it toggles: a tag
                // of true leads to setPasswordShowMode(false), which unmasks and stores false.
                boolean flag = (Boolean) v.getTag(R.id.btn_state);
                setPasswordShowMode(!flag);
            }
        });
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the untrimmed text, so whitespace alone still shows the clear button and is
                // passed to the listener exactly as typed, unlike getText().
                String password = passwordView.getText().toString();
                if (password.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(password);
                }
            }
        });
        passwordView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // INVISIBLE rather than GONE keeps the button's space, so the field does not
                    // shift when focus leaves.
                    iv_clear.setVisibility(View.INVISIBLE);
                } else {
                    // On gaining focus the button appears only for non-blank trimmed text in an
                    // enabled field; a field holding only spaces keeps it hidden.
                    if (!TextUtils.isEmpty(getText()) && passwordView.isEnabled()) {
                        iv_clear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Applied last so the mode's settings override the masking set above; the default password
        // mode keeps the text masked.
        initMode();
    }

    /**
     * Removes a match anchored at the start: exactly 100 characters in the U+4E00 to U+9FA5 range,
     * optionally followed by repeats of a middle dot and another 100 such characters, then trims.
     * Shorter runs do not match, so that text comes back unchanged apart from trimming.
     */
    public static String stringFilter1(String str) throws PatternSyntaxException {
        String regEx = "^[\\u4E00-\\u9FA5]{100,100}(?:·[\\u4E00-\\u9FA5]{100,100})*";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
    private void initMode() {

        switch (mode) {
            case USER_MODE:
                iv_label.setImageResource(R.mipmap.ic_user_label);
                passwordView.setHint("真实姓名");
                iv_eye.setVisibility(GONE);
                iv_clear.setVisibility(GONE);
                setPwdMode(false);
                passwordView.setInputType(InputType.TYPE_CLASS_TEXT);
                // Names are capped at 10 characters; setFilters replaces the earlier filter array,
                // so limits from a previous mode do not pile up.
                InputFilter ft1  =  new InputFilter.LengthFilter(10);
                passwordView.setFilters(new InputFilter[]{ft1});
                passwordView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                break;
            case PWD_MODE:
                iv_label.setImageResource(R.mipmap.ic_lock);
                passwordView.setHint("密码(6-16位数字或大小写字母)");
                iv_eye.setVisibility(VISIBLE);
                iv_clear.setVisibility(GONE);
                setPwdMode(true);
                // Caps typed length at 16; the field itself sets no minimum length.
                InputFilter f1  =  new InputFilter.LengthFilter(16);
                passwordView.setFilters(new InputFilter[]{f1});
                // Restricts keyed input to the 62 ASCII letters and digits returned by
                // getAcceptedChars.
                NumberKeyListener numberKeyListener  =  new NumberKeyListener()  {
                    public  int  getInputType()  {
                        return  InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                    @Override
                    protected  char[] getAcceptedChars()  {
                        //这里就是我们想要限制输入的字符
                        String str  =  "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789" ;
                        char [] accept  =  str.toCharArray();
                        return  accept;
                    }
                };
                // Setting a key listener also sets the field's input type from getInputType(),
                // which here is password text.
                passwordView.setKeyListener(numberKeyListener);
                break;
            case PHONE_MODE:
                iv_label.setImageResource(R.mipmap.ic_phone_black);
                passwordView.setHint("手机号");
                setPwdMode(false);

                iv_eye.setVisibility(GONE);
                iv_clear.setVisibility(GONE);
                // A numeric keyboard with an 11-character limit matches the phone length that
                // check requires.
                passwordView.setInputType(InputType.TYPE_CLASS_NUMBER);
                InputFilter f  =  new InputFilter.LengthFilter(11);
                passwordView.setFilters(new InputFilter[]{f});
                break;
        }
    }

    public TextChangeListener getTextChangeListener() {
        return textChangeListener;
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * Optional; while null, edits are not forwarded anywhere.
     */
    private TextChangeListener textChangeListener;

    /**
     * Validates the trimmed text for the current mode, showing a long Toast for the first failing
     * rule and returning false. It returns true when every rule passes or the mode is none of the
     * three constants. Phone mode rejects text unless it is exactly 11 characters and
     * ClassPathResource.isMobileNO accepts it.
     */
    public boolean check() {
        switch (mode) {
            case USER_MODE:
                if (isEmpty()) {
                    Toast.makeText(getContext(), "请输入真实姓名", Toast.LENGTH_LONG).show();
                    return false;
                }
                if(!ClassPathResource.isName(getText())){
                    Toast.makeText(getContext(), "姓名必须由汉字组成，且不得包含敏感词汇", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case PWD_MODE:
                if (isEmpty()) {
                    Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (!ClassPathResource.isPassword(getText())) {
                    Toast.makeText(getContext(), "请输入6～16位数字或大小写字母", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case PHONE_MODE:
                if (getText().length() != 11 || !ClassPathResource.isMobileNO(getText())) {
                    Toast.makeText(getContext(), "请输入正确的11位手机号", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
        }
        return true;
    }

    public void setMode(int mode) {
        // Stored before initMode runs, since initMode reads the field; text already entered stays
        // in place.
        this.mode = mode;
        initMode();
    }

    // 密码显示模式
    private void setPasswordShowMode(boolean b) {
        // False unmasks and true masks; the icon and the btn_state tag change together so the eye
        // click handler toggles from the right state.
        if(!b){
            // 显示
            iv_eye.setImageResource(R.mipmap.ic_eye_open);
            passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            iv_eye.setTag(R.id.btn_state, false);
        }else{
            iv_eye.setImageResource(R.mipmap.ic_eye_hide);
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_eye.setTag(R.id.btn_state, true);
        }
        // 重新定向光标
        passwordView.setSelection(passwordView.length());
    }
    /**
     * Sets masking only, leaving the eye icon and tag untouched; initMode uses it, and the eye is
     * hidden in the modes that unmask.
     */
    private void setPwdMode(boolean mode){
        if (mode){
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }else
            passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * Receives the untrimmed text after every edit, from afterTextChanged.
     */
    public interface TextChangeListener {
        void onTextChanged(String s);
    }

    public EditText getPasswordView() {
        return passwordView;
    }

    public ImageView getIv_clear() {
        return iv_clear;
    }

    public ImageView getIv_eye() {
        return iv_eye;
    }


    public void addTextChangedListener(TextWatcher watcher) {
        passwordView.addTextChangedListener(watcher);
    }

    public void setHint(String hint) {
        passwordView.setHint(hint);
    }

    /**
     * Trims surrounding whitespace, so isEmpty and check treat a blank field as empty.
     */
    public String getText(){
        return passwordView.getText().toString().trim();
    }

    public boolean isEmpty() {
        return getText().length() == 0;
    }

    public void setDisabled(boolean disabled) {
        // Disabling hides the clear button and grays the text and, in phone mode, the label;
        // enabling shows the clear button whether or not any text is present.
        if (disabled) {
            iv_clear.setVisibility(GONE);
            passwordView.setEnabled(false);
            passwordView.setTextColor(getResources().getColor(R.color.color99));
            setLabelImageView(false);
        } else {
            iv_clear.setVisibility(VISIBLE);
            passwordView.setEnabled(true);
            passwordView.setTextColor(getResources().getColor(R.color.color22));
            setLabelImageView(true);
        }
    }

    /**
     * Only phone mode has separate black and gray label icons; the other modes keep their current
     * label.
     */
    private void setLabelImageView(boolean isBlack) {
        switch (mode) {
            case USER_MODE:
                break;
            case PWD_MODE:
                break;
            case PHONE_MODE:
                if (isBlack)
                    iv_label.setImageResource(R.mipmap.ic_phone_black);
                else
                    iv_label.setImageResource(R.mipmap.ic_phone_gray);
                break;
        }
    }

    /**
     * Passes through the current mode's length filter and the text watcher, so over-long text is
     * cut and the clear button and TextChangeListener react as they do for typed text.
     */
    public void setText(String text) {
        passwordView.setText(text);
    }
}
