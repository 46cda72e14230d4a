package com.talnelin.optimatrans.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theListShowsEachRowsPicturesAtSixtyDp() throws Exception {
        ListViewTest screen = Robolectric.buildActivity(ListViewTest.class).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        ImageView[] row2 = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            row2[i] = (ImageView) ((android.view.ViewGroup) list.getChildAt(2)).getChildAt(i);
        }
        // 60dp at xhdpi: Picasso's resized, centre-cropped picture in each of the three slots
        // (Picasso hands its pictures over in batches, on a delay of the main looper)
        for (int i = 0; i < 150 && row2[2].getDrawable().getIntrinsicWidth() != 120; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(120, row2[0].getDrawable().getIntrinsicWidth());
        assertEquals(120, row2[1].getDrawable().getIntrinsicWidth());
        ImageView rowOneThird = (ImageView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(2);
        TestSupport.shot(screen, "listview-test");
        assertEquals(120, ((ImageView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getDrawable().getIntrinsicWidth());
        // a row with one url keeps the layout's placeholder in its other slots
        assertEquals(screen.getResources().getDrawable(R.drawable.timeline_img_default).getIntrinsicWidth(),
                rowOneThird.getDrawable().getIntrinsicWidth());
    }
}
