/*
 * Drives the account screen reached from the Me tab against a stub backend, with every test
 * starting logged in and the main screen stopped behind a freshly built account activity. The
 * camera test checks the low-storage refusal, the upload recorded by the server, and that the new
 * 400-pixel picture shows on the account screen, on the resumed Me tab and in the older
 * personal-info fragment. The other tests change the password through the separate modify screen,
 * or log out from the account screen or the old fragment, and expect an emptied cached token and a
 * start of the login screen.
 */
package com.talnelin.optimatrans.ui.v03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.customview.PasswordInputView;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.bc.ModifyPassWordActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.MyUtils;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.BackendServer;

/**
 * My account, opened from Me: a new photo (camera), the password, logging out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyAccountActivityTest {
    private Application app;
    private BackendServer server;
    /**
     * Kept as a controller rather than an activity, so a test can start and resume the main screen
     * again after setUp stopped it.
     */
    private ActivityController<MainActivity> main;
    private MyAccountActivity account;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000001", "123456")).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.bottomView)).setSelectedItemId(R.id.item_tab4);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared before the click so that the next started activity read below is the one this
        // click opens, not one queued during login or the tab switch.
        shadowOf(app).clearNextStartedActivities();
        main.get().findViewById(R.id.rela_edit_myinfo).performClick();
        // Moves the main screen to the background state a screen opened on top would leave it in;
        // the photo and old-page tests resume it later.
        main.pause().stop();
        account = Robolectric.buildActivity(MyAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Picasso hands its result over after a delay on its own thread: the clock must move on. */
    private static void untilPhoto(Activity a) throws Exception {
        ImageView head = (ImageView) a.findViewById(R.id.head);
        // Loops until the head view holds a bitmap exactly 400 pixels wide, the width of the
        // picture the camera test writes, so an earlier placeholder does not count; each turn
        // advances the looper clock 250 ms and sleeps 50 ms of real time for Picasso's thread, and
        // after 300 turns (about 15 s real, 75 s simulated) the assertion fails.
        for (int i = 0; !(head.getDrawable() instanceof BitmapDrawable)
                || ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() != 400; i++) {
            assertTrue("no photo", i < 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndShown() throws Exception {
        account.findViewById(R.id.rela_modify_head).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // no SD card and 19 MiB free inside: no photo, the popup stays for the album
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 19 * 256, 19 * 256);
        pop.getContentView().findViewById(R.id.tv_pop_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机内存不足不能拍照", TestSupport.toast());
        assertTrue(pop.isShowing());
        // With external storage mounted, the second click on the same menu item gets past the
        // storage check and starts the capture intent instead of a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pop.getContentView().findViewById(R.id.tv_pop_one).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its picture into the file the app named
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The app named this file in its external pictures folder before starting the camera;
        // taking index 0 relies on it being the only file there.
        try (FileOutputStream out = new FileOutputStream(
                account.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0])) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the screen has to read the picture back from the
        // file it named before uploading it and showing the confirm dialog.
        shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
        Dialog done = TestSupport.confirmDialog(account);
        assertEquals("头像上传成功", ((TextView) done.findViewById(R.id.tv_dialog_msg)).getText().toString());
        // The stub server's user record proves the upload reached the backend, not just the local
        // view.
        assertTrue(server.user("13800000001").getString("photo_url").startsWith("avatar_"));
        done.findViewById(R.id.tv_dialog_ok).performClick();
        untilPhoto(account);

        // back on Me, and on the old page FragMyInfo
        account.finish();
        // Once resumed, the Me tab must show the same 400-pixel photo, checked again with
        // untilPhoto.
        main.start().resume();
        untilPhoto(main.get());
        TestSupport.shot(main.get(), "mine-me-photo");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists before the looper is
        // idled and the photo awaited.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragMyInfo()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        untilPhoto(host);
        assertEquals("张伟", ((TextView) host.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void thePasswordIsChangedWithTheRightOldOne() throws Exception {
        account.findViewById(R.id.rela_modify_pwd).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        ModifyPassWordActivity modify = Robolectric.buildActivity(ModifyPassWordActivity.class, next).setup().get();
        // The first old password differs from the 123456 used at login, so this attempt must end
        // in the wrong-old-password toast, and the screen stays open for a second try.
        type(modify, R.id.oldPwdView, "654321");
        type(modify, R.id.newPwdView, "abc123");
        type(modify, R.id.confirmPwdView, "abc123");
        modify.findViewById(R.id.confirmBtn).performClick();
        TestSupport.idleUntil(() -> "原密码输入错误".equals(TestSupport.toast()));
        type(modify, R.id.oldPwdView, "123456");
        modify.findViewById(R.id.confirmBtn).performClick();
        TestSupport.idleUntil(modify::isFinishing);
        assertEquals("密码修改成功", TestSupport.toast());
        // The server keeps the MD5 of the password, so the check compares hashes, not plain text.
        assertEquals(MyUtils.getMD5("abc123"), server.user("13800000001").getString("password"));
    }

    /**
     * A password field is a compound view; the text goes into its inner edit view, which is what
     * the screen reads.
     */
    private static void type(Activity a, int id, String text) {
        ((PasswordInputView) a.findViewById(id)).getPasswordView().setText(text);
    }

    @Test
    public void loggingOutClearsTheTokenAndGoesBackToLogin() throws Exception {
        account.findViewById(R.id.tv_exit).performClick();
        Dialog ask = TestSupport.confirmDialog(account);
        assertEquals("确定退出？", ((TextView) ask.findViewById(R.id.tv_dialog_msg)).getText().toString());
        ask.findViewById(R.id.tv_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out leaves the token as an empty string rather than removing it, hence the
        // comparison with "".
        assertEquals("", ACache.get(app).getAsString(UniqueKey.TOKEN.toString()));
        assertTrue(account.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOldPersonalPageLogsOutToo() throws Exception {
        main.start().resume();
        FragMyInfo info = new FragMyInfo();
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, info).commitNow();
        // Cleared after the fragment is attached so that only the start caused by the exit button
        // is read.
        shadowOf(app).clearNextStartedActivities();
        // Unlike the account screen, no confirm dialog is answered here: one click and an idle are
        // enough to clear the token and start login.
        info.getView().findViewById(R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ACache.get(app).getAsString(UniqueKey.TOKEN.toString()));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
