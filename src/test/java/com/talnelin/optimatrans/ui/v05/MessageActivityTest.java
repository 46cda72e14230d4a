/*
 * Checks the message centre against a fresh stub server. A saved message is listed, a push
 * broadcast adds a second one at the top, and a tap on a row starts the waybill management screen.
 * The clear button asks for confirmation before it empties the list. After each step the main
 * looper is idled so receivers and adapter updates have run before the asserts.
 */
package com.talnelin.optimatrans.ui.v05;

import static org.junit.Assert.assertEquals;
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
import com.talnelin.optimatrans.ui.v120.FragMsgTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The older message centre: saved messages newest first, a push arriving while it shows, a tap, clearing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageActivityTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMessagesTakesInAPushOpensAndClears() throws Exception {
        TestSupport.freshServer();
        TestSupport.login("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // The message is stored before the activity is built, so the first load already lists it.
        FragMsgTest.saved("13800000001", "2", "运单待处理", "AB000001SCTH", -43200, "1");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals("消息中心", text(screen, R.id.title));
        assertEquals(1, list.getAdapter().getCount());

        // The broadcast uses the push library's notification-received action with a JSON extra. A
        // push_type of 13 with a waybill number is shown as a creation-success row, with the
        // number spliced into the description.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        push.putExtra("cn.jpush.android.EXTRA", "{\"push_type\":\"13\",\"trans_number\":\"YB000011SCTH\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // The pushed message lands at position 0, newest first, and its unread dot is visible.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("运单创建成功", text(row, R.id.waybill_status));
        assertEquals("恭喜您，运单创建成功，运单号为YB000011SCTH。", text(row, R.id.waybill_desc));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivMsgCricle).getVisibility());
        TestSupport.shot(screen, "msg-center");

        // Position 1 is the older saved message; tapping it starts WaybillManageActivity.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(WaybillManageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The confirmation text carries the unread count, 1 here. Pressing OK empties the adapter
        // and shows the empty text.
        screen.findViewById(R.id.btn_title_right).performClick();
        Dialog ask = TestSupport.confirmDialog(screen);
        assertEquals("当前还有1条消息未读，确认清空吗？", text(ask.getWindow().getDecorView(), R.id.tv_dialog_msg));
        ask.findViewById(R.id.tv_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("暂无消息哦~", text(screen, R.id.empty_text));
    }

    /**
     * Overload of the View helper above, taking an Activity as the root.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
