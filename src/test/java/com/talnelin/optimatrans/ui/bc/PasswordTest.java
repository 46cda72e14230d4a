/*
 * Drives the password screens under Robolectric against a stub backend that is made fresh before
 * each test. Two tests walk the forgotten-password flows: one on the forgot screen, and one
 * through the code screen and then the new-password screen. Both end in onlyTheNewPasswordLogsIn,
 * which checks that the old password is refused and the new one logs in. The third test logs in
 * and changes the password, trying a wrong old password first. It checks the stored MD5 hash moves
 * only once the right old password is given. Each next screen is built by hand from the intent the
 * previous click started.
 */
package com.talnelin.optimatrans.ui.bc;

import static com.talnelin.optimatrans.TestSupport.next;
import static com.talnelin.optimatrans.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.v05.GetAuthCodeActivity;
import com.talnelin.optimatrans.ui.v05.ModifyNewPwdActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/** A forgotten password reset by SMS code (then only the new one logs in), and a password changed while logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PasswordTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps a password changed in one test from carrying into another,
        // since two tests use the same phone number.
        server = TestSupport.freshServer();
    }

    private void onlyTheNewPasswordLogsIn(String phone, String newPassword) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.inputPhoneView, phone);
        // "123456" is the password oldPasswordMustMatchToChangeIt logs in with, so after a reset
        // it must fail.
        type(login, R.id.inputPwdView, "123456");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("密码输入错误，请重新输入",
                ((TextView) TestSupport.confirmDialog(login).findViewById(R.id.tv_dialog_msg)).getText().toString());
        // TestSupport.login returns the intent that logging in led to, so the new password must
        // lead to MainActivity.
        assertEquals(MainActivity.class.getName(), TestSupport.login(phone, newPassword).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetOnTheForgotScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.inputPhoneView, "13800000001");
        login.findViewById(R.id.tv_forget).performClick();
        // The forgot screen is built from the intent the forget click started, so whatever the
        // login screen put on it reaches the screen under test.
        ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class, next()).setup().get();
        assertEquals("忘记密码", ((TextView) forget.findViewById(R.id.pageLabel)).getText().toString());

        forget.findViewById(R.id.tv_code).performClick();
        // The code field shows only once the SMS request is answered, so lastSmsCode is read after
        // the server has issued a code.
        TestSupport.idleUntil(() -> forget.findViewById(R.id.verifyView).getVisibility() == View.VISIBLE);
        ((TextView) forget.findViewById(R.id.verifyView)).setText(server.lastSmsCode("13800000001"));
        type(forget, R.id.inputPwdView, "abc123");
        type(forget, R.id.confirmPwdView, "abc123");
        TestSupport.shot(forget, "forget-password");
        forget.findViewById(R.id.tv_next).performClick();
        // A successful reset leads back to the login screen rather than logging in.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("已修改成功", TestSupport.toast());

        onlyTheNewPasswordLogsIn("13800000001", "abc123");
    }

    @Test
    public void codeScreenVerifiesTheCodeThenTheNewPasswordIsSet() throws Exception {
        GetAuthCodeActivity code = Robolectric.buildActivity(GetAuthCodeActivity.class,
                new Intent().putExtra("mobile", "13800000004")).setup().get();
        // The first wait shows the server issued a code; the second shows the countdown started at
        // "120s", so the screenshot catches the counting button.
        TestSupport.idleUntil(() -> server.lastSmsCode("13800000004") != null);
        TestSupport.idleUntil(() -> "120s".equals(((TextView) code.findViewById(R.id.tv_sendcode)).getText().toString()));
        TestSupport.shot(code, "forget-code");
        ((TextView) code.findViewById(R.id.et_code)).setText(server.lastSmsCode("13800000004"));
        code.findViewById(R.id.tv_next).performClick();

        // The intent from the verified code screen is passed on unchanged, so its extras reach the
        // new-password screen.
        Intent verified = next();
        assertEquals(ModifyNewPwdActivity.class.getName(), verified.getComponent().getClassName());
        ModifyNewPwdActivity modify = Robolectric.buildActivity(ModifyNewPwdActivity.class, verified).setup().get();
        type(modify, R.id.newPwdView, "xyz789");
        type(modify, R.id.confirmPwdView, "xyz789");
        TestSupport.shot(modify, "forget-new-password");
        modify.findViewById(R.id.confirmBtn).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        onlyTheNewPasswordLogsIn("13800000004", "xyz789");
    }

    @Test
    public void oldPasswordMustMatchToChangeIt() throws Exception {
        TestSupport.login("13800000001", "123456");
        ModifyPassWordActivity modify = Robolectric.buildActivity(ModifyPassWordActivity.class).setup().get();
        // "000000" is not the account's password, so the change must be refused.
        type(modify, R.id.oldPwdView, "000000");
        type(modify, R.id.newPwdView, "abc123");
        type(modify, R.id.confirmPwdView, "abc123");
        TestSupport.shot(modify, "change-password");
        modify.findViewById(R.id.confirmBtn).performClick();
        TestSupport.idleUntil(() -> "原密码输入错误".equals(TestSupport.toast()));
        // The server stores the MD5 hash, not the text, and after the refusal it still holds the
        // hash of "123456".
        assertEquals(MyUtils.getMD5("123456"), server.user("13800000001").getString("password"));
        // A refused change keeps the screen open for another try.
        assertFalse(modify.isFinishing());

        // Only the old password is retyped; the new and confirm fields still hold "abc123".
        type(modify, R.id.oldPwdView, "123456");
        modify.findViewById(R.id.confirmBtn).performClick();
        // The screen finishing is the sign that the change went through.
        TestSupport.idleUntil(modify::isFinishing);
        assertEquals("密码修改成功", TestSupport.toast());
        assertEquals(MyUtils.getMD5("abc123"), server.user("13800000001").getString("password"));
    }
}
