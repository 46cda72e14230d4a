/*
 * Checks that the about screen's version label ends with the server mode held by the HttpConstant
 * singleton, and that the phone row dials the service line. The test resets the stub server and
 * logs in. It reads the label, takes a screenshot, then taps the row's dialog item and inspects
 * the next activity started on the application shadow. The mode changes come last, inside
 * try/finally, so the shared singleton goes back to RLS even when an assertion fails.
 */
package com.talnelin.optimatrans.ui.v03;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.HttpConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * About: the version label after the server mode, and the service phone row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutUsActivityTest {

    /**
     * A new activity is built and set up on every call, so each read comes from an instance
     * created after the latest setMODE.
     */
    private static String version() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        return ((TextView) about.findViewById(R.id.version)).getText().toString();
    }

    @Test
    public void versionAndThePhoneRowDialingTheServiceLine() throws Exception {
        TestSupport.freshServer();
        TestSupport.login("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本号：1.2.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        TestSupport.shot(about, "mine-about");
        about.findViewById(R.id.rela_phone).performClick();
        // Runs the queued main-looper work so the dialog opened by the click exists before
        // getLatestAlertDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打4008001234", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        try {
            HttpConstant.getInstance().setMODE("UAT");
            assertEquals("版本号：1.2.0 UAT", version());
            HttpConstant.getInstance().setMODE("TEST2");
            assertEquals("版本号：1.2.0 TEST2", version());
        } finally {
            // RLS is restored whether or not the asserts pass; in RLS mode the label has no
            // suffix, as the first assertion shows with 版本号：1.2.0.
            HttpConstant.getInstance().setMODE("RLS");
        }
    }
}
