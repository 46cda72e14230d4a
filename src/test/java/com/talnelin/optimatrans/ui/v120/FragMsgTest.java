/*
 * Covers the message tab: messages saved to the local LitePal database before the main screen
 * starts, the unread badge on the bottom bar, marking messages read by tap or all at once,
 * clearing, and where a tap leads for each message type. setUp saves five messages, four for the
 * logged-in driver and one for another. It builds MainActivity, advances the looper two seconds
 * and opens the third tab; both tests then work on the list found there. Rows come from the
 * adapter's getView, so they reflect the adapter's current data rather than the views on screen.
 */
package com.talnelin.optimatrans.ui.v120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.bean.MsgBean;
import com.talnelin.optimatrans.ui.v03.WaybillEventActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v05.WaybillManageActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The message tab of the main screen: the driver's saved messages, their badge, reading, clearing and taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragMsgTest {
    /**
     * Kept so tearDown can destroy the activity that setUp built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView list;

    /** A message as the app stores it (MyReceiver, BaseActivity), received at second s of today (negative: yesterday). */
    public static void saved(String user, String type, String title, String no, long s, String isRead) {
        MsgBean m = new MsgBean();
        m.setUserName(user);
        m.setType(type);
        m.setTitle(title);
        m.setContent(title + "，请查看");
        m.setWaybillNo(no);
        // Midnight today in the system zone plus s seconds: s = 300 is 00:05 today, and s = -43200
        // is noon yesterday.
        m.setTime(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + s);
        m.setIsRead(isRead);
        m.save();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        Intent next = TestSupport.login("13800000001", "123456");
        // Types 2, 1 and 0 at 100, 200 and 300 seconds, all unread, make three unread for this
        // driver; the fourth is read and from yesterday, and the fifth belongs to another driver,
        // so it must be neither listed nor counted.
        saved("13800000001", "2", "运单待处理", "AB000001SCTH", 100, "0");
        saved("13800000001", "1", "异常结束", "AB000001SCTH", 200, "0");
        saved("13800000001", "0", "运单已完成", "AB000001SCTH", 300, "0");
        saved("13800000001", "0", "运单创建成功", "AB000001SCTH", -43200, "1");
        saved("13800000002", "0", "运单已被取消", "YB000011SCTH", 400, "0");
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        // idleFor advances the looper clock two seconds, running delayed tasks that fall due in
        // that span as well as those already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Opens the message tab; the idle after it lets the list fill.
        main.findViewById(R.id.item_tab3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) main.findViewById(android.R.id.list);
    }

    @After
    public void tearDown() {
        // Destroys the activity so its state does not carry into the next test.
        controller.destroy();
    }

    /**
     * With no convertView, getView inflates a fresh row on each call, so a row read after a change
     * shows the adapter's new state.
     */
    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Intent tap(int i) {
        // Passes i as both position and id, and runs the list's item click listener as a tap
        // would.
        list.performItemClick(row(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so successive taps read successive
        // launches.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listsTheDriversMessagesNewestFirstAndATapReadsAndOpensIt() throws Exception {
        // Newest first: today's messages at 300, 200 and 100 seconds, then yesterday's; the other
        // driver's message is absent.
        String[] titles = {"运单已完成", "异常结束", "运单待处理", "运单创建成功"};
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(i), R.id.waybill_status));
        }
        assertEquals("今天", text(row(0), R.id.tv_time));
        // Only the first row of a day shows the day header; row 1 shares today's, so its header is
        // gone, while row 3 opens yesterday.
        assertEquals(View.GONE, row(1).findViewById(R.id.linear_top).getVisibility());
        assertEquals("昨天", text(row(3), R.id.tv_time));
        assertEquals("运单号：AB000001SCTH", text(row(0), R.id.waybill_no));
        TextView badge = (TextView) main.findViewById(R.id.tv_msg);
        // Three of the driver's four messages are unread.
        assertEquals("3", badge.getText().toString());
        TestSupport.shot(main, "msg-tab");

        // type 0: the waybill's detail (an A waybill's); the message is read
        Intent open = tap(0);
        assertEquals(WaybillDetailV04.class.getName(), open.getComponent().getClassName());
        assertEquals("AB000001SCTH", open.getStringExtra(WaybillDetailV04.TRANS_NO));
        // The tap marks the message read: its dot hides and the badge drops from 3 to 2.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.ivMsgCricle).getVisibility());
        assertEquals("2", badge.getText().toString());
        // read all: no dot, no badge, the button off
        main.findViewById(R.id.btn_title_right).performClick();
        for (int i = 0; i < titles.length; i++) {
            assertEquals(View.INVISIBLE, row(i).findViewById(R.id.ivMsgCricle).getVisibility());
        }
        assertEquals(View.GONE, badge.getVisibility());
        // With nothing unread, the read-all button is disabled.
        assertFalse(main.findViewById(R.id.btn_title_right).isEnabled());
        // type 1: the waybill's events; type 2: waybill management
        open = tap(1);
        assertEquals(WaybillEventActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("AB000001SCTH", open.getStringExtra(WaybillEventActivity.TRANS_NO));
        assertEquals(WaybillManageActivity.class.getName(), tap(2).getComponent().getClassName());
    }

    @Test
    public void clearingAsksWhileMessagesAreUnreadAndKeepsOtherDrivers() throws Exception {
        View clear = main.findViewById(R.id.leftTxt);
        clear.performClick();
        Dialog ask = TestSupport.confirmDialog(main);
        // The prompt counts only this driver's three unread messages.
        assertEquals("当前还有3条消息未读，确认清空吗？", ((TextView) ask.findViewById(R.id.tv_dialog_msg)).getText().toString());
        ask.findViewById(R.id.tv_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("暂无消息哦~", text(main.findViewById(android.R.id.empty), R.id.empty_text));
        assertEquals(View.GONE, main.findViewById(R.id.tv_msg).getVisibility());
        assertFalse(clear.isEnabled());
        // Only the other driver's message is left in the database, so clearing deletes just this
        // driver's rows.
        assertEquals(1, DataSupport.findAll(MsgBean.class).size());
    }
}
