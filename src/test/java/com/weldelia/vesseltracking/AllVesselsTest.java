/*
 * Tests the All vessels screen on the reset data: three titled tabs each list two vessels in name
 * order, a row opens the details of its own vessel, and leaving for My vessels and coming back
 * fills every tab again.
 */
package com.weldelia.vesseltracking;

import static com.weldelia.vesseltracking.TestHelper.rows;
import static com.weldelia.vesseltracking.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.weldelia.vesseltracking.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllVesselsTest {

    /**
     * The names that each tab lists, once all three have loaded.
     */
    private static List<List<String>> tabs(MainActivity main) throws Exception {
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        final List<ListView> lists = new ArrayList<>();
        // The lists fill asynchronously and the pager may not yet hold all three children, so the
        // collection is rebuilt on every poll until three lists each show two rows.
        waitUntil(() -> {
            lists.clear();
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView list = (ListView) pager.getChildAt(i);
                // Two rows is the full size of every tab here; a list still empty or partly loaded
                // is not counted yet.
                if (list.getAdapter() != null && list.getAdapter().getCount() == 2) {
                    lists.add(list);
                }
            }
            return lists.size() == 3;
        });
        List<List<String>> names = new ArrayList<>();
        // Names follow the pager's child order, which the comparison below takes as the tab order.
        for (ListView list : lists) {
            names.add(rows(list, R.id.text_view_vessel_name));
        }
        return names;
    }

    @Test
    public void allVesselsShowsThreeSortedTabsAndOpensDetails() throws Exception {
        TestHelper.resetDatabase();
        MainActivity main = TestHelper.startApp();
        TestHelper.openDrawerEntry(main, R.id.nav_all_vessels_fragment);
        TestHelper.waitUntil(() -> main.findViewById(R.id.pager) != null);

        TabLayout tabLayout = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals(3, tabLayout.getTabCount());
        assertEquals("À quai", tabLayout.getTabAt(0).getText().toString());
        assertEquals("En rade", tabLayout.getTabAt(1).getText().toString());
        assertEquals("Attendus", tabLayout.getTabAt(2).getText().toString());
        // Each inner list is in name order, for example BORA before MARIA K on the berth tab.
        List<List<String>> expected = Arrays.asList(Arrays.asList("BORA", "MARIA K"),
                Arrays.asList("ATLAS", "CMA CGM TAGE"), Arrays.asList("MSC ANNA", "NORDIC STAR"));
        assertEquals(expected, tabs(main));

        ListView berth = (ListView) ((ViewPager) main.findViewById(R.id.pager)).getChildAt(0);
        // Row 1 of the berth tab is MARIA K, so the details screen must receive that vessel's key.
        TestHelper.clickRow(berth, 1);
        VesselDetailsActivity details = (VesselDetailsActivity) TestHelper.next(main);
        assertEquals("-Kv06maria", details.getIntent().getStringExtra(Constants.KEY_VESSEL_ID));

        // Back to My vessels, then All vessels again: the tabs list their vessels anew.
        TestHelper.openDrawerEntry(main, R.id.nav_my_vessels_fragment);
        TestHelper.waitUntil(() -> main.findViewById(R.id.list_view_favorite_list) != null);
        TestHelper.openDrawerEntry(main, R.id.nav_all_vessels_fragment);
        TestHelper.waitUntil(() -> main.findViewById(R.id.pager) != null);
        // Equal contents after re-entry show that no tab came back empty or with its rows doubled.
        assertEquals(expected, tabs(main));
    }
}
