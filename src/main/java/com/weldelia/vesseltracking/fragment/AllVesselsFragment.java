/*
 * Shows the vessel categories as swipeable pages in a ViewPager fed by a SectionPagerAdapter, with
 * a TabLayout bound to it. It also reports screen views to the application's tracker: once in
 * onCreate for the first page, then by page position each time the user selects another page.
 */
package com.weldelia.vesseltracking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.VesselTrackingApplication;
import com.weldelia.vesseltracking.adapter.SectionPagerAdapter;

/**
 * Hosts the vessel categories in tabs backed by a SectionPagerAdapter
 */
public class AllVesselsFragment extends Fragment {
    private static final String LOG_TAG = AllVesselsFragment.class.getSimpleName();
    TabLayout tabs;
    ViewPager viewPager;

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager nests the page fragments inside this fragment.
        SectionPagerAdapter adapter = new SectionPagerAdapter(getChildFragmentManager(), getActivity());

        // Keeps up to three pages on each side of the current one alive, so swiping between nearby
        // category pages does not rebuild their lists.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page listener reports only page selections, so the first page (berth, position 0) is
        // tracked here.
        Log.d(LOG_TAG, "BerthVesselsFragment");
        VesselTrackingApplication.getInstance().trackScreenView("Berth vessels fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_vessels, container, false);

        /**
         * Set up viewPager
         */
        viewPager = rootView.findViewById(R.id.pager);
        setupViewPager(viewPager);

        /**
         * Capture screen name by category position to use in Analytics tracker
         */
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0, 1 and 2 map to the berth, anchorage and expected screens; any other
                // position is not tracked.
                switch (position) {
                    // Berth vessels screen
                    case 0:
                        Log.d(LOG_TAG, "BerthVesselsFragment");
                        VesselTrackingApplication.getInstance().trackScreenView("Berth vessels fragment");
                        break;
                    // Anchorage vessels screen
                    case 1:
                        Log.d(LOG_TAG, "AnchorageVesselsFragment");
                        VesselTrackingApplication.getInstance().trackScreenView("Anchorage vessels fragment");
                        break;
                    // Expected vessels screen
                    case 2:
                        Log.d(LOG_TAG, "ExpectedVesselsFragment");
                        VesselTrackingApplication.getInstance().trackScreenView("Expected vessels fragment");
                        break;

                    default:
                        break;
                }
            }

        });

        /**
         * Set up tab layout
         */
        tabs = rootView.findViewById(R.id.tab_layout);
        // The adapter is already set on the pager, so the tabs can be built from its pages.
        tabs.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
