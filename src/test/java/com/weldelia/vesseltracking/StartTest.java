/*
 * Checks the first screen after launch: the My vessels page with its toolbar title, a three-entry
 * drawer whose first entry is checked, and the favourites list. It then saves a picture of the
 * window under target/screens. Native graphics mode makes Robolectric draw real pixels, so the PNG
 * shows the actual layout.
 */
package com.weldelia.vesseltracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.weldelia.vesseltracking.fragment.MyVesselsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsMyVesselsWithToolbarAndDrawer() throws Exception {
        // This class has no @Before, so the test loads the sample data itself.
        TestHelper.resetDatabase();
        MainActivity main = TestHelper.startApp();

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nvView);
        assertEquals(main.getString(R.string.nav_my_vessels), toolbar.getTitle().toString());
        assertEquals(3, drawer.getMenu().size());
        assertTrue(drawer.getMenu().getItem(0).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof MyVesselsFragment);
        assertTrue(main.findViewById(R.id.list_view_favorite_list).isShown());

        // The picture of the first screen, for a person to look at.
        View screen = main.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the whole window is captured.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        new File("target/screens").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screens/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the saved picture.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
