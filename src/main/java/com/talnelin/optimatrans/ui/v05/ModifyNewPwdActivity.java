/*
 * Reuses the change-password layout to set a new password: the old-password field is hidden, the
 * confirm button is enabled only while both remaining fields have text, and a valid, matching
 * entry is sent with the mobile, msg_code and from extras received from the launching screen.
 */
package com.talnelin.optimatrans.ui.v05;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.customview.PasswordInputView;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置新密码：短信验证码已在GetAuthCodeActivity校验，这里只填新密码
 */
@ContentView(R.layout.activity_modify_password)
public class ModifyNewPwdActivity extends BaseActivity {
    @ViewInject(R.id.oldPwdView)
    PasswordInputView oldPwdView;
    @ViewInject(R.id.newPwdView)
    PasswordInputView newPwdView;
    @ViewInject(R.id.confirmPwdView)
    PasswordInputView confirmPwdView;
    @ViewInject(R.id.confirmBtn)
    TextView confirmBtn;

    @Override
    protected void initPages() {
        setTopTitle("修改初始密码");
        oldPwdView.setVisibility(View.GONE);//不需要原密码
        newPwdView.setHint("新密码(6-16位数字或大小写字母)");
        confirmPwdView.setHint("确认密码");
        // One listener serves both fields, so typing in either one re-evaluates both; emptiness
        // only gates the button, and format rules are left to check() on submit.
        PasswordInputView.TextChangeListener textChangeListener = s ->
                ViewUtils.setSubmitBtnState(confirmBtn, this, !newPwdView.isEmpty() && !confirmPwdView.isEmpty());
        newPwdView.setTextChangeListener(textChangeListener);
        confirmPwdView.setTextChangeListener(textChangeListener);
        // Starts disabled before any typing, since both fields begin empty.
        ViewUtils.setSubmitBtnState(confirmBtn, this, false);
    }

    @Event({R.id.back, R.id.confirmBtn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.confirmBtn:
                // Each field runs its own check(); because of the short-circuit, the confirm field
                // is not checked when the new one already fails.
                if (!newPwdView.check() || !confirmPwdView.check()) {
                    return;
                }
                // Compared only after both fields pass; a mismatch stops here without any request.
                if (!newPwdView.getText().equals(confirmPwdView.getText())) {
                    ToastUtils.showShort("两次输入的密码不一致");
                    return;
                }
                // from("login")不是init_pwd，修改成功后回登录页重新登录
                CallApiUtils.requestModifyPassword(mCache, this, getIntent().getStringExtra("mobile"),
                        newPwdView.getText(), getIntent().getStringExtra("msg_code"), getIntent().getStringExtra("from"));
                break;
        }
    }
}
