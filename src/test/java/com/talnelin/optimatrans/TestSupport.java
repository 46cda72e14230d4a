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
        // test classes of other configurations run in other sandboxes (other copies of this class): the running
        // server is stopped through a JVM-wide property
        Object running = System.getProperties().remove("backend.stop");
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        // The port comes from the app's own address, so the app reaches this server.
        int port = Uri.parse(HttpConstant.getInstance().getAppSvrAddr()).getPort();
        server = BackendServer.start(port, new File("stubs/server/seed.json"));
        System.getProperties().put("backend.stop", (Runnable) server::stop);
        return server;
    }

    /** Runs the main looper (where loopj posts its callbacks) until the condition holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A wall-clock bound of 30 seconds, independent of the looper's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Lets the HTTP worker threads progress between idles.
            Thread.sleep(1);
        }
        // One last idle runs whatever the final step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as a driver does, on the login screen, and returns the screen that it opens. */
    public static Intent login(String phone, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((PasswordInputView) login.findViewById(R.id.inputPhoneView)).getPasswordView().setText(phone);
        ((PasswordInputView) login.findViewById(R.id.inputPwdView)).getPasswordView().setText(password);
        login.findViewById(R.id.tv_login).performClick();
        // A one-slot array, because the lambda can only capture effectively final locals.
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The text of the latest toast (utilcode's ToastUtils puts its text in the toast's own view). */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        android.widget.TextView m = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        // Falls back to the shadow's text when the toast has no view holding a message field.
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

    /** The phone of the driver the backend has the truck with that plate bound to ("" for none). */
    public static String driverOf(String plate) {
        // plate must not be null, because it is the receiver of equals.
        for (Object t : server.table("trucks")) {
            if (plate.equals(((com.alibaba.fastjson.JSONObject) t).getString("plate"))) {
                return ((com.alibaba.fastjson.JSONObject) t).getString("driver");
            }
        }
        return null;
    }

    /** Logs in and opens the main screen, with the camera, location and storage permissions granted. */
    public static org.robolectric.android.controller.ActivityController<com.talnelin.optimatrans.ui.v120.MainActivity>
            mainScreen(String phone) throws Exception {
        // Granted before the activity is built, so its permission checks pass during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup runs create, start and resume with the intent that login returned.
        return Robolectric.buildActivity(com.talnelin.optimatrans.ui.v120.MainActivity.class, login(phone, "123456"))
                .setup();
    }

    /** A fix of the phone's GPS (speed in m/s), stamped by the looper's clock so that Robolectric hands it on. */
    public static android.location.Location fix(double lat, double lon, float speed) {
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        // Both stamps are taken now. SystemClock follows the looper's clock under Robolectric.
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The app's confirm dialog (JumpUtils.onBack) on the activity, once it shows. */
    public static android.app.Dialog confirmDialog(Activity activity) throws InterruptedException {
        java.util.function.Supplier<android.app.DialogFragment> f = () ->
                (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("CustomDialogFragNoTitle");
        idleUntil(() -> f.get() != null && f.get().getDialog() != null);
        return f.get().getDialog();
    }

    /** Plays the camera for the capture the activity started: a picture of that colour where it asked, then OK. */
    public static void camera(Activity activity, int color) throws Exception {
        // The picture is written to the URI the app gave as EXTRA_OUTPUT.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(
                capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is delivered only after the file is closed, so the app reads a complete JPEG.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Writes the activity's window as target/screens/NAME.png. */
    public static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    /** Writes a window's view (a dialog's: dialog.getWindow().getDecorView()) as target/screens/NAME.png. */
    public static void shot(View v, String name) throws Exception {
        // At least 1 px each way, because Bitmap.createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
