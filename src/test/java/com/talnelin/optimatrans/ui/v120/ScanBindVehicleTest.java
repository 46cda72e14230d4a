/*
 * Tests binding a truck from ScanBindVehicleActivity, opened with the SCAN extra "FROM_MAIN" after
 * a fresh server and a login as 13800000001. A decoded QR code, or a plate read on the recognition
 * tab, starts ViewBindVehicleActivity, which confirm opens from the intent TestSupport.next
 * returns. After each confirmation the server's driver for each plate is checked through
 * TestSupport.driverOf. Binding a new plate leaves the driver's earlier plate with no driver, a
 * malformed code starts nothing, and a plate held by another driver is refused.
 */
package com.talnelin.optimatrans.ui.v120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.fosung.libeasypr.view.EasyPRPreView;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.v03.ViewBindVehicleActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding the truck from the scan screen: its QR code tab and its plate recognition tab. */
@RunWith(RobolectricTestRunner.class)
public class ScanBindVehicleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ScanBindVehicleActivity scan;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        TestSupport.login("13800000001", "123456");
        scan = Robolectric.buildActivity(ScanBindVehicleActivity.class,
                new Intent().putExtra(UniqueKey.SCAN.toString(), "FROM_MAIN")).setup().get();
        // QRCodeView drops any code while it is not previewing and spotting, so the screen's
        // delayed start-up work gets 300 ms to run before codes are fed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The plate screen the scan opened; the driver confirms there. */
    private ViewBindVehicleActivity confirm(Intent shown) throws Exception {
        ViewBindVehicleActivity view = Robolectric.buildActivity(ViewBindVehicleActivity.class, shown).setup().get();
        // Taps tv_unbind, then waits until the dialog that the tap showed closes, which marks the
        // server's answer as handled.
        view.findViewById(R.id.tv_unbind).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> !wait.isShowing());
        return view;
    }

    @Test
    public void scannedOrRecognisedPlateIsBound() throws Exception {
        ((QRCodeView) scan.findViewById(R.id.zxingview)).onCodeDecoded("粤S20190");
        confirm(TestSupport.next());
        assertEquals("您已成功绑定车牌号：\n粤S20190车辆", ShadowToast.getTextOfLatestToast());
        // After this first bind 粤B12345, the plate the driver held before, has no driver.
        assertEquals("13800000001", TestSupport.driverOf("粤S20190"));
        assertEquals("", TestSupport.driverOf("粤B12345"));

        // the plate recognition tab: the camera sees a plate, the shutter reads it
        ((TabLayout) scan.findViewById(R.id.tabLayout)).getTabAt(1).getCustomView().performClick();
        ((EasyPRPreView) scan.findViewById(R.id.preSurfaceView)).setPlateInView("粤B88888");
        scan.findViewById(R.id.btnShutter).performClick();
        assertEquals("识别成功", ShadowToast.getTextOfLatestToast());
        confirm(TestSupport.next());
        assertEquals("13800000001", TestSupport.driverOf("粤B88888"));
        // The second bind moves the driver off 粤S20190 as well.
        assertEquals("", TestSupport.driverOf("粤S20190"));
    }

    @Test
    public void malformedPlateIsNotSentAndOneBoundToAnotherDriverIsRefused() throws Exception {
        ((QRCodeView) scan.findViewById(R.id.zxingview)).onCodeDecoded("粤B1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("扫码信息不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // scanning goes on: the next code is read, a plate that 13800000004 holds
        ((QRCodeView) scan.findViewById(R.id.zxingview)).onCodeDecoded("粤B54321");
        ViewBindVehicleActivity view = confirm(TestSupport.next());
        // The refusal leaves the confirm screen open, and neither plate changes driver.
        assertEquals("该车辆已被其他司机绑定", ShadowToast.getTextOfLatestToast());
        assertFalse(view.isFinishing());
        assertEquals("13800000004", TestSupport.driverOf("粤B54321"));
        assertEquals("13800000001", TestSupport.driverOf("粤B12345"));
    }
}
