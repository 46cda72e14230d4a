/*
 * Drives the login screens through Robolectric against a stub backend, checking both the screens
 * and what they leave behind. A successful login should start MainActivity, finish the login
 * screen, fill the app cache with the token, gather interval and full name, and store the phone as
 * the alias in a named shared-preferences file. Phone and password are checked on the device
 * before anything is sent. A wrong password shows the backend's message and caches no token. An
 * initial password leads to ForgetPassWordActivity, which must save a new password before
 * MainActivity opens. The environment chooser writes the static HttpConstant.MODE, so tearDown
 * puts it back after every test.
 */
package com.talnelin.optimatrans.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.HttpType;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.bc.ForgetPassWordActivity;
import com.talnelin.optimatrans.ui.v120.LoginActivity1;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.ACache;

import org.junit.After;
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

/** Logging in on both login screens, the checks before sending, and the forced change of an initial password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginActivityTest {
    /**
     * The app-wide ACache that the activities write into; the assertions read back from it what
     * the login flow stored.
     */
    private final ACache cache = ACache.get(RuntimeEnvironment.getApplication());
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new backend from TestSupport; it supplies the SMS codes read in the
        // initial-password test.
        server = TestSupport.freshServer();
    }

    @After
    public void tearDown() {
        // driverPicksTheEnvironmentAndLogsIn leaves MODE at UAT, and a static field outlives the
        // test.
        HttpConstant.MODE = HttpType.RLS; // static: the other tests run in the release mode
    }

    /**
     * Shared by both login screens, so each must use the inputPhoneView, inputPwdView and tv_login
     * ids; the password is fixed at 123456.
     */
    private void logsInToMain(Activity login, String phone, String fullName) throws Exception {
        TestSupport.type(login, R.id.inputPhoneView, phone);
        TestSupport.type(login, R.id.inputPwdView, "123456");
        login.findViewById(R.id.tv_login).performClick();
        // TestSupport.next() gives the next started intent; only its target class is compared.
        assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("60", cache.getAsString(UniqueKey.GATHER_INTERVAL.toString())); // from v2/params
        assertFalse(cache.getAsString(UniqueKey.TOKEN.toString()).isEmpty());
        assertEquals(fullName, cache.getAsString(UniqueKey.FULL_NAME.toString()));
        // After a login the alias in this preferences file equals the phone number that was typed.
        assertEquals(phone, RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in",
                Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void driverPicksTheEnvironmentAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.shot(login, "login");
        login.findViewById(R.id.changeEnv).performClick();
        Dialog env = ShadowDialog.getLatestDialog();
        // Waits until the dialog's decor view has been laid out wider than 1 px, so the screenshot
        // is not blank.
        TestSupport.idleUntil(() -> env.getWindow().getDecorView().getWidth() > 1);
        TestSupport.shot(env.getWindow().getDecorView(), "login-env");
        // The second radio button (index 1) is the one that sets UAT, as the two assertions below
        // confirm: the mode changes at once and the choice is cached under KeyConstant.ENV.
        RadioButton uat = (RadioButton) ((RadioGroup) env.findViewById(R.id.radioGroup)).getChildAt(1);
        uat.performClick();
        env.findViewById(R.id.confirmBtn).performClick();
        assertEquals(HttpType.UAT, HttpConstant.MODE);
        assertEquals("UAT", cache.getAsString(KeyConstant.ENV));

        // This login goes out in the UAT mode chosen above.
        logsInToMain(login, "13800000001", "张伟");
    }

    @Test
    public void v120LoginScreenLogsIn() throws Exception {
        logsInToMain(Robolectric.buildActivity(LoginActivity1.class).setup().get(), "13800000002", "李娜");
    }

    @Test
    public void phoneAndPasswordAreCheckedBeforeSendingAndAWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.tv_login);
        // With both fields empty, the login button starts out disabled.
        assertFalse(button.isEnabled());
        // Each row holds a phone, a password and the expected toast: an empty phone, a password of
        // one space, and a 10-digit phone that starts with 2.
        String[][] cases = {{"", "123456", "请输入手机号码"}, {"13800000001", " ", "请输入密码"},
                {"2380000000", "123456", "请输入正确的11位手机号"}};
        for (String[] c : cases) {
            TestSupport.type(login, R.id.inputPhoneView, c[0]);
            TestSupport.type(login, R.id.inputPwdView, c[1]);
            button.performClick();
            TestSupport.idleUntil(() -> true);
            assertEquals(c[2], TestSupport.toast());
            // None of the rejected inputs may start an activity.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }

        TestSupport.type(login, R.id.inputPhoneView, "13800000001");
        // 654321 differs from the 123456 that the other logins use, so the backend refuses it.
        TestSupport.type(login, R.id.inputPwdView, "654321");
        // The button turns enabled once both fields hold text.
        assertTrue(button.isEnabled());
        button.performClick();
        // The refusal comes back as a confirm dialog, and its message view holds the backend's
        // text.
        Dialog refused = TestSupport.confirmDialog(login);
        TestSupport.shot(refused.getWindow().getDecorView(), "login-wrong-password");
        assertEquals("密码输入错误，请重新输入", ((TextView) refused.findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A refused login must leave no token in the cache.
        assertNull(cache.getAsString(UniqueKey.TOKEN.toString()));
    }

    @Test
    public void anInitialPasswordMustBeChangedAfterLogin() throws Exception {
        // For this phone, 1234 counts as an initial password, so login is redirected to the
        // password-change screen instead of MainActivity.
        Intent forced = TestSupport.login("13800000003", "1234");
        assertEquals(ForgetPassWordActivity.class.getName(), forced.getComponent().getClassName());
        // The screen is built from the redirect intent, which puts it in its
        // change-initial-password mode, as the page label shows.
        ForgetPassWordActivity change = Robolectric.buildActivity(ForgetPassWordActivity.class, forced).setup().get();
        assertEquals("修改初始密码", ((TextView) change.findViewById(R.id.pageLabel)).getText().toString());

        // Asking for a code makes verifyView visible. The code itself is read from the stub server
        // and typed in the way the SMS would supply it.
        change.findViewById(R.id.tv_code).performClick();
        TestSupport.idleUntil(() -> change.findViewById(R.id.verifyView).getVisibility() == View.VISIBLE);
        ((TextView) change.findViewById(R.id.verifyView)).setText(server.lastSmsCode("13800000003"));
        TestSupport.type(change, R.id.inputPwdView, "abc123");
        TestSupport.type(change, R.id.confirmPwdView, "abc123");
        TestSupport.shot(change, "login-initial-password");
        change.findViewById(R.id.tv_next).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
        assertEquals("已修改成功", TestSupport.toast());

        // A second login with the new password reaching MainActivity shows the backend stored the
        // change.
        assertEquals(MainActivity.class.getName(), TestSupport.login("13800000003", "abc123").getComponent().getClassName());
    }
}
