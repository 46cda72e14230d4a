/*
 * Checks that a reply carrying a session code logs the driver out, in two Robolectric tests
 * against the server from TestSupport.freshServer. Each test makes the server answer one request
 * with such a code. backToLogin then checks the dialog's title and message, taps its OK button,
 * and verifies the logout: LoginActivity started with FLAG_ACTIVITY_CLEAR_TASK, the cached token
 * set to "" and the push alias set to "exit". The first test gets the code from the main screen,
 * the second from a password change, across three server-side causes.
 */
package com.talnelin.optimatrans.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.bc.ModifyPassWordActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/** A reply with a session code ends the session: the driver confirms and is back on the login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InterceptResponseTest {
    private static final String PHONE = "13800000001";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Confirms the session dialog on the screen and checks that the driver is logged out to the login screen. */
    private void backToLogin(Activity screen, String title, String message) throws Exception {
        Dialog dialog = TestSupport.confirmDialog(screen);
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        // This is the intent the OK tap started; a null here would mean no screen was opened.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The token is left as an empty string rather than removed.
        assertEquals("", ACache.get(app).getAsString(UniqueKey.TOKEN.toString()));
        // JPushInterface keeps its alias in this preferences file, so "exit" shows the logout
        // reset the push alias.
        assertEquals("exit", app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void loggingInOnASecondDeviceEndsTheFirstDevicesSession() throws Exception {
        TestSupport.freshServer();
        TestSupport.login(PHONE, "123456");
        ACache cache = ACache.get(app);
        // Saved before the second login, which gives the server a newer session for the same
        // phone.
        String first = cache.getAsString(UniqueKey.TOKEN.toString());
        TestSupport.login(PHONE, "123456"); // the same driver on a second phone
        cache.put(UniqueKey.TOKEN.toString(), first); // the first phone still holds its own token

        // The main screen starts with the older token, so its request gets the 1103 reply. shot
        // saves the dialog's drawn view, which the NATIVE graphics mode renders with real pixels.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.shot(TestSupport.confirmDialog(main).getWindow().getDecorView(), "session-1103");
        backToLogin(main, "下线通知", "您的账号已在其他设备登录，请重新登录");
    }

    @Test
    public void expiredDeregisteredAndMovedAccountsAreLoggedOut() throws Exception {
        // Each row holds a reply code, the dialog title and the dialog message it should bring.
        String[][] cases = {{"1101", "账号过期", "您的账号登录已过期，请重新登录"},
                {"1109", "账号注销", "您的司机账号已被注销！若有疑问，请联系客服"},
                {"1905", "账号已被变更", "当前所属组织关系已变更，请重新登录。"}};
        for (String[] c : cases) {
            // A fresh server for each case, so a change made for one case does not carry into the
            // next.
            BackendServer server = TestSupport.freshServer();
            TestSupport.login(PHONE, "123456");
            if (c[0].equals("1101")) {
                TestSupport.freshServer(); // a restarted server knows no session: the token has expired
            } else if (c[0].equals("1109")) {
                // The server user record is changed after login, so the next request meets a
                // deregistered account.
                server.user(PHONE).put("state", "deregistered");
            } else {
                server.user(PHONE).put("org_id", "9999");
            }
            // Changing the password from 123456 to abc123 is the request whose reply carries the
            // code.
            ModifyPassWordActivity modify = Robolectric.buildActivity(ModifyPassWordActivity.class).setup().get();
            TestSupport.type(modify, R.id.oldPwdView, "123456");
            TestSupport.type(modify, R.id.newPwdView, "abc123");
            TestSupport.type(modify, R.id.confirmPwdView, "abc123");
            modify.findViewById(R.id.confirmBtn).performClick();
            backToLogin(modify, c[1], c[2]);
        }
    }
}
