/*
 * Gives the tests one way to drive screens and the database. start turns an intent into a fully
 * set-up activity and records its controller, so later lifecycle steps (comeBackTo, destroy,
 * resetDatabase) act on that same instance. Database work is asynchronous, so read, resetDatabase
 * and most screen steps block in waitUntil until a condition holds. The static credentials are the
 * accounts the tests sign in with.
 */
package com.weldelia.vesseltracking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelia.vesseltracking.login.LoginActivity;
import com.weldelia.vesseltracking.utils.Constants;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The tests' shared steps: the stand-in's sample data, waiting on the database, starting the
 * screens as Android would, signing in.
 */
final class TestHelper {
    static final String ADMIN = "admin@example.com";
    static final String ADMIN_PASSWORD = "admin-secret";
    static final String USER = "user@example.com";
    static final String USER_PASSWORD = "user-secret";

    /**
     * Every activity started through start, keyed by instance; being static, it outlives a single
     * test until resetDatabase or destroy takes entries out.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private TestHelper() {
    }

    /**
     * Closes the screens that earlier tests left open, so that their listeners go, then puts the
     * stand-in's database back to the sample data of stubs/.
     */
    static void resetDatabase() throws Exception {
        for (ActivityController<? extends Activity> controller : CONTROLLERS.values()) {
            // Pausing and stopping before destroying walks each screen down the lifecycle in the
            // order Android would.
            controller.pause().stop().destroy();
        }
        CONTROLLERS.clear();
        Map<?, ?> data = new ObjectMapper().readValue(new File("stubs/sample-data.json"), Map.class);
        final List<Boolean> done = new ArrayList<>();
        // setValue on the root replaces the whole tree, so anything the previous test wrote is
        // dropped, not merged.
        new Firebase(Constants.FIREBASE_URL).setValue(data, new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                // The callback only records success; the list stays empty until it fires, which is
                // what the wait below polls for.
                done.add(firebaseError == null);
            }
        });
        waitUntil(() -> !done.isEmpty());
        // A write error fails the test here rather than letting it run on stale data.
        assertTrue(done.get(0));
    }

    /**
     * Runs the main looper, where Firebase hands its callbacks, until the condition holds.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds. The condition is checked before each idle, so one that is
        // already true costs no sleep.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs anything queued on the main looper since the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a location of the database as the server holds it.
     */
    static Object read(String url) throws Exception {
        final List<Object> value = new ArrayList<>();
        new Firebase(url).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value.add(dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // A cancelled read returns the FirebaseError itself instead of hanging until the
                // timeout; a location with no data gives null.
                value.add(firebaseError);
            }
        });
        waitUntil(() -> !value.isEmpty());
        return value.get(0);
    }

    /**
     * Starts the app as its launcher does: the manifest's launcher activity.
     */
    static MainActivity startApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The cast fails if the manifest's launcher activity is not MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (MainActivity) start(launch);
    }

    /**
     * Starts the screen that the activity asked for last.
     */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue; if nothing was started it
        // gives null and start fails on it.
        return start(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component, since the class to build is loaded from it.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        // setup has taken the screen through create, start and resume; idling runs the work those
        // steps posted before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Brings the screen back to the front, as when the one above it closes.
     */
    static void comeBackTo(Activity activity) {
        // Only screens started through start can be brought back; the pause-to-resume cycle reruns
        // onRestart, onStart and onResume.
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Destroys the screen, as Android does once it closed.
     */
    static void destroy(Activity activity) {
        // The activity must have been started through start, else remove gives null; taking it out
        // also keeps resetDatabase from destroying it again.
        CONTROLLERS.remove(activity).pause().stop().destroy();
    }

    /**
     * Signs in through the app's sign-in screen.
     */
    static void signIn(String email, String password) throws Exception {
        // This sign-in screen is built directly, not through start, so it is not recorded for
        // later lifecycle steps.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, email, password);
        // Finishing marks a successful sign-in; a wrong password leaves the screen open until the
        // 20-second timeout.
        waitUntil(login::isFinishing);
    }

    /**
     * Types the email and password into the sign-in screen and presses its button.
     */
    static void submit(Activity login, String email, String password) {
        type(login, R.id.edit_text_email, email);
        type(login, R.id.edit_text_password, password);
        login.findViewById(R.id.button_sign_in).performClick();
    }

    /**
     * Taps an entry of the main screen's drawer.
     */
    static void openDrawerEntry(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * The item of the screen's toolbar menu, once the menu is built.
     */
    static MenuItem menuItem(Activity activity, int id) throws Exception {
        final Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The toolbar's menu may be filled after setup, so the item is polled for; an id the menu
        // never gets ends in the timeout.
        waitUntil(() -> menu.findItem(id) != null);
        return menu.findItem(id);
    }

    static void clickMenuItem(Activity activity, int id) throws Exception {
        // Called only for its wait; performIdentifierAction looks the item up again.
        menuItem(activity, id);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Presses one of the alert dialog's buttons, whose action runs from the main looper.
     */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setText(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The text of one view in each row that the list shows.
     */
    static List<String> rows(ListView list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(row(list, i), id));
        }
        return rows;
    }

    static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build a fresh row from its current
        // data each time; it is not the view shown on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        // The fresh row, its position and item id reach the list's item-click listener as a real
        // tap would deliver them.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }
}
