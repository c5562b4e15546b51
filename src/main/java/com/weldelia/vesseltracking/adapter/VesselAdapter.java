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
public class VesselAdapter extends FirebaseListAdapter<Vessel> {

    /**
     * Public constructor that initializes private instances variables when adapter is created
     */
    public VesselAdapter(Activity activity, Class modelClass, int modelLayout,
                         Query ref) {
        super(activity, modelClass, modelLayout, ref);
    }

    /**
     * Protected method that populates the view of a single vessel with its name, status and prevision
     */
    @Override
    protected void populateView(View v, Vessel vessel, int position) {
        /**
         * Get vessels properties
         */
        TextView textViewVesselName = v.findViewById(R.id.text_view_vessel_name);
        TextView textViewVesselStatus = v.findViewById(R.id.text_view_status_value);
        TextView textViewVesselPrevision = v.findViewById(R.id.text_view_prevision_value);

        /**
         * Set vessel's values on his views
         */
        String vesselStatus;

        // Each known lower-case category prefixes the status with its label. Unlike
        // FavoriteVesselAdapter, "attendu" has its own case, and an unknown category shows the raw
        // status with no prefix. Example: category "quai" with status "12/3/2016" gives the
        // berthed label, a space, then "12/3/2016".
        switch (vessel.getVesselCategorie()) {
            case "attendu": {
                vesselStatus = mActivity.getResources().getString(R.string.text_expected_vessel) + " " + vessel.getVesselStatus();
                break;
            }
            case "rade": {
                vesselStatus = mActivity.getResources().getString(R.string.text_anchorage_vessel) + " " + vessel.getVesselStatus();
                break;
            }
            case "quai": {
                vesselStatus = mActivity.getResources().getString(R.string.text_berthed_vessel) + " " + vessel.getVesselStatus();
                break;
            }
            case "fini": {
                vesselStatus = mActivity.getResources().getString(R.string.text_finish_vessel) + " " + vessel.getVesselStatus();
                break;
            }
            default: {
                vesselStatus = vessel.getVesselStatus();
            }
        }

        // The name keeps its layout color here; only FavoriteVesselAdapter colors it by category.
        textViewVesselName.setText(vessel.getVesselName());
        textViewVesselStatus.setText(vesselStatus);
        textViewVesselPrevision.setText(vessel.getVesselPrevision());
    }
}
