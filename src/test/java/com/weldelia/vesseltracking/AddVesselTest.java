/*
 * Tests the admin-only dialog that creates a vessel, each against a freshly reset database. The
 * menu item stays hidden for guests and regular users and appears once the admin's session is
 * read. A created vessel is uppercased and written to the full list, its category list, the
 * archive and the history, and is then found by the All vessels tab, the toolbar search and the
 * details screen. An empty field, an unknown category or a non-Done keyboard action writes
 * nothing.
 */
package com.weldelia.vesseltracking;

import static com.weldelia.vesseltracking.TestHelper.read;
import static com.weldelia.vesseltracking.TestHelper.rows;
import static com.weldelia.vesseltracking.TestHelper.text;
import static com.weldelia.vesseltracking.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelia.vesseltracking.utils.Constants;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddVesselTest {

    @Before
    public void setUp() throws Exception {
        TestHelper.resetDatabase();
    }

    /**
     * The admin's add dialog, opened from the toolbar.
     */
    private static AlertDialog addDialog(MainActivity main) throws Exception {
        // The click returns no dialog, so it is taken as the latest one Robolectric saw shown.
        TestHelper.clickMenuItem(main, R.id.action_add_vessel);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void create(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so writes and toasts have started
        // before the caller asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addItemIsTheAdminsOnly() throws Exception {
        // Without any session the item is hidden.
        assertFalse(TestHelper.menuItem(TestHelper.startApp(), R.id.action_add_vessel).isVisible());
        TestHelper.signIn(TestHelper.USER, TestHelper.USER_PASSWORD);
        // A regular user's session still leaves it hidden, so being signed in alone is not enough.
        assertFalse(TestHelper.menuItem(TestHelper.startApp(), R.id.action_add_vessel).isVisible());
    }

    @Test
    public void aCreatedVesselIsWrittenEverywhereAndShownByTheOtherScreens() throws Exception {
        // Signed in as the admin on another screen, the main screen shows the item on coming back.
        final MainActivity main = TestHelper.startApp();
        assertFalse(TestHelper.menuItem(main, R.id.action_add_vessel).isVisible());
        TestHelper.signIn(TestHelper.ADMIN, TestHelper.ADMIN_PASSWORD);
        // Only after returning to the main screen does the item appear; until then it keeps the
        // state read without a session.
        TestHelper.comeBackTo(main);
        waitUntil(() -> TestHelper.menuItem(main, R.id.action_add_vessel).isVisible());
        AlertDialog dialog = addDialog(main);
        // The category starts on ATTENDU, so a vessel created without touching it is an expected
        // one.
        assertEquals("ATTENDU", text(dialog.getWindow().getDecorView(), R.id.spiner_vessel_categorie));
        TestHelper.setText(dialog, R.id.edit_text_vessel_name, "Aurora");

        // The status is picked on the calendar: today's date.
        dialog.findViewById(R.id.edit_text_vessel_status).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The picker is a framework fragment shown under a fixed tag, so it is looked up on
        // getFragmentManager rather than the support manager.
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the added 1, and no part is zero-padded, matching
        // the text the picker writes into the field.
        String today = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
        assertEquals(today, text(dialog.getWindow().getDecorView(), R.id.edit_text_vessel_status));
        create(dialog);

        // The reset data holds six vessels, as the last test asserts, so seven means the new one
        // reached the full list.
        waitUntil(() -> ((Map<?, ?>) read(Constants.FIREBASE_URL_ALL)).size() == 7);
        String id = null;
        // The generated key is not known in advance, so it is found by scanning the expected list
        // for the uppercased name; the name was typed in mixed case.
        for (Map.Entry<?, ?> vessel : ((Map<?, ?>) read(Constants.FIREBASE_URL_EXPECTED)).entrySet()) {
            if ("AURORA".equals(((Map<?, ?>) vessel.getValue()).get("vesselName"))) {
                id = (String) vessel.getKey();
            }
        }
        Map<?, ?> all = (Map<?, ?>) read(Constants.FIREBASE_URL_ALL + "/" + id);
        // The category is stored in lower case though the field shows it in upper case.
        assertEquals("attendu", all.get("vesselCategorie"));
        assertEquals(today, all.get("vesselStatus"));
        // A forecast left empty is stored as this default text.
        assertEquals("Pas disponible", all.get("vesselPrevision"));
        assertEquals("AURORA", read(Constants.FIREBASE_URL_ARCHIVE + "/" + id + "/vesselName"));
        // The history keeps the status date under the category's key.
        assertEquals(today, read(Constants.FIREBASE_URL_HISTORIQUE + "/" + id + "/attendu"));

        // All vessels lists it among the expected ones.
        TestHelper.openDrawerEntry(main, R.id.nav_all_vessels_fragment);
        // The pager must hold all three tab lists before its third child is taken as the expected
        // list.
        waitUntil(() -> main.findViewById(R.id.pager) != null && ((ViewPager) main.findViewById(R.id.pager)).getChildCount() == 3);
        final ListView expected = (ListView) ((ViewPager) main.findViewById(R.id.pager)).getChildAt(2);
        waitUntil(() -> expected.getAdapter() != null && expected.getAdapter().getCount() == 3);
        // The new name sorts ahead of the two expected vessels already there, so it is the first
        // row of three.
        assertEquals("AURORA", rows(expected, R.id.text_view_vessel_name).get(0));

        // The toolbar search finds it and its details show it.
        VesselDetailsActivity details = (VesselDetailsActivity) SearchTest.submitToolbarSearch(main, "aurora");
        // The search typed in lower case must still open the details for exactly the generated
        // key.
        assertEquals(id, details.getIntent().getStringExtra(Constants.KEY_VESSEL_ID));
        waitUntil(() -> text(details.getWindow().getDecorView(), R.id.text_view_vessel_name).equals("AURORA"));
    }

    @Test
    public void anEmptyFieldOrAnotherCategoryWritesNothing() throws Exception {
        TestHelper.signIn(TestHelper.ADMIN, TestHelper.ADMIN_PASSWORD);
        MainActivity main = TestHelper.startApp();

        AlertDialog dialog = addDialog(main);
        TestHelper.setText(dialog, R.id.edit_text_vessel_status, "1/4/2016");
        create(dialog);
        // With the name left empty, creating only toasts.
        assertEquals("Non enregistré car champ vide", ShadowToast.getTextOfLatestToast());

        dialog = addDialog(main);
        // FINI names a list that exists, yet creating into it is refused.
        TestHelper.setText(dialog, R.id.spiner_vessel_categorie, "FINI");
        TestHelper.setText(dialog, R.id.edit_text_vessel_name, "AURORA");
        TestHelper.setText(dialog, R.id.edit_text_vessel_status, "1/4/2016");
        create(dialog);
        assertEquals("Catégorie inconnue", ShadowToast.getTextOfLatestToast());

        // A keyboard action other than Done, which comes without a key event, creates nothing.
        dialog = addDialog(main);
        TestHelper.setText(dialog, R.id.edit_text_vessel_name, "AURORA");
        TestHelper.setText(dialog, R.id.edit_text_vessel_status, "1/4/2016");
        ((TextView) dialog.findViewById(R.id.edit_text_vessel_prevision)).onEditorAction(EditorInfo.IME_ACTION_NEXT);

        // All three attempts left the counts as the reset made them: six in the full list and one
        // finished vessel.
        assertEquals(6, ((Map<?, ?>) read(Constants.FIREBASE_URL_ALL)).size());
        assertEquals(1, ((Map<?, ?>) read(Constants.FIREBASE_URL_FINI)).size());
    }
}
