/*
 * Drives the sign-in screen the way a signed-out user reaches it, by tapping the favourite button
 * on a vessel's details, then checks what a sign-in leaves behind. That means the screen closing,
 * the session keys in the default shared preferences and the user's entry in the database. Each
 * test starts from freshly loaded sample data.
 */
package com.weldelia.vesseltracking;

import static com.weldelia.vesseltracking.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weldelia.vesseltracking.login.LoginActivity;
import com.weldelia.vesseltracking.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestHelper.resetDatabase();
    }

    /**
     * The sign-in screen that the details' favourite button opens when signed out.
     */
    private static LoginActivity signInFromDetails(String email, String password) throws Exception {
        // The details screen is opened by an intent from the main screen, naming a vessel id that
        // the sample data holds.
        MainActivity main = TestHelper.startApp();
        Intent intent = new Intent(main, VesselDetailsActivity.class).putExtra(Constants.KEY_VESSEL_ID, "-Kv03atlas");
        Activity details = TestHelper.start(intent);
        details.findViewById(R.id.ib_favorite).performClick();
        LoginActivity login = (LoginActivity) TestHelper.next(details);
        TestHelper.submit(login, email, password);
        return login;
    }

    @Test
    public void signInKeepsTheSessionWritesTheUserAndGoesBack() throws Exception {
        LoginActivity login = signInFromDetails(TestHelper.ADMIN, TestHelper.ADMIN_PASSWORD);
        waitUntil(login::isFinishing);
        // Finishing with no further screen started means the sign-in returns to the details screen
        // that opened it.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(login);
        // The email is stored with its dot turned into a comma, the same form used as the user's
        // key in the database.
        assertEquals("admin@example,com", sp.getString(Constants.KEY_ENCODED_EMAIL, null));
        assertEquals(Constants.PASSWORD_PROVIDER, sp.getString(Constants.KEY_PROVIDER, null));
        Map<?, ?> user = (Map<?, ?>) TestHelper.read(Constants.FIREBASE_URL_USERS + "/admin@example,com");
        assertEquals("admin@example,com", user.get("email"));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndKeepsNoSession() throws Exception {
        LoginActivity login = signInFromDetails(TestHelper.ADMIN, "wrong");
        // The toast is the only sign that the failed attempt was answered, so the test waits for
        // it before checking that the screen stayed open and no email was saved.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(login).getString(Constants.KEY_ENCODED_EMAIL, null));
    }
}
