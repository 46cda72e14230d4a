package com.talnelin.optimatrans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.talnelin.optimatrans.customview.PasswordInputView;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.ui.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** Shared by the tests: the backend stand-in on the app's configured port, and waiting on the main looper. */
public final class TestSupport {
    private static BackendServer server;

    /** A fresh backend (state from the seed) on the port that the app's server.properties names. */
    public static BackendServer freshServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        int port = Uri.parse(HttpConstant.getInstance().getAppSvrAddr()).getPort();
        server = BackendServer.start(port, new File("stubs/server/seed.json"));
        return server;
    }

    /** Runs the main looper (where loopj posts its callbacks) until the condition holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as a driver does, on the login screen, and returns the screen that it opens. */
    public static Intent login(String phone, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((PasswordInputView) login.findViewById(R.id.inputPhoneView)).getPasswordView().setText(phone);
        ((PasswordInputView) login.findViewById(R.id.inputPwdView)).getPasswordView().setText(password);
        login.findViewById(R.id.tv_login).performClick();
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The text of the latest toast (utilcode's ToastUtils puts its text in the toast's own view). */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        android.widget.TextView m = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return m != null ? m.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Types into the PasswordInputView (the app's phone, name and password field) with that id. */
    public static void type(Activity activity, int id, String text) {
        ((PasswordInputView) activity.findViewById(id)).setText(text);
    }

    /** The next screen started, once one is. */
    public static Intent next() throws InterruptedException {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The app's confirm dialog (JumpUtils.onBack) on the activity, once it shows. */
    public static android.app.Dialog confirmDialog(Activity activity) throws InterruptedException {
        java.util.function.Supplier<android.app.DialogFragment> f = () ->
                (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("CustomDialogFragNoTitle");
        idleUntil(() -> f.get() != null && f.get().getDialog() != null);
        return f.get().getDialog();
    }

    /** Writes the activity's window as target/screens/NAME.png. */
    public static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    /** Writes a window's view (a dialog's: dialog.getWindow().getDecorView()) as target/screens/NAME.png. */
    public static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
