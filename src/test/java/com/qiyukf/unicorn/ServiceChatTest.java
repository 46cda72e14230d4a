/*
 * Robolectric tests of the chat screen (ServiceActivity) at a fixed phone size with native
 * graphics. setUp starts the chat through the app's manager, builds the activity from the intent
 * that the shadow application recorded, and keeps its message list. The first test pushes three
 * received messages and reads their rows, then taps an option and expects it echoed as a fourth
 * row. The second drives the evaluation input dialog through submitting, reopening and the give-up
 * confirmation.
 */
package com.qiyukf.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.f.a.a.a.q;
import com.qiyukf.unicorn.f.a.a.a.r;
import com.qiyukf.unicorn.f.a.a.a.s;
import com.qiyukf.unicorn.ui.ServiceActivity;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chat's message views (options w, refund x, text y) and the evaluation dialog (widget.a.d).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServiceChatTest {
    private ServiceActivity chat;
    private ListView list;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        QiYuKFManager.openChatActivity(app, null);
        // Under Robolectric, starting an activity only records the intent, so the chat is built
        // here from that intent and receives its extras.
        chat = Robolectric.buildActivity(ServiceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        list = (ListView) chat.findViewById(R.id.ysf_message_list);
    }

    private View row(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is idled first so that posted list updates are laid out. ListView holds
        // children only for visible rows, so the adapter position is converted to a child index,
        // and an off-screen row gives null.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void optionsRefundAndTextShowAndATappedOptionIsSent() throws Exception {
        Unicorn.receiveMessage(new q("请选择您要咨询的问题：", false, Arrays.asList(new q.a(true, "运单查询"),
                new q.a(true, "异常上报"), new q.a(false, "其他问题请直接输入"))));
        Unicorn.receiveMessage(new r("退款申请", new r.a("success", "退款成功"), Arrays.asList("退款金额：50.00元", "退款方式：原路退回")));
        Unicorn.receiveMessage(new s("您好，我是智能客服。", ""));
        // Row 0 holds the option buttons of the first received message.
        LinearLayout options = (LinearLayout) row(0).findViewById(R.id.ysf_message_radio_btn_container);
        assertEquals("请选择您要咨询的问题：", text(row(0), R.id.ysf_tv_radio_btn_title));
        assertEquals(3, options.getChildCount());
        // The test expects the entry built with false to get no click listener, while the one
        // before it is tappable.
        assertTrue(options.getChildAt(1).hasOnClickListeners());
        assertFalse(options.getChildAt(2).hasOnClickListeners());
        assertEquals("退款申请", text(row(1), R.id.ysf_tv_refund_label));
        assertEquals("退款成功", text(row(1), R.id.ysf_tv_refund_state));
        assertTrue(row(1).findViewById(R.id.ysf_iv_refund_state_icon).isSelected());
        // One child per detail line passed in, which is two here.
        assertEquals(2, ((LinearLayout) row(1).findViewById(R.id.ysf_ll_refund_item_container)).getChildCount());
        assertEquals("您好，我是智能客服。", text(row(2), R.id.ysf_tv_message_text));

        options.getChildAt(1).performClick();
        // The tapped option adds one row to the three received ones, and its label shows as an
        // ordinary text row.
        assertEquals(4, list.getCount());
        assertEquals("异常上报", text(row(3), R.id.ysf_tv_message_text));
        // Saved as target/screens/mine-chat-messages.png for inspection.
        TestSupport.shot(chat, "mine-chat-messages");
    }

    private static void answer(int button) {
        // Clicks the given button of the newest alert dialog, then idles so its handler and
        // dismissal run before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEvaluationIsSentOnlyWithTextAndAnEditIsGivenUpOnlyWhenConfirmed() throws Exception {
        chat.findViewById(R.id.ysf_title_evaluate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View submit = dialog.findViewById(R.id.ysf_dialog_input_submit);
        EditText edit = (EditText) dialog.findViewById(R.id.ysf_dialog_input_edit);
        // Submit starts disabled and stays disabled for whitespace only. The text sent is trimmed
        // and appears with a prefix in row 0.
        assertFalse(submit.isEnabled());
        edit.setText("   ");
        assertFalse(submit.isEnabled());
        edit.setText(" 服务很好 ");
        submit.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("评价：服务很好", text(row(0), R.id.ysf_tv_message_text));

        // the next evaluation starts from the last one; closing after an edit asks first
        chat.findViewById(R.id.ysf_title_evaluate).performClick();
        dialog = ShadowDialog.getLatestDialog();
        edit = (EditText) dialog.findViewById(R.id.ysf_dialog_input_edit);
        // The reopened dialog is prefilled with the trimmed text of the previous evaluation.
        assertEquals("服务很好", edit.getText().toString());
        edit.setText("一般");
        dialog.findViewById(R.id.ysf_dialog_input_close).performClick();
        assertEquals("确定放弃编辑吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining keeps both the dialog and the edited text.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialog.isShowing());
        assertEquals("一般", edit.getText().toString());
        dialog.findViewById(R.id.ysf_dialog_input_close).performClick();
        // Confirming closes the dialog without sending, so the list still holds only the first
        // evaluation.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getCount());
    }
}
