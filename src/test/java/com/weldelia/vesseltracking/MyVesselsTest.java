/*
 * Exercises the My vessels list on the main screen: which favourites it shows and how, how a
 * signed-out user is routed through sign-in to adding one, and how removing one is confirmed.
 * Favourites live in two database locations, the user's copy under the users' vessels and the
 * per-vessel index of favourite users. A removal is therefore checked against both.
 */
package com.weldelia.vesseltracking;

import static com.weldelia.vesseltracking.TestHelper.rows;
import static com.weldelia.vesseltracking.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelia.vesseltracking.login.LoginActivity;
import com.weldelia.vesseltracking.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyVesselsTest {
    /**
     * The signed-in user's copy of the ATLAS favourite, keyed by the encoded email and then the
     * vessel id.
     */
    private static final String ATLAS_FAVORITE = Constants.FIREBASE_URL_USERS_VESSEL + "/user@example,com/-Kv03atlas";

    @Before
    public void setUp() throws Exception {
        TestHelper.resetDatabase();
    }

    private ListView favorites(MainActivity main) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.list_view_favorite_list);
        // Two rows is the number of favourites the sample data gives the user; waiting on the
        // count rather than only on the adapter avoids reading a list that is still filling.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void myVesselsListsTheUsersFavouritesColouredByCategory() throws Exception {
        TestHelper.signIn(TestHelper.USER, TestHelper.USER_PASSWORD);
        MainActivity main = TestHelper.startApp();
        ListView list = favorites(main);

        assertEquals(Arrays.asList("ATLAS", "BORA"), rows(list, R.id.text_view_vessel_name));
        // Rows follow the sample data's order, with each status and forecast rendered as French
        // text around the stored date.
        assertEquals(Arrays.asList("En rade depuis le 5/3/2016", "À quai depuis le 4/3/2016"),
                rows(list, R.id.text_view_status_value));
        assertEquals(Arrays.asList("Quai 2 le 12/3/2016", "Départ le 10/3/2016"), rows(list, R.id.text_view_prevision_value));
        View atlas = TestHelper.row(list, 0);
        // ATLAS is at anchorage, so its name takes the anchorage colour.
        assertEquals(ContextCompat.getColor(main, R.color.vessel_anchorage_color),
                ((TextView) atlas.findViewById(R.id.text_view_vessel_name)).getCurrentTextColor());
    }

    @Test
    public void signedOutTheListStaysEmptyAndAddGoesThroughSignInToAddToFavorite() throws Exception {
        MainActivity main = TestHelper.startApp();
        final ListView list = (ListView) main.findViewById(R.id.list_view_favorite_list);
        // With nobody signed in, the list gets no adapter at all, so null is expected rather than
        // an empty list.
        assertNull(list.getAdapter());

        main.findViewById(R.id.fab).performClick();
        Activity login = TestHelper.next(main);
        assertTrue(login instanceof LoginActivity);
        // The floating button passes 1 as the calling-screen extra; here the sign-in screen then
        // opens the add screen instead of just returning.
        assertEquals(1, login.getIntent().getIntExtra(Constants.KEY_ACTIVITY_CALL, 0));
        TestHelper.submit(login, TestHelper.USER, TestHelper.USER_PASSWORD);
        waitUntil(login::isFinishing);
        AddToFavoriteActivity add = (AddToFavoriteActivity) TestHelper.next(login);

        // The favourite added there is listed once back on My vessels.
        ((TextView) add.findViewById(R.id.edit_text_add_vessel_to_favorite)).setText("ms");
        final ListView matches = (ListView) add.findViewById(R.id.list_view_vessels_autocomplete);
        // Typing "ms" narrows the autocomplete to exactly one vessel of the sample data; tapping
        // it adds that vessel and closes the add screen.
        waitUntil(() -> matches.getAdapter().getCount() == 1);
        TestHelper.clickRow(matches, 0);
        waitUntil(add::isFinishing);
        // The main screen is resumed, as when the add screen above it closes, and its list then
        // reaches three rows.
        TestHelper.comeBackTo(main);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    @Test
    public void removingAFavouriteAsksFirstAndNoKeepsIt() throws Exception {
        TestHelper.signIn(TestHelper.USER, TestHelper.USER_PASSWORD);
        final ListView list = favorites(TestHelper.startApp());

        TestHelper.row(list, 0).findViewById(R.id.ib_remove_favorite).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining leaves both the database entry and the two rows untouched, checked right after
        // the looper has run the dialog's action.
        TestHelper.press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(TestHelper.read(ATLAS_FAVORITE));
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is rebuilt from the adapter and is still ATLAS, since nothing was removed yet.
        TestHelper.row(list, 0).findViewById(R.id.ib_remove_favorite).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestHelper.press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("BORA"), rows(list, R.id.text_view_vessel_name));
        assertNull(TestHelper.read(ATLAS_FAVORITE));
        // Confirming removes the favourite from the user's copy and from the vessel's index of
        // favourite users.
        assertNull(TestHelper.read(Constants.FIREBASE_URL_FAVORITE + "/-Kv03atlas/user@example,com"));
    }
}
