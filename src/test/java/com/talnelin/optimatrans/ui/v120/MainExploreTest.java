package com.talnelin.optimatrans.ui.v120;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainExploreTest {
    void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BackendServer server = TestSupport.freshServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent main = TestSupport.login("13800000001", "123456");
        System.out.println("EXPLORE next " + main);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        TestSupport.shot(activity, "x-home1");
        android.view.ViewGroup dv = (android.view.ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < dv.getChildCount(); i++) { android.view.View c = dv.getChildAt(i); System.out.println("EXPLORE decor " + c + " " + c.getWidth() + "x" + c.getHeight() + " vis=" + c.getVisibility() + " alpha=" + c.getAlpha() + " anim=" + c.getAnimation()); }
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("EXPLORE dialog " + dlg);
        android.view.View dv2 = dlg.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, dv2.getWidth()), Math.max(1, dv2.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        dv2.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/x-dialog.png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
        dv.getChildAt(1).clearAnimation();
        TestSupport.shot(activity, "x-guide");
        System.out.println("EXPLORE toast " + ShadowToast.getTextOfLatestToast());
        BottomNavigationView nav = activity.findViewById(R.id.bottomView);
        nav.setSelectedItemId(R.id.item_tab2);
        idle();
        TestSupport.shot(activity, "x-waybills");
        nav.setSelectedItemId(R.id.item_tab3);
        idle();
        TestSupport.shot(activity, "x-msg");
        nav.setSelectedItemId(R.id.item_tab1);
        idle();
        TestSupport.shot(activity, "x-home2");
        System.out.println("EXPLORE logs " + server.logs());
    }
}
