/*
 * Tests two simple screens under Robolectric at xhdpi. Tapping TestActivity's button neither
 * finishes the screen nor starts any activity. ListViewTest's three rows are checked by the
 * intrinsic width of each ImageView's drawable. The test polls in real time while idling the
 * looper, until each slot shows either Picasso's picture or the placeholder it should.
 */
package com.talnelin.optimatrans.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.test.ListViewTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The two test screens: a lone button, and a list of up to three pictures a row read from assets/test_list.json. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TestScreensTest {

    @Test
    public void theTestButtonDoesNothing() throws Exception {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        TextView button = screen.findViewById(R.id.testBtn);
        assertEquals("测试", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // No activity was started by the tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Reads the drawable width of the image at this slot of this row, which tells a loaded picture
     * from the placeholder.
     */
    private static int width(ListView list, int row, int slot) {
        return ((ImageView) ((ViewGroup) list.getChildAt(row)).getChildAt(slot)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void theListShowsEachRowsPicturesAtSixtyDp() throws Exception {
        ListViewTest screen = Robolectric.buildActivity(ListViewTest.class).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        // 60dp at xhdpi: Picasso's resized, centre-cropped picture in each slot that has a url (Picasso hands its
        // pictures over in batches, on a delay of the main looper); the other slots keep the layout's placeholder
        int placeholder = screen.getResources().getDrawable(R.drawable.timeline_img_default).getIntrinsicWidth();
        // 60dp at a density of 2 is 120 px. Row one has one picture, row two has two, and row
        // three has three.
        int[][] widths = {{120, placeholder, placeholder}, {120, 120, placeholder}, {120, 120, 120}};
        // Picasso decodes on its own threads, so real time must pass as well as looper time. The
        // loop stops once the widths match, after at most 150 rounds, or about 15 seconds of
        // sleep.
        for (int i = 0; i < 150 && !shows(list, widths); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        TestSupport.shot(screen, "listview-test");
        // If the loop ran out of rounds, this check fails, after the screenshot has been taken.
        assertTrue(shows(list, widths));
    }

    /**
     * True only when all nine slots have the expected width.
     */
    private static boolean shows(ListView list, int[][] widths) {
        for (int row = 0; row < 3; row++) {
            for (int slot = 0; slot < 3; slot++) {
                if (widths[row][slot] != width(list, row, slot)) {
                    return false;
                }
            }
        }
        return true;
    }
}
