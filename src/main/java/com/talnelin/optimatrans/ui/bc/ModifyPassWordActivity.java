/*
 * Lets the user change their password through three PasswordInputView fields. The confirm button
 * is enabled only while all three fields are non-empty. A click runs check before
 * CallApiUtils.requestModifyPassword sends the old and new values. Back, from either the back
 * image or the back key, asks for confirmation through JumpUtils.onBack, and the screen finishes
 * only when the left dialog button is chosen.
 */
package com.talnelin.optimatrans.ui.bc;

import android.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.customview.PasswordInputView;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modify_password)
public class ModifyPassWordActivity extends BaseActivity {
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
        setTopTitle("修改密码");
        oldPwdView.setHint("原密码");
        newPwdView.setHint("新密码(6-16位数字或大小写字母)");
        confirmPwdView.setHint("确认密码");
        // One shared listener recomputes the button state after every edit in any field.
        PasswordInputView.TextChangeListener textChangeListener = new PasswordInputView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                onChangeConfirmBtnState();
            }
        };
        oldPwdView.setTextChangeListener(textChangeListener);
        newPwdView.setTextChangeListener(textChangeListener);
        confirmPwdView.setTextChangeListener(textChangeListener);

        // Runs once here so the button starts in the correct state before any typing.
        onChangeConfirmBtnState();
        onBackListener();
    }

    @Event(value = R.id.confirmBtn)
    private void onClick(android.view.View view) {
        int i = view.getId();
        if (i == R.id.confirmBtn) {
            if (!check()) {
                return;
            }
            // No callback is passed, so this activity does nothing itself after the request is
            // sent.
            CallApiUtils.requestModifyPassword(this, oldPwdView.getText(), newPwdView.getText());
        }
    }

    private void onChangeConfirmBtnState() {
        if (oldPwdView.isEmpty() || newPwdView.isEmpty() || confirmPwdView.isEmpty()) {
            ViewUtils.setSubmitBtnState(confirmBtn, this, false);
        } else {
            ViewUtils.setSubmitBtnState(confirmBtn, this, true);
        }
    }

    /**
     * Emptiness is checked in order (old, new, confirm), each with its own toast; then new must
     * equal confirm, so "abc123" against "abc124" toasts the mismatch and returns false. Last, &&
     * runs each view's own check, stopping at the first that fails.
     */
    private boolean check() {

        if (TextUtils.isEmpty(oldPwdView.getText())) {
            ToastUtils.showLong("请输入原密码");
            return false;
        }
        if (TextUtils.isEmpty(newPwdView.getText())) {
            ToastUtils.showLong("请设置新密码");
            return false;
        }
        if (TextUtils.isEmpty(confirmPwdView.getText())) {
            ToastUtils.showLong("请确认新密码");
            return false;
        }
        if (!newPwdView.getText().equals(confirmPwdView.getText())) {
            ToastUtils.showLong("请确保两次输入密码一致");
            return false;
        }

        return oldPwdView.check() && newPwdView.check() && confirmPwdView.check();
    }

    private void onBackListener() {
        ImageView back = (ImageView) findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBack();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns true for every key, so only back triggers onBack and every other key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return true;
    }

    protected void onBack() {
        JumpUtils.onBack(this, false, "温馨提示", "确定取消修改密码吗？", "确定", "取消", new OnDiaClickListener() {
            @Override
            public void setClick(DialogFragment dialogFragment, boolean isLeft) {
                // The dismiss call is wrapped in try/catch so a failing dismiss does not stop the
                // finish below.
                try {
                    dialogFragment.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isLeft) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
