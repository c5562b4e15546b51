package com.weldelia.vesseltracking.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.model.Vessel;
import com.firebase.client.Query;
import com.firebase.ui.FirebaseListAdapter;

/**
 * This class is used to bind list items to views
 */
public class SearchVesselAdapter extends FirebaseListAdapter<Vessel> {

    private String LOG_TAG = SearchVesselAdapter.class.getSimpleName();

    /**
     * Public constructor that initializes private instances variables when adapter is created
     */
    public SearchVesselAdapter(Activity activity, Class<Vessel> modelClass, int modelLayout, Query ref) {
        // Rows show only the vessel name. Unlike FavoriteVesselAdapter, this adapter reads no
        // resources and does not assign mActivity.
        super(activity, modelClass, modelLayout, ref);
    }

    /**
     * Protected method that populates the view of a single list item with the vessel's name
     */
    @Override
    protected void populateView(View v, Vessel vessel, int position) {
        /**
         * Get vessels name
         */
        TextView textViewVesseName = v.findViewById(R.id.text_view_vessel_name);

        /**
         * Set vessel's name on it's corresponding views
         */
        textViewVesseName.setText(vessel.getVesselName());
    }
}
