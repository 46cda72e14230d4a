/*
 * Tests registration under Robolectric against a fresh stub server. The full test starts from the
 * login screen's register link, asks for a code, and opens the licence page. It reads the page's
 * asset file to find the agreement title. It then fills in the completion screen and confirms the
 * success dialog, which leads back to login, where the new account logs in. The other test sends
 * the completion screen a code the server did not issue. It checks for the expired-code dialog and
 * that no account is stored.
 */
package com.talnelin.optimatrans.ui.bc;

import static com.talnelin.optimatrans.TestSupport.next;
import static com.talnelin.optimatrans.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.customview.SMSView;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.v05.LicenseActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.MyUtils;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** Registering: the licence, the SMS code, the account created with name and password; a wrong code refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserRegisterActivityTest {
    /**
     * No account exists for this number at the start, as aWrongCodeIsRefused shows by finding no
     * user after its refused attempt.
     */
    private static final String PHONE = "13900000007";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test removes the account that driverRegistersWithTheSmsCode creates
        // under PHONE.
        server = TestSupport.freshServer();
    }

    /** Asks for a code on the register screen, as the driver does. */
    private UserRegisterActivity requestCode(Intent intent) throws Exception {
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, intent).setup().get();
        ((SMSView) register.findViewById(R.id.smsView)).setText(PHONE);
        // The code field becomes visible once the request is answered, so the server has a code
        // for PHONE when this returns.
        register.findViewById(R.id.tv_code).performClick();
        TestSupport.idleUntil(() -> register.findViewById(R.id.verifyView).getVisibility() == View.VISIBLE);
        return register;
    }

    /**
     * Fills the name and two matching passwords and taps register without waiting, so each caller
     * waits for the dialog it expects.
     */
    private RegisterCompleteActivity complete(Intent intent) {
        RegisterCompleteActivity complete = Robolectric.buildActivity(RegisterCompleteActivity.class, intent).setup().get();
        type(complete, R.id.nameView, "刘洋");
        type(complete, R.id.inputPwdView, "abc123");
        type(complete, R.id.confirmPwdView, "abc123");
        complete.findViewById(R.id.tv_register).performClick();
        return complete;
    }

    @Test
    public void driverRegistersWithTheSmsCode() throws Exception {
        // The register link starts the register screen, and requestCode builds it from that
        // intent.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_register).performClick();
        UserRegisterActivity register = requestCode(next());
        assertEquals("验证码已发送，请注意查看短信", TestSupport.toast());

        register.findViewById(R.id.tv_protocol).performClick();
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, next()).setup().get();
        String page = shadowOf((WebView) licence.findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page.replace("file:///android_asset/", ""))) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("用户注册协议"));
        }

        ((TextView) register.findViewById(R.id.verifyView)).setText(server.lastSmsCode(PHONE));
        TestSupport.shot(register, "register");
        // Tapping next with the right code starts the completion screen, which complete builds
        // from that intent.
        register.findViewById(R.id.tv_next).performClick();
        TestSupport.shot(complete(next()), "register-complete");
        // The dialog with a confirmBtn is the success box; the test waits for it because the
        // register request is answered later.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        TestSupport.shot(done.getWindow().getDecorView(), "register-done");
        // The server record holds the typed name and the MD5 hash of the password.
        assertEquals("刘洋", server.user(PHONE).getString("fullname"));
        assertEquals(MyUtils.getMD5("abc123"), server.user(PHONE).getString("password"));

        done.findViewById(R.id.confirmBtn).performClick();
        // Idling 300 ms lets the move to the login screen, posted after the tap, happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), TestSupport.login(PHONE, "abc123").getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        requestCode(new Intent());
        // Picks a code sure to differ from the one sent: "111111" if the server sent "000000",
        // otherwise "000000".
        String wrong = server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
        // The intent is built by hand with the phone and the wrong code, skipping the register
        // screen's check.
        RegisterCompleteActivity complete = complete(new Intent()
                .putExtra(KeyConstant.MOBILE, PHONE).putExtra(KeyConstant.VERIFYCODE, wrong));
        Dialog refused = TestSupport.confirmDialog(complete);
        assertEquals("验证码已过期，请重新获取", ((TextView) refused.findViewById(R.id.tv_dialog_msg)).getText().toString());
        // A refused code creates no account.
        assertNull(server.user(PHONE));
        refused.findViewById(R.id.tv_dialog_ok).performClick();
        // Confirming the dialog goes back to the register screen to get a new code.
        assertEquals(UserRegisterActivity.class.getName(), next().getComponent().getClassName());
    }
}
