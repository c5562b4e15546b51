/*
 * Lists the vessels stored at the Firebase location returned by getVesselsUrl, sorted by vessel
 * name, and opens VesselDetailsActivity for the vessel tapped. The view is inflated in
 * onCreateView, while the adapter is created in onResume and cleaned up in onPause. As a result,
 * each resume starts a fresh query and each pause detaches it.
 */
package com.weldelia.vesseltracking.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.VesselDetailsActivity;
import com.weldelia.vesseltracking.adapter.VesselAdapter;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Firebase;

/**
 * Subclass used to display all vessels which are actually berthed
 */
public class BerthVesselsFragment extends Fragment {
    private static final String LOG_TAG = BerthVesselsFragment.class.getSimpleName();
    private ListView mListView;
    /**
     * Replaced on every onResume; onPause calls cleanup on whichever adapter is current.
     */
    private VesselAdapter mVesselAdapter;

    /**
     * Public static constructor that creates fragment instance
     */
    public static BerthVesselsFragment newInstance() {
        return new BerthVesselsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_berth_vessels, container, false);
        /**
         * Link layout elements from XML
         */
        initializeScreen(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        /**
         * Create Firebase references
         */
        Firebase vesselsRef = new Firebase(getVesselsUrl());

        /**
         * Link the mVesselAdapter to the listview.
         */
        mVesselAdapter = new VesselAdapter(getActivity(), Vessel.class, R.layout.single_vessel,
                vesselsRef.orderByChild(Constants.FIREBASE_PROPERTY_VESSEL_NAME));
        // The query orders by the vessel-name property, so rows appear sorted by name.
        mListView.setAdapter(mVesselAdapter);

        /**
         * Set click listener on each item inside the listview
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(LOG_TAG, "Click on listView");
                // A null item opens nothing; otherwise the row's Firebase key, not its position,
                // is passed under KEY_VESSEL_ID so the details screen can find the vessel.
                Vessel vessel = mVesselAdapter.getItem(position);
                if (vessel != null) {
                    Intent intent = new Intent(getActivity(), VesselDetailsActivity.class);
                    String vesselId = mVesselAdapter.getRef(position).getKey();
                    Log.d(LOG_TAG, "Vessel Id value: " + vesselId);
                    intent.putExtra(Constants.KEY_VESSEL_ID, vesselId);
                    Log.d(LOG_TAG, "Start detail activity");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the adapter from its query before a later onResume builds a new one, so the old
        // one does not keep listening.
        mVesselAdapter.cleanup();
    }

    /**
     * The location whose vessels are listed; the other tabs' fragments name theirs
     */
    protected String getVesselsUrl() {
        return Constants.FIREBASE_URL_BERTH;
    }

    /**
     * Link layout elements from XML
     */
    private void initializeScreen(View rootView) {
        // Must run in onCreateView, because onResume sets the adapter and click listener on this
        // ListView.
        mListView = rootView.findViewById(R.id.list_view_berth_vessel_lists);
    }
}
