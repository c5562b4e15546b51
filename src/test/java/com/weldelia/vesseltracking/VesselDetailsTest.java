/*
 * Opens a vessel's details screen from the main screen and checks what it shows for vessels of
 * different categories, and that it follows the database only while alive. It also checks how the
 * favourite and edit actions write to the database. An edit moves the vessel's record between
 * category locations (anchorage, berth, finished, cancelled) and updates or removes it in the
 * all-vessels list, the history and the users' favourite copies. Each test starts from reloaded
 * sample data.
 */
package com.weldelia.vesseltracking;

import static com.weldelia.vesseltracking.TestHelper.read;
import static com.weldelia.vesseltracking.TestHelper.text;
import static com.weldelia.vesseltracking.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.weldelia.vesseltracking.login.LoginActivity;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Firebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VesselDetailsTest {
    /**
     * A sample-data vessel at anchorage, used by most tests.
     */
    private static final String ATLAS = "-Kv03atlas";

    @Before
    public void setUp() throws Exception {
        TestHelper.resetDatabase();
    }

    /**
     * The details of a vessel, opened from the app with the extra that its lists send.
     */
    private static VesselDetailsActivity details(String vesselId) throws Exception {
        MainActivity main = TestHelper.startApp();
        Intent intent = new Intent(main, VesselDetailsActivity.class);
        // A null id leaves the extra out entirely, which is the missing-extra case.
        if (vesselId != null) {
            intent.putExtra(Constants.KEY_VESSEL_ID, vesselId);
        }
        final VesselDetailsActivity details = (VesselDetailsActivity) TestHelper.start(intent);
        // The screen either finishes, for an id it cannot show, or fills in the vessel name once
        // the data arrives; either ends the wait.
        waitUntil(() -> details.isFinishing() || !text(details.getWindow().getDecorView(), R.id.text_view_vessel_name).isEmpty());
        return details;
    }

    private static int imageOf(Activity activity, int id) {
        // The resource id the drawable was created from, so images are compared by resource.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailsShowTheVesselAndItsHistory() throws Exception {
        final VesselDetailsActivity details = details(ATLAS);
        View screen = details.getWindow().getDecorView();
        // It is waited on separately because a filled name does not mean the history is shown yet.
        waitUntil(() -> details.findViewById(R.id.text_view_value_rade).getVisibility() == View.VISIBLE);

        assertEquals("ATLAS", text(screen, R.id.text_view_vessel_name));
        assertEquals("En rade depuis le 5/3/2016", text(screen, R.id.text_view_value_status));
        assertEquals("Quai 2 le 12/3/2016", text(screen, R.id.text_view_value_prevision));
        assertEquals(R.drawable.navire_rade, imageOf(details, R.id.iv_vessel_image));
        assertEquals("En rade depuis le 5/3/2016", text(screen, R.id.text_view_value_rade));
        // ATLAS has only an anchorage entry in its history, so the berth row stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.text_view_value_quai).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.card_view_informations_historique).getVisibility());

        // Once closed, the screen no longer follows the vessel and its history.
        TestHelper.destroy(details);
        new Firebase(Constants.FIREBASE_URL_ALL + "/" + ATLAS + "/vesselStatus").setValue("9/3/2016");
        new Firebase(Constants.FIREBASE_URL_HISTORIQUE + "/" + ATLAS + "/quai").setValue("9/3/2016");
        // Reading the last written node back ensures both writes reached the server and the looper
        // ran; a listener still attached would have changed the status text or shown the berth
        // row.
        TestHelper.read(Constants.FIREBASE_URL_HISTORIQUE + "/" + ATLAS + "/quai");
        assertEquals("En rade depuis le 5/3/2016", text(screen, R.id.text_view_value_status));
        assertEquals(View.GONE, details.findViewById(R.id.text_view_value_quai).getVisibility());
    }

    @Test
    public void anExpectedVesselHidesItsHistoryCards() throws Exception {
        VesselDetailsActivity details = details("-Kv01anna");
        // An expected vessel shows its expected date and the expected-vessel image.
        assertEquals("Attendu le 20/3/2016", text(details.getWindow().getDecorView(), R.id.text_view_value_status));
        assertEquals(R.drawable.navire_attendu, imageOf(details, R.id.iv_vessel_image));
        assertEquals(View.GONE, details.findViewById(R.id.card_view_title_historique).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.card_view_informations_historique).getVisibility());
    }

    @Test
    public void anUnknownOrMissingIdClosesTheScreen() throws Exception {
        // "-Knothere" is an id absent from the sample data; both it and a missing id make the
        // screen finish itself.
        assertTrue(details("-Knothere").isFinishing());
        assertTrue(details(null).isFinishing());
    }

    @Test
    public void favouriteButtonAddsTheVesselThenOnlyHints() throws Exception {
        TestHelper.signIn(TestHelper.USER, TestHelper.USER_PASSWORD);
        final VesselDetailsActivity details = details("-Kv01anna");
        // The test waits for a drawable before comparing, as the icon may not be set yet when the
        // name is shown.
        waitUntil(() -> ((ImageView) details.findViewById(R.id.ib_favorite)).getDrawable() != null);
        assertEquals(R.drawable.icon_no_favorite, imageOf(details, R.id.ib_favorite));

        details.findViewById(R.id.ib_favorite).performClick();
        waitUntil(() -> imageOf(details, R.id.ib_favorite) == R.drawable.icon_favorite);
        // Adding writes both the vessel's index of favourite users and a copy of the vessel under
        // the user, including its name.
        assertNotNull(read(Constants.FIREBASE_URL_FAVORITE + "/-Kv01anna/user@example,com"));
        Map<?, ?> copy = (Map<?, ?>) read(Constants.FIREBASE_URL_USERS_VESSEL + "/user@example,com/-Kv01anna");
        assertEquals("MSC ANNA", copy.get("vesselName"));

        details.findViewById(R.id.ib_favorite).performClick();
        // A second tap on a favourite only shows a hint toast naming the My vessels page.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Mes navires"));
    }

    @Test
    public void signedOutTheFavouriteButtonOpensSignIn() throws Exception {
        VesselDetailsActivity details = details(ATLAS);
        details.findViewById(R.id.ib_favorite).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Signed out, this button passes 2 as the calling-screen extra, where the floating button
        // of My vessels passes 1.
        assertEquals(2, next.getIntExtra(Constants.KEY_ACTIVITY_CALL, 0));
    }

    /**
     * The edit dialog of the vessel, opened from the details' menu.
     */
    private static AlertDialog editDialog(String vesselId) throws Exception {
        VesselDetailsActivity details = details(vesselId);
        // Asserting the item is visible means every caller of editDialog must sign in as the admin
        // first.
        assertTrue(TestHelper.menuItem(details, R.id.action_edit_vessel).isVisible());
        // The favourite users' list is read before the edit, as a person takes a moment to tap.
        read(Constants.FIREBASE_URL_FAVORITE + "/" + vesselId);
        // clickMenuItem waits for the menu, taps the item and idles, so the edit dialog is the
        // latest dialog afterwards.
        TestHelper.clickMenuItem(details, R.id.action_edit_vessel);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void editItemIsHiddenFromOthersThanTheAdmin() throws Exception {
        TestHelper.signIn(TestHelper.USER, TestHelper.USER_PASSWORD);
        // The same item stays hidden for an ordinary signed-in user.
        assertFalse(TestHelper.menuItem(details(ATLAS), R.id.action_edit_vessel).isVisible());
    }

    @Test
    public void editingMovesTheVesselToItsNewCategoryEverywhere() throws Exception {
        TestHelper.signIn(TestHelper.ADMIN, TestHelper.ADMIN_PASSWORD);
        AlertDialog dialog = editDialog(ATLAS);
        // The dialog opens filled with the current category in upper case, the name and the bare
        // status date.
        assertEquals("RADE", text(dialog.getWindow().getDecorView(), R.id.spiner_vessel_categorie));
        assertEquals("ATLAS", text(dialog.getWindow().getDecorView(), R.id.edit_text_edit_vessel_name));
        assertEquals("5/3/2016", text(dialog.getWindow().getDecorView(), R.id.edit_text_edit_vessel_status));

        TestHelper.setText(dialog, R.id.spiner_vessel_categorie, "QUAI");
        TestHelper.setText(dialog, R.id.edit_text_edit_vessel_status, "9/3/2016");
        TestHelper.press(dialog, DialogInterface.BUTTON_POSITIVE);

        // The wait is on the anchorage entry disappearing; the other locations are then read once
        // each.
        waitUntil(() -> read(Constants.FIREBASE_URL_ANCHORAGE + "/" + ATLAS) == null);
        Map<?, ?> berth = (Map<?, ?>) read(Constants.FIREBASE_URL_BERTH + "/" + ATLAS);
        assertEquals("ATLAS", berth.get("vesselName"));
        assertEquals("9/3/2016", berth.get("vesselStatus"));
        // The new status date is also written to the vessel's history under the berth key, and the
        // category is stored in lower case both in the all-vessels list and in the user's
        // favourite copy.
        assertEquals("9/3/2016", read(Constants.FIREBASE_URL_HISTORIQUE + "/" + ATLAS + "/quai"));
        assertEquals("quai", read(Constants.FIREBASE_URL_ALL + "/" + ATLAS + "/vesselCategorie"));
        assertEquals("quai", read(Constants.FIREBASE_URL_USERS_VESSEL + "/user@example,com/" + ATLAS + "/vesselCategorie"));
    }

    @Test
    public void finishedAndCancelledVesselsLeaveAll() throws Exception {
        TestHelper.signIn(TestHelper.ADMIN, TestHelper.ADMIN_PASSWORD);
        // The admin stays signed in across the loop's resets, since resetDatabase only restores
        // the database and closes recorded screens.
        for (String categorie : new String[]{"FINI", "ANNULE"}) {
            TestHelper.resetDatabase();
            AlertDialog dialog = editDialog(ATLAS);
            TestHelper.setText(dialog, R.id.spiner_vessel_categorie, categorie);
            TestHelper.press(dialog, DialogInterface.BUTTON_POSITIVE);

            // Finished and cancelled vessels move under the vessels location at the lower-cased
            // category name.
            String location = Constants.FIREBASE_URL_VESSELS + "/" + categorie.toLowerCase() + "/" + ATLAS;
            waitUntil(() -> read(location) != null);
            // Unlike a move to berth, these categories remove the vessel from the all-vessels list
            // as well as from anchorage.
            assertNull(read(Constants.FIREBASE_URL_ALL + "/" + ATLAS));
            assertNull(read(Constants.FIREBASE_URL_ANCHORAGE + "/" + ATLAS));
        }
    }

    @Test
    public void editingWithoutACategoryWritesNothing() throws Exception {
        TestHelper.signIn(TestHelper.ADMIN, TestHelper.ADMIN_PASSWORD);
        AlertDialog dialog = editDialog(ATLAS);
        TestHelper.setText(dialog, R.id.spiner_vessel_categorie, "");
        TestHelper.setText(dialog, R.id.edit_text_edit_vessel_name, "RENAMED");
        TestHelper.press(dialog, DialogInterface.BUTTON_POSITIVE);

        // An empty category is rejected with a toast, and the new name is not written to the
        // all-vessels list.
        assertEquals("Veuillez entrer la catégorie", ShadowToast.getTextOfLatestToast());
        assertEquals("ATLAS", read(Constants.FIREBASE_URL_ALL + "/" + ATLAS + "/vesselName"));
    }
}
