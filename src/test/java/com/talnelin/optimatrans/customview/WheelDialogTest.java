/*
 * Opens a WheelDialog over six letters and records the text and index that it passes to its
 * listener. It then taps the sure or cancel button found in the dialog's layout. The cases are a
 * preset entry, a wheel moved by code, a wheel dragged with real touch events, and cancelling.
 * `chosen` stays null and `chosenIndex` stays -1 until the listener fires, which lets the cancel
 * test prove that no report happened.
 */
package com.talnelin.optimatrans.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The wheel dialog reports the entry the wheel stands on when "sure" is tapped, and nothing on
 * cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelDialogTest {
    private final ArrayList<String> items = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E", "F"));
    private WheelDialog dialog;
    private String chosen;
    /**
     * -1 means the listener has not been called; any report replaces it with an index into
     * `items`.
     */
    private int chosenIndex = -1;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new WheelDialog(activity, "选择", items);
        dialog.setAddresskListener((message, index) -> {
            chosen = message;
            chosenIndex = index;
        });
    }

    /**
     * show() alone leaves layout work queued on the main looper. Idling the looper gives the wheel
     * its size and current item before a test reads them or taps a button.
     */
    private void show() {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void sureReportsThePresetEntryWithoutScrolling() {
        // The preset is matched by its text: "C" sits at index 2 of `items`, so both the text and
        // the index are expected back unchanged.
        dialog.setData("C");
        show();
        tap(R.id.btn_myinfo_sure);
        assertEquals("C", chosen);
        assertEquals(2, chosenIndex);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sureReportsTheEntryTheWheelMovedTo() {
        show();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.wv_wheel);
        // Setting the item directly skips any scrolling; index 4 of `items` is "E".
        wheel.setCurrentItem(4);
        tap(R.id.btn_myinfo_sure);
        assertEquals("E", chosen);
        assertEquals(4, chosenIndex);
    }

    @Test
    public void draggingTheWheelUpChoosesALaterEntry() {
        show();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.wv_wheel);
        assertTrue(wheel.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        int x = wheel.getWidth() / 2;
        // The drag starts two pixels above the wheel's bottom edge and ends two pixels below its
        // top, almost the wheel's full height upward.
        int y = wheel.getHeight() - 2;
        // All three events share the down time t, as the events of one gesture must, and their
        // event times increase across down, move and up.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 2, 0));
        // One second of fake time lets any scroll or settle work that the wheel posted finish
        // before the sure tap reads its position.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(R.id.btn_myinfo_sure);
        // The exact entry depends on the wheel's item height, so the test only requires a later
        // entry whose text matches the reported index.
        assertTrue(chosenIndex > 0);
        assertEquals(items.get(chosenIndex), chosen);
    }

    @Test
    public void cancelClosesWithoutAChoice() {
        show();
        // Cancel dismisses the dialog without calling the listener, so `chosen` keeps its null.
        tap(R.id.btn_myinfo_cancel);
        assertNull(chosen);
        assertFalse(dialog.isShowing());
    }
}
