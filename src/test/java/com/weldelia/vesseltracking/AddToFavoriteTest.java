/*
 * Tests adding a favourite as a regular signed-in user, each test starting from a freshly reset
 * database. Each opens the add screen from My vessels, types a prefix and waits for its matches,
 * then taps one: a new vessel is written under both favourite paths and appears on My vessels,
 * while one already favoured only raises a toast.
 */
package com.weldelia.vesseltracking;

import static com.weldelia.vesseltracking.TestHelper.rows;
import static com.weldelia.vesseltracking.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.ListView;

import com.weldelia.vesseltracking.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddToFavoriteTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Reset first so every test sees the same vessels and the same two favourites.
        TestHelper.resetDatabase();
        // The session is stored before startApp so the main screen opens already signed in.
        TestHelper.signIn(TestHelper.USER, TestHelper.USER_PASSWORD);
        main = TestHelper.startApp();
    }

    /**
     * The add screen, reached from My vessels' add button, with the matches of the typed prefix.
     */
    private AddToFavoriteActivity typed(String prefix, int matches) throws Exception {
        main.findViewById(R.id.fab).performClick();
        // The add button first opens one intermediate screen, which in turn opens the add screen,
        // hence the two next calls.
        final AddToFavoriteActivity add = (AddToFavoriteActivity) TestHelper.next(TestHelper.next(main));
        ((EditText) add.findViewById(R.id.edit_text_add_vessel_to_favorite)).setText(prefix);
        final ListView list = (ListView) add.findViewById(R.id.list_view_vessels_autocomplete);
        // The match list fills from the database asynchronously, so its count is polled rather
        // than read at once.
        waitUntil(() -> list.getAdapter().getCount() == matches);
        return add;
    }

    @Test
    public void tappingAMatchAddsItToMyVessels() throws Exception {
        AddToFavoriteActivity add = typed("ms", 1);
        ListView list = (ListView) add.findViewById(R.id.list_view_vessels_autocomplete);
        // Only one vessel starts with ms, so a single row is expected.
        assertEquals(Arrays.asList("MSC ANNA"), rows(list, R.id.text_view_vessel_name));

        TestHelper.clickRow(list, 0);
        waitUntil(add::isFinishing);
        // The favourite is stored both ways, under the vessel keyed by user and under the user
        // keyed by vessel, and both must exist.
        assertNotNull(TestHelper.read(Constants.FIREBASE_URL_FAVORITE + "/-Kv01anna/user@example,com"));
        assertNotNull(TestHelper.read(Constants.FIREBASE_URL_USERS_VESSEL + "/user@example,com/-Kv01anna"));

        // Back on My vessels, the new favourite is listed.
        final ListView favorites = (ListView) main.findViewById(R.id.list_view_favorite_list);
        TestHelper.comeBackTo(main);
        // Two favourites were already there; a count of three means the new one has reached the
        // list, in the order asserted next.
        waitUntil(() -> favorites.getAdapter() != null && favorites.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("ATLAS", "BORA", "MSC ANNA"), rows(favorites, R.id.text_view_vessel_name));
    }

    @Test
    public void tappingAFavouriteAlreadyThereOnlyToasts() throws Exception {
        AddToFavoriteActivity add = typed("at", 1);
        TestHelper.clickRow((ListView) add.findViewById(R.id.list_view_vessels_autocomplete), 0);
        // The toast comes after an asynchronous check, so the test waits for it.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("ATLAS est déjà dans vos favoris", ShadowToast.getTextOfLatestToast());
        // The screen not finishing is the evidence that nothing was added.
        assertFalse(add.isFinishing());
    }
}
