/*
 * Supplies the three tabs of a pager: getItem builds a new list fragment for a position and
 * getPageTitle gives its localized title, both switches mapping positions the same way.
 */
package com.weldelia.vesseltracking.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.fragment.AnchorageVesselsFragment;
import com.weldelia.vesseltracking.fragment.BerthVesselsFragment;
import com.weldelia.vesseltracking.fragment.ExpectedVesselsFragment;

/**
 * The pages of AllVesselsFragment, in the order its tracking follows: 0 berth, 1 anchorage,
 * 2 expected.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept only to resolve the tab titles from string resources.
     */
    private Context mContext;

    public SectionPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position past 1 falls to the expected list, so the pager must not ask beyond
        // getCount.
        switch (position) {
            case 0:
                return BerthVesselsFragment.newInstance();
            case 1:
                return AnchorageVesselsFragment.newInstance();
            default:
                return ExpectedVesselsFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Fixed at three; a fourth tab needs a case in both switches, or each default case would
        // answer for it.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.tab_berth);
            case 1:
                return mContext.getString(R.string.tab_anchorage);
            default:
                return mContext.getString(R.string.tab_expected);
        }
    }
}
