/*
 * Exercises the plate search screen for a logged-in account. At first the list shows the account's
 * common plates. A search swaps in a new adapter, and the test waits for that. Clearing the field
 * shows the search history, and tapping a history row puts its term back in the field. Picking a
 * result finishes the screen with code 240 and the plate.
 */
package com.talnelin.optimatrans.ui.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching trucks by plate: the common plates, the search, the search history, clearing the field. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSearchActivityTest {

    /**
     * Idles 200 ms first so the list has laid out its rows before child i is read.
     */
    private static String row(RecyclerView list, int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_flow)).getText().toString();
    }

    private static void search(EditText field, String text) {
        field.setText(text);
        // Calls onEditorAction with the search action, as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void plateIsSearchedFromTheFieldOrItsHistoryAndPicked() throws Exception {
        // The common plates come from the logged-in account, so the server and the login come
        // first.
        TestSupport.freshServer();
        TestSupport.login("13800000001", "123456");
        VehicleSearchActivity screen = Robolectric.buildActivity(VehicleSearchActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_common_vehicle);
        EditText field = screen.findViewById(R.id.et_search);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals("粤B12345", row(list, 0));
        assertEquals("粤B88888", row(list, 1));

        // Typed in lower case, "b8" still finds one plate, and it is later kept in the history as
        // "B8".
        search(field, "b8");
        RecyclerView.Adapter common = list.getAdapter();
        // Results arrive as a new adapter, so waiting for a different instance shows the search
        // has returned.
        TestSupport.idleUntil(() -> list.getAdapter() != common);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("粤B88888", row(list, 0));

        screen.findViewById(R.id.iv_clear).performClick();
        assertEquals("", field.getText().toString());
        assertEquals("历史搜索", ((TextView) screen.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("B8", row(list, 0));

        // Tapping a history row only fills the field; the search is started separately.
        list.getChildAt(0).performClick();
        assertEquals("B8", field.getText().toString());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView.Adapter history = list.getAdapter();
        TestSupport.idleUntil(() -> list.getAdapter() != history);
        // The result of row is unused; the call is there for its idle, so the result row exists
        // before it is tapped.
        row(list, 0);
        list.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(240, shadowOf(screen).getResultCode());
        assertEquals("粤B88888", shadowOf(screen).getResultIntent().getStringExtra("result"));
    }
}
