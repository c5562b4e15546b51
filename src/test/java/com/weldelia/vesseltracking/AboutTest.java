/*
 * Robolectric tests of the About screen, reached from the main menu: it shows the app name in a
 * custom font that differs from the subtitle's, and its contact entry starts a mail intent only
 * once some activity can take a mailto SENDTO intent. The second test checks only that the
 * favourite vessel details screen inflates a toolbar.
 */
package com.weldelia.vesseltracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheAppInItsFontsAndMailsOnlyWhereAMailAppExists() throws Exception {
        MainActivity main = TestHelper.startApp();
        TestHelper.clickMenuItem(main, R.id.action_about);
        // The menu click starts the About screen, which next picks up from the main screen.
        AboutActivity about = (AboutActivity) TestHelper.next(main);

        TextView name = (TextView) about.findViewById(R.id.text_view_app_name);
        TextView subtitle = (TextView) about.findViewById(R.id.text_view_app_subtitle);
        assertEquals(about.getString(R.string.app_name), name.getText().toString());
        // Inequality with Typeface.DEFAULT shows a custom font was applied; the third assertion
        // shows the two fonts are not the same one.
        assertNotEquals(Typeface.DEFAULT, name.getTypeface());
        assertNotEquals(Typeface.DEFAULT, subtitle.getTypeface());
        assertNotEquals(name.getTypeface(), subtitle.getTypeface());

        about.findViewById(R.id.contact_us).performClick();
        // With nothing registered to handle the intent, a click starts nothing, so the screen
        // checks for a handler before starting it.
        assertNull(shadowOf(about).getNextStartedActivity());

        // Registering an activity with a matching filter in the shadow package manager is what
        // makes the intent resolvable for the second click.
        ShadowPackageManager packages = shadowOf(about.getPackageManager());
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        packages.addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        packages.addIntentFilterForActivity(mailApp, mailto);
        about.findViewById(R.id.contact_us).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address travels as the intent's data URI, not as an extra.
        assertEquals("mailto:contact@app-mail.example", mail.getDataString());
    }

    @Test
    public void favoriteVesselDetailsShowsItsLayout() {
        // setup runs the whole creation lifecycle, so the toolbar can only be found if the layout
        // inflated.
        FavoriteVesselDetailsActivity screen = Robolectric.buildActivity(FavoriteVesselDetailsActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.toolbar));
    }
}
