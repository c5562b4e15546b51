/*
 * Tests the archive of finished vessels opened from the drawer: it lists the two finished vessels,
 * filters them by the search text with a clear button, and opens a history screen with the date of
 * each stage. After both screens are destroyed, new database writes must no longer reach their
 * views.
 */
package com.weldelia.vesseltracking;

import static com.weldelia.vesseltracking.TestHelper.text;
import static com.weldelia.vesseltracking.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Firebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void archiveListsFinishedVesselsFiltersAndOpensTheirHistory() throws Exception {
        TestHelper.resetDatabase();
        MainActivity main = TestHelper.startApp();
        TestHelper.openDrawerEntry(main, R.id.nav_archive_vessels_fragment);
        final HistoryActivity history = (HistoryActivity) TestHelper.next(main);

        // The list fills from the database asynchronously, so its count is polled.
        waitUntil(() -> ((ListView) history.findViewById(R.id.list_view_history_list)).getAdapter().getCount() == 2);
        ListView list = (ListView) history.findViewById(R.id.list_view_history_list);
        assertEquals("OCEAN QUEEN", text(TestHelper.row(list, 1), R.id.text_view_vessel_name));
        assertEquals("Parti le 2/3/2016", text(TestHelper.row(list, 1), R.id.text_view_status_value));

        EditText search = (EditText) history.findViewById(R.id.search_bar_text);
        search.setText("x");
        // Typing x narrows the list to one row, and the clear button becomes visible once there is
        // text.
        waitUntil(() -> ((ListView) history.findViewById(R.id.list_view_history_list)).getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, history.findViewById(R.id.clear_btn).getVisibility());
        search.setText("oc");
        // Another text brings both rows back, so the filter runs again on every change instead of
        // only narrowing.
        waitUntil(() -> ((ListView) history.findViewById(R.id.list_view_history_list)).getAdapter().getCount() == 2);
        history.findViewById(R.id.clear_btn).performClick();
        // The clear button empties the field, which brings back the full list.
        assertEquals("", search.getText().toString());
        waitUntil(() -> ((ListView) history.findViewById(R.id.list_view_history_list)).getAdapter().getCount() == 2);

        TestHelper.clickRow(list, 1);
        final HistoryVesselDetailActivity details = (HistoryVesselDetailActivity) TestHelper.next(history);
        // The row passes its vessel key to the history screen.
        assertEquals("-Kv07ocean", details.getIntent().getStringExtra(Constants.KEY_VESSEL_ID));
        final View screen = details.getWindow().getDecorView();
        waitUntil(() -> text(screen, R.id.text_view_vessel_name).equals("OCEAN QUEEN")
                && !text(screen, R.id.text_view_value_fini).isEmpty());
        assertEquals("En rade depuis le 25/2/2016", text(screen, R.id.text_view_value_rade));
        assertEquals("À quai depuis le 27/2/2016", text(screen, R.id.text_view_value_quai));
        assertEquals("Parti le 2/3/2016", text(screen, R.id.text_view_value_fini));

        // The toolbar's left action closes the archive.
        history.findViewById(R.id.left_action).performClick();
        assertTrue(history.isFinishing());

        // Once closed, neither screen follows the database any more.
        TestHelper.destroy(history);
        TestHelper.destroy(details);
        new Firebase(Constants.FIREBASE_URL_FINI + "/-Kv09new/vesselName").setValue("OCEAN KING");
        new Firebase(Constants.FIREBASE_URL_HISTORIQUE + "/-Kv07ocean/rade").setValue("1/1/2016");
        // The write did reach the database, so the unchanged list and text below show the screens
        // stopped listening, not that the write failed.
        assertEquals("1/1/2016", TestHelper.read(Constants.FIREBASE_URL_HISTORIQUE + "/-Kv07ocean/rade"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("En rade depuis le 25/2/2016", text(screen, R.id.text_view_value_rade));
    }
}
