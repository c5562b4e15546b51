/*
 * Tests the change-password dialog against the database's sign-in service. changePassword fills
 * and confirms the dialog from the main menu; signsIn clears the stored session and tries the
 * sign-in screen, reporting success by whether that screen finished. A change must take effect at
 * the next sign-in and is always reverted, while empty or differing fields, a wrong old password
 * and an unknown account leave the password as it was.
 */
package com.weldelia.vesseltracking;

import static com.weldelia.vesseltracking.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.weldelia.vesseltracking.login.LoginActivity;
import com.weldelia.vesseltracking.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private static void changePassword(MainActivity main, String oldPassword, String newPassword, String confirmation) throws Exception {
        TestHelper.clickMenuItem(main, R.id.action_change_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestHelper.setText(dialog, R.id.edit_text_old_password, oldPassword);
        TestHelper.setText(dialog, R.id.edit_text_new_password, newPassword);
        TestHelper.setText(dialog, R.id.edit_text_confirm_password, confirmation);
        // The positive button submits without waiting for any answer, so callers must wait
        // themselves.
        TestHelper.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Signs out, then tries to sign in again through the sign-in screen.
     */
    private static boolean signsIn(String password) throws Exception {
        // Clearing the preferences removes the session, so LoginActivity shows its form instead of
        // finishing at once; commit writes before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Reset after setup so that only a toast from this attempt can end the wait.
        ShadowToast.reset();
        TestHelper.submit(login, TestHelper.USER, password);
        waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        // Success finishes the sign-in screen and failure only toasts, so isFinishing tells which
        // one happened.
        return login.isFinishing();
    }

    @Test
    public void aChangedPasswordTakesEffectAtTheNextSignIn() throws Exception {
        TestHelper.signIn(TestHelper.USER, TestHelper.USER_PASSWORD);
        MainActivity main = TestHelper.startApp();
        changePassword(main, TestHelper.USER_PASSWORD, "new-secret", "new-secret");
        try {
            // The change lands asynchronously, so sign-ins with the new password are retried until
            // one succeeds.
            waitUntil(() -> signsIn("new-secret"));
            // Once the new password works, the old one must fail.
            assertFalse(signsIn(TestHelper.USER_PASSWORD));
        } finally {
            // A session on the account is needed before the dialog can change its password back.
            TestHelper.signIn(TestHelper.USER, "new-secret");
            changePassword(TestHelper.startApp(), "new-secret", TestHelper.USER_PASSWORD, TestHelper.USER_PASSWORD);
            waitUntil(() -> signsIn(TestHelper.USER_PASSWORD));
        }
    }

    @Test
    public void emptyOrDifferingFieldsOnlyToast() throws Exception {
        TestHelper.signIn(TestHelper.USER, TestHelper.USER_PASSWORD);
        MainActivity main = TestHelper.startApp();
        changePassword(main, TestHelper.USER_PASSWORD, "", "");
        // Empty new and confirmation fields are refused before anything is sent.
        assertEquals(main.getString(R.string.fill_all_field), ShadowToast.getTextOfLatestToast());
        changePassword(main, TestHelper.USER_PASSWORD, "new-secret", "other-secret");
        assertEquals(main.getString(R.string.passwords_not_matched), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt changed anything: the old password still signs in.
        assertTrue(signsIn(TestHelper.USER_PASSWORD));
    }

    @Test
    public void aWrongOldPasswordIsOnlyLoggedOtherErrorsShowTheirMessage() throws Exception {
        TestHelper.signIn(TestHelper.USER, TestHelper.USER_PASSWORD);
        MainActivity main = TestHelper.startApp();
        ShadowToast.reset();
        changePassword(main, "wrong", "new-secret", "new-secret");
        // With nothing shown there is no event to wait for, so the looper is run for two seconds
        // to give any answer time to arrive and toast.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A wrong old password reaches the service but shows no toast.
        assertNull(ShadowToast.getLatestToast());

        // An account that the sign-in service does not know.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(Constants.KEY_ENCODED_EMAIL, "ghost@example,com").commit();
        MainActivity ghost = TestHelper.startApp();
        changePassword(ghost, "wrong", "new-secret", "new-secret");
        // Unlike the wrong password, this error is shown.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // Neither failure altered the real account.
        assertTrue(signsIn(TestHelper.USER_PASSWORD));
    }
}
