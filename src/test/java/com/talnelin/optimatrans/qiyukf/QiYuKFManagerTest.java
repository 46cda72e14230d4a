/*
 * Each test starts a fresh stub backend, logs a driver in, and opens a screen that has a
 * customer-service entry. Messages are then pushed in through Unicorn.receiveMessage, and the test
 * checks the unread mark on that screen. chat() clicks the entry, catches the started intent and
 * builds the chat activity from it. After that the tests read the chat's title and source line and
 * check that the mark has been cleared. The main looper is idled after each step so posted view
 * updates land before the asserts.
 */
package com.talnelin.optimatrans.qiyukf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.d_2;
import com.qiyukf.unicorn.f.a.a.a.s;
import com.qiyukf.unicorn.ui.ServiceActivity;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.ui.bc.WayBillDetailActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v120.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Customer service: the chat opened from Me and from the waybill details, and the count of the service's unread
 * messages on their badges.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QiYuKFManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
    }

    private ServiceActivity chat(Activity from, int entry) {
        // Clearing the queue first makes the next read return the intent from this click, not one
        // left over from login or setup.
        shadowOf(app).clearNextStartedActivities();
        from.findViewById(entry).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The click must target the chat activity; any other component fails here, before an
        // activity is built.
        assertEquals(ServiceActivity.class.getName(), intent.getComponent().getClassName());
        // The chat is built from the captured intent, so whatever extras the clicked screen put on
        // it reach the chat.
        ServiceActivity chat = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A message from the service. */
    private static void receive(String text) {
        // Messages enter through the library's public receive call, and the looper is idled so any
        // view updates they post run before the caller asserts.
        Unicorn.receiveMessage(new s(text, ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fromMeWithTheDriversInfoTheBadgeCountingUntilTheChatOpens() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                TestSupport.login("13800000001", "123456")).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.bottomView)).setSelectedItemId(R.id.item_tab4);
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = (TextView) main.get().findViewById(R.id.unread_number);
        assertEquals(View.GONE, badge.getVisibility());
        receive("您好，请问有什么可以帮您？");
        receive("在吗？");
        // Two messages arrive, so the badge becomes visible and reads 2.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        TestSupport.shot(main.get(), "mine-kefu-badge");

        ServiceActivity chat = chat(main.get(), R.id.rela_join_qq);
        assertEquals("在线客服", text(chat, R.id.ysf_title));
        // Entered from this tab, the chat shows no source line, unlike the waybill entries below.
        assertEquals(View.GONE, chat.findViewById(R.id.ysf_tv_source).getVisibility());
        // Opening the chat clears the unread count, so the badge is hidden again.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("13800000001", d_2.e().userId);
        // The user data is JSON; only its name and org_name fields are checked, joined with a
        // single space.
        JSONObject user = JSON.parseObject(d_2.e().userData);
        assertEquals("张伟 华南干线运输部", user.getString("name") + " " + user.getString("org_name"));
    }

    @Test
    public void fromTheLineWaybillDetailWithTheWaybillAndItsState() throws Exception {
        TestSupport.login("13800000001", "123456");
        Intent intent = new Intent(app, WaybillDetailV04.class).putExtra(WaybillDetailV04.TRANS_NO, "AB000001SCTH");
        WaybillDetailV04 detail = Robolectric.buildActivity(WaybillDetailV04.class, intent).setup().get();
        // The detail loads the waybill's status from the backend in the background; waiting for
        // the status text means the waybill is known before the chat's source line is built.
        TestSupport.idleUntil(() -> text(detail, R.id.tv_waybill_status).equals("运输中"));
        receive("您的运单已在途");
        // One message shows a count of 1 on this screen's message view.
        assertEquals("1", text(detail, R.id.tv_msg));
        ServiceActivity chat = chat(detail, R.id.linear_kefu_chat);
        // The source line joins the waybill number and its status with two spaces.
        assertEquals("运单号：AB000001SCTH  运输中", text(chat, R.id.ysf_tv_source));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_msg).getVisibility());
    }

    @Test
    public void fromTheShuttleWaybillDetailWithItsRedPoint() throws Exception {
        TestSupport.login("13800000002", "123456");
        Intent intent = new Intent(app, WayBillDetailActivity.class).putExtra(KeyConstant.WAYBILL_NUMBER, "YB000011SCTH");
        WayBillDetailActivity detail = Robolectric.buildActivity(WayBillDetailActivity.class, intent).setup().get();
        // The cancel view turning visible is taken as the sign that this detail has finished
        // loading.
        TestSupport.idleUntil(() -> detail.findViewById(R.id.cancelWayBillView).getVisibility() == View.VISIBLE);
        // This screen marks unread messages with a red point instead of a count, and the point is
        // hidden before any message arrives.
        assertEquals(View.GONE, detail.findViewById(R.id.red_point).getVisibility());
        receive("请确认装载率");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.red_point).getVisibility());
        TestSupport.shot(detail, "mine-kefu-bc");
        ServiceActivity chat = chat(detail, R.id.btn_title_right);
        // The same source format as the line waybill, with this waybill's own number and status.
        assertEquals("运单号：YB000011SCTH  待发车", text(chat, R.id.ysf_tv_source));
        // Opening the chat hides the red point again.
        assertEquals(View.GONE, detail.findViewById(R.id.red_point).getVisibility());
    }
}
