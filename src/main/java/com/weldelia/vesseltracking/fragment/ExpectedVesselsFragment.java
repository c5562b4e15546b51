/*
 * Reuses the whole berth list screen and changes only where it reads: getVesselsUrl returns the
 * expected location, so the parent lists vessels from there.
 */
package com.weldelia.vesseltracking.fragment;

import com.weldelia.vesseltracking.utils.Constants;

/**
 * Subclass used to display all vessels which are expected in port
 */
public class ExpectedVesselsFragment extends BerthVesselsFragment {

    /**
     * Public static constructor that creates fragment instance
     */
    public static ExpectedVesselsFragment newInstance() {
        return new ExpectedVesselsFragment();
    }

    @Override
    protected String getVesselsUrl() {
        return Constants.FIREBASE_URL_EXPECTED;
    }
}
