/*
 * Covers the two ways of searching from the main screen. The toolbar search view suggests vessel
 * names and opens the details of an exact name. The search dialog opens a result list of name
 * prefix matches. Both report a name with no vessel through a toast, and the result-list test also
 * checks that the list stops following the database once its screen is destroyed.
 */
package com.weldelia.vesseltracking;

import static com.weldelia.vesseltracking.TestHelper.rows;
import static com.weldelia.vesseltracking.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Firebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        TestHelper.resetDatabase();
    }

    private static EditText searchField(MainActivity main) {
        // The search view's first child holds the text field at index 0 and the suggestion list at
        // index 1; both lookups depend on that layout of the library's view.
        return (EditText) ((ViewGroup) ((MaterialSearchView) main.findViewById(R.id.search_view)).getChildAt(0)).getChildAt(0);
    }

    private static ListView suggestions(MainActivity main) {
        return (ListView) ((ViewGroup) ((MaterialSearchView) main.findViewById(R.id.search_view)).getChildAt(0)).getChildAt(1);
    }

    /**
     * Opens the toolbar search, types the text, submits it with the keyboard and answers the
     * screen that it opened, or null.
     */
    static Activity submitToolbarSearch(MainActivity main, String text) throws Exception {
        TestHelper.clickMenuItem(main, R.id.action_search);
        searchField(main).setText(text);
        searchField(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Unlike waitUntil, this loop gives up after 3 seconds without failing, so a search that
        // does nothing returns null instead of breaking the test. It stops early on a toast or a
        // started screen.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && ShadowToast.getLatestToast() == null
                && shadowOf(main).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // peekNextStartedActivity leaves the intent queued, so next can still take it and start
        // the screen.
        return shadowOf(main).peekNextStartedActivity() == null ? null : TestHelper.next(main);
    }

    @Test
    public void toolbarSearchOffersEveryNameAndOpensTheOneNamed() throws Exception {
        MainActivity main = TestHelper.startApp();
        TestHelper.clickMenuItem(main, R.id.action_search);
        final ListView suggestions = suggestions(main);
        // Six suggestions means every vessel of the sample data is offered, not only the
        // favourites.
        waitUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 6);
        assertTrue(rows(suggestions, android.R.id.text1).containsAll(Arrays.asList("ATLAS", "BORA", "MSC ANNA")));
        // Back closes the open search view so that submitToolbarSearch can open it afresh.
        main.onBackPressed();

        // The lowercase query still finds BORA, whose id travels to the details screen.
        Activity details = submitToolbarSearch(main, "bora");
        assertEquals("-Kv05bora", details.getIntent().getStringExtra(Constants.KEY_VESSEL_ID));
    }

    @Test
    public void toolbarSearchOfNoVesselToastsAndOfNothingDoesNothing() throws Exception {
        MainActivity main = TestHelper.startApp();
        // An empty query neither opens a screen nor shows a toast, so this call waits out the full
        // 3 seconds.
        assertNull(submitToolbarSearch(main, ""));
        assertNull(ShadowToast.getLatestToast());
        assertNull(submitToolbarSearch(main, "zz"));
        // The unmatched name is shown upper-cased in the message.
        assertEquals("Aucun navire ne s'appelle ZZ", ShadowToast.getTextOfLatestToast());
    }

    private static void searchDialog(MainActivity main, String text) {
        main.showSearchVesselDialog();
        // Idling first lets the dialog finish showing before it is taken as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestHelper.setText(dialog, R.id.edit_text_search_vessel, text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void searchDialogListsThePrefixMatchesAndOpensOne() throws Exception {
        final MainActivity main = TestHelper.startApp();
        searchDialog(main, "ma");
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        SearchResultActivity results = (SearchResultActivity) TestHelper.next(main);
        final ListView list = (ListView) results.findViewById(R.id.list_view_search_result);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Of the sample names, only MARIA K matches the prefix "ma".
        assertEquals(Arrays.asList("MARIA K"), rows(list, R.id.text_view_vessel_name));

        TestHelper.clickRow(list, 0);
        assertEquals("-Kv06maria", TestHelper.next(results).getIntent().getStringExtra(Constants.KEY_VESSEL_ID));

        // Once closed, the list no longer follows the database.
        TestHelper.destroy(results);
        // MARINA also starts with "ma". Reading the new node back waits until the write has gone
        // through and the looper has run, so a listener still attached would have grown the list.
        new Firebase(Constants.FIREBASE_URL_ALL + "/-Kv09new/vesselName").setValue("MARINA");
        TestHelper.read(Constants.FIREBASE_URL_ALL + "/-Kv09new");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void searchDialogWithoutMatchToasts() throws Exception {
        MainActivity main = TestHelper.startApp();
        searchDialog(main, "zz");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Aucun navire ne s'appelle ZZ", ShadowToast.getTextOfLatestToast());
    }
}
