package com.weldelia.vesseltracking.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.model.User;
import com.weldelia.vesseltracking.model.Vessel;
import com.firebase.client.Query;
import com.firebase.ui.FirebaseListAdapter;

/**
 * This class is used to bind list items to views
 */
public class AutocompleteVesselAdapter extends FirebaseListAdapter<Vessel> {

    /**
     * Binds each vessel under the given query to one row of modelLayout. Only the activity, model
     * class, layout and query are passed on to FirebaseListAdapter.
     */
    public AutocompleteVesselAdapter(Activity activity, Class<Vessel> modelClass, int modelLayout,
                                     Query ref, User user) {
        super(activity, modelClass, modelLayout, ref);
        mActivity = activity;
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

    /**
     * Delegates to FirebaseListAdapter, which stops listening to the query. Call it when the list
     * goes away, as BerthVesselsFragment does for its adapter in onPause.
     */
    @Override
    public void cleanup() {
        super.cleanup();
    }
}
