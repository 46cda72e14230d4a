/*
 * Follows one detour exception from the exception home screen through the draft box to the server.
 * With permissions granted and a driver logged in, the test picks grid item 3, types the reason,
 * takes a camera photo and submits, and home shows the detour under way. The stub server is then
 * cut off and the exception is stopped, so no detour report is stored. After the network returns,
 * the draft box lists one row. Two quick resends must leave a single stored report and show two
 * result dialogs, after which the list is empty and the empty view shows.
 */
package com.talnelin.optimatrans.ui.v04;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.v07.ExceptionActivity02;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.BaseAppHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** An exception ended while the server can't be reached waits in the draft box and is sent from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DraftBoxActivityTest {

    /** The confirmation dialogs open on the current screen. */
    private static List<android.app.Fragment> dialogs() {
        // The manager's list is copied so removeIf can drop entries freely; only fragments tagged
        // CustomDialogFragNoTitle on whichever activity is current are kept.
        List<android.app.Fragment> l = new ArrayList<>(BaseAppHelper.getActivity().getFragmentManager().getFragments());
        l.removeIf(f -> !"CustomDialogFragNoTitle".equals(f.getTag()));
        return l;
    }

    /**
     * Presses the OK view inside the fragment's dialog; the cast assumes every fragment with that
     * tag is a DialogFragment.
     */
    private static void ok(android.app.Fragment dialog) {
        ((DialogFragment) dialog).getDialog().findViewById(R.id.tv_dialog_ok).performClick();
    }

    /**
     * Reports are matched on their full content, so only detour reports with this exact reason are
     * counted.
     */
    private int detours(BackendServer server) {
        int n = 0;
        for (Object o : server.table("reports")) {
            if ("绕行:前方修路".equals(((JSONObject) o).getString("content"))) n++;
        }
        return n;
    }

    @Test
    public void failedEndIsKeptThenResentOnce() throws Exception {
        BackendServer server = TestSupport.freshServer();
        Application app = RuntimeEnvironment.getApplication();
        // Granting these up front lets the camera and location steps run without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.login("13800000001", "123456");
        ActivityController<ExceptionActivity02> home = Robolectric.buildActivity(ExceptionActivity02.class).setup();
        // The current waybill number reaches the cache asynchronously; the exception screen is
        // used only after it is there.
        TestSupport.idleUntil(() -> "AB000001SCTH".equals(ACache.get(app).getAsString(UniqueKey.TRANS_NUMBER.toString())));
        GridView grid = home.get().findViewById(R.id.gridview);
        // Position 3 opens the detour screen, whose intent is then read from the application's
        // started activities.
        grid.performItemClick(grid, 3, 3);
        ExceptionModelOneActivity detour = Robolectric.buildActivity(ExceptionModelOneActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) detour.findViewById(R.id.et_input)).setText("前方修路");
        detour.findViewById(R.id.img).performClick();
        // Item 0 of the photo-source dialog is the camera, and TestSupport.camera answers that
        // request with a yellow picture.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        TestSupport.camera(detour, Color.YELLOW);
        detour.findViewById(R.id.btn_summit).performClick();
        // The tip is read after a pause and resume, the point at which home shows 绕行中.
        home.pause().resume();
        TextView tip = home.get().findViewById(R.id.tv_tip);
        assertEquals("绕行中", tip.getText().toString());

        // With the network off, stopping the exception cannot reach the server, yet after
        // confirming, home still shows 当前无异常.
        server.network(false);
        home.get().findViewById(R.id.exception_stop).performClick();
        TestSupport.idleUntil(() -> dialogs().size() == 1);
        ok(dialogs().get(0));
        TestSupport.idleUntil(() -> "当前无异常".equals(tip.getText().toString()));

        // Zero here shows the detour report was not stored while offline.
        assertEquals(0, detours(server));
        server.network(true);
        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class, new Intent()).setup().get();
        ListView list = box.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("异常类型：绕行", ((TextView) row.findViewById(R.id.excep_type)).getText().toString());
        TestSupport.shot(box, "excep-draftbox");

        // sent twice before the first reply is confirmed: the server keeps one report for the uuid
        row.findViewById(R.id.btn_resend).performClick();
        row.findViewById(R.id.btn_resend).performClick();
        // One dialog appears for each of the two taps, while the detour count below stays at one.
        TestSupport.idleUntil(() -> dialogs().size() == 2);
        assertEquals(1, detours(server));
        assertEquals("提交成功！", ((TextView) ((DialogFragment) dialogs().get(0)).getDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        ok(dialogs().get(0));
        // Confirming the first result dialog is followed by the row leaving the list; a count of 0
        // shows the draft is gone.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, box.findViewById(R.id.emptyView).getVisibility());
    }
}
