package com.talnelin.optimatrans.ui.v04;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
public class DetailExploreTest {
    void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    Activity open(Intent next, String name) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        TestSupport.shot(a, name);
        System.out.println("EXPLORE " + name + " " + a.getClass().getSimpleName() + " extras=" + (next.getExtras() == null ? null : next.getExtras().keySet()) + " toast=" + ShadowToast.getTextOfLatestToast());
        return a;
    }

    Intent click(Activity a, int id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View v = a.findViewById(id);
        System.out.println("EXPLORE click " + a.getResources().getResourceEntryName(id) + " view=" + v + " shown=" + (v != null && v.isShown()));
        if (v != null) v.performClick();
        idle();
        Intent n = shadowOf(app).getNextStartedActivity();
        System.out.println("EXPLORE  -> " + n + " toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        return n;
    }

    @Test
    public void explore2() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BackendServer server = TestSupport.freshServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.login("13800000001", "123456");
        Activity m = open(new Intent(app, com.talnelin.optimatrans.ui.v05.WaybillManageActivity.class), "x-manage");
        app.sendBroadcast(new Intent("ACTION_REFRESH_BIND"));
        idle();
        TestSupport.shot(m, "x-manage2");
        Intent n;
        if ((n = click(m, R.id.rela_bind)) != null) System.out.println("EXPLORE bind " + n);
        if ((n = click(m, R.id.tab1)) != null) System.out.println("EXPLORE tab1 " + n);
        TestSupport.shot(m, "x-manage3");
        click(m, R.id.tab0);
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BackendServer server = TestSupport.freshServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.login("13800000001", "123456");
        Intent i = new Intent(app, WaybillDetailV04.class).putExtra(WaybillDetailV04.TRANS_NO, "YB000001SCTH");
        Activity d = open(i, "x-detail");
        Intent n;
        if ((n = click(d, R.id.from_map)) != null) { Activity m = open(n, "x-map");
            Intent k = click(m, R.id.btn_summit); idle(); System.out.println("EXPLORE nav " + k); }
        if ((n = click(d, R.id.to_map)) != null) open(n, "x-map2");
        if ((n = click(d, R.id.rela_waybill_event)) != null) open(n, "x-events");
        if ((n = click(d, R.id.rela_remark)) != null) open(n, "x-remarks");
        if ((n = click(d, R.id.tv_vehicle_sign)) != null) open(n, "x-barcode");
        if ((n = click(d, R.id.linear_upload_exception)) != null) System.out.println("EXPLORE exc " + n);
        if ((n = click(d, R.id.tv_scan)) != null) System.out.println("EXPLORE scan " + n);
        if ((n = click(d, R.id.linear_kefu_chat)) != null) System.out.println("EXPLORE kefu " + n);
        n = click(d, R.id.linear_call);
        n = click(d, R.id.iv_from_phone);
        n = click(d, R.id.btn_title_right);
        Intent bad = new Intent(app, WaybillDetailV04.class).putExtra(WaybillDetailV04.TRANS_NO, "YB999");
        open(bad, "x-detail-none");
        System.out.println("EXPLORE callbacks " + server.table("callbacks"));
    }
}
