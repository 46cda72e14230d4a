/*
 * Builds an SMSView inside a Robolectric activity and counts calls of its send callback in `sent`.
 * It then drives the row through clicks on the send view and through the main looper's fake clock.
 * The first test checks that validation gates the request. The second moves the clock forward to
 * run the countdown from start to end.
 */
package com.talnelin.optimatrans.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.talnelin.optimatrans.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The send-code row: the phone check guards the request, and a countdown blocks resending until
 * it ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SMSViewTest {
    private SMSView smsView;
    private TextView sendView;
    private int sent;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        smsView = new SMSView(activity);
        sendView = (TextView) smsView.findViewById(R.id.tv_code);
        // The callback only increments `sent`, so each test reads how many requests the view let
        // through; JUnit builds a new instance per test, so the count starts at zero.
        smsView.setSendRunnable(() -> sent++);
    }

    @Test
    public void onlyAnElevenDigitMobileNumberIsSent() {
        // Ten digits: checkPhone rejects the number, the click sends nothing, and a toast explains
        // why instead.
        smsView.setText("1380013800");
        assertFalse(smsView.checkPhone());
        sendView.performClick();
        assertEquals(0, sent);
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());

        smsView.setText("13800138000");
        assertTrue(smsView.checkPhone());
        assertEquals("获取验证码", sendView.getText().toString());
        sendView.performClick();
        assertEquals(1, sent);
    }

    @Test
    public void countdownBlocksResendingUntilItEnds() {
        smsView.setText("13800138000");
        smsView.startCounter(60);
        // idle() runs what startCounter posted, so the label shows the full 60 seconds before any
        // fake time has passed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60s", sendView.getText().toString());
        // 10.5 seconds of fake time turn 60 into 50; the extra half second keeps the check away
        // from a tick boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals("50s", sendView.getText().toString());
        sendView.performClick();
        assertEquals(0, sent);

        // Another 51 seconds take the total past 60, so the countdown has ended and a click is
        // accepted again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("重新发送", sendView.getText().toString());
        sendView.performClick();
        assertEquals(1, sent);
    }
}
