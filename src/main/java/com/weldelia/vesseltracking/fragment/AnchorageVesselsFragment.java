/*
 * Reuses the whole berth list screen and changes only where it reads: getVesselsUrl returns the
 * anchorage location, so the parent lists vessels from there.
 */
package com.weldelia.vesseltracking.fragment;

import com.weldelia.vesseltracking.utils.Constants;

/**
 * Subclass used to display all vessels which are actually at anchorage
 */
public class AnchorageVesselsFragment extends BerthVesselsFragment {

    /**
     * Public static constructor that creates fragment instance
     */
    public static AnchorageVesselsFragment newInstance() {
        return new AnchorageVesselsFragment();
    }

    @Override
    protected String getVesselsUrl() {
        return Constants.FIREBASE_URL_ANCHORAGE;
    }
}
