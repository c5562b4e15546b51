/*
 * Binds each favorite vessel from a Firebase query to one list row and lets the user remove it
 * from the favorites. For each item, populateView picks a name colour and a status prefix from the
 * vessel's category, fills the name, status and prevision views, and wires the remove button. The
 * button opens a confirmation dialog, and only its positive button calls Utils.removeFromFavorite
 * with the item's key and the encoded email given to the constructor. The activity stored by the
 * constructor supplies the colours, strings and the dialog context.
 */
package com.weldelia.vesseltracking.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Utils;
import com.firebase.client.Query;
import com.firebase.ui.FirebaseListAdapter;

/**
 * This class is used to bind list items to views
 */
public class FavoriteVesselAdapter extends FirebaseListAdapter<Vessel> {

    /**
     * Tag for the debug lines that log each bound vessel's name and category.
     */
    private static final String LOG_TAG = FavoriteVesselAdapter.class.getSimpleName();

    /**
     * Names the user whose favorite list is edited; it is passed unchanged to
     * Utils.removeFromFavorite on every confirmed removal.
     */
    private String mEncodedEmail;

    /**
     * Public constructor that initializes private instances variables when adapter is created
     */
    public FavoriteVesselAdapter(Activity activity, Class modelClass, int modelLayout,
                                 Query ref, String encodedEmail) {
        super(activity, modelClass, modelLayout, ref);
        mActivity = activity;
        // The stored activity is used later for colours, string resources and as the dialog's
        // context, so it must be set before any row is populated.
        mEncodedEmail = encodedEmail;
    }

    /**
     * Protected method that populates the view of a single favorite vessel
     * and handles its removal from the favorite list
     */
    @Override
    protected void populateView(View v, final Vessel vessel, final int position) {
        final TextView textViewVesselName = v.findViewById(R.id.text_view_vessel_name);
        final TextView textViewVesselStatus = v.findViewById(R.id.text_view_status_value);
        TextView textViewVesselPrevision = v.findViewById(R.id.text_view_prevision_value);
        ImageButton ibRemoveAction = v.findViewById(R.id.ib_remove_favorite);

        /**
         * Set vessel's values on his views
         */
        int textColor;
        String vesselStatus;

        // The category string picks both the name colour and the status prefix; for example "quai"
        // with status "X" shows the berthed label, a space, then "X". Any value not matched,
        // including "attendu", falls to the default expected colour and label.
        switch (vessel.getVesselCategorie()) {
            case "rade": {
                textColor = ContextCompat.getColor(mActivity, R.color.vessel_anchorage_color);
                vesselStatus = mActivity.getResources().getString(R.string.text_anchorage_vessel) + " " + vessel.getVesselStatus();
                break;
            }
            case "quai": {
                textColor = ContextCompat.getColor(mActivity, R.color.vessel_berth_color);
                vesselStatus = mActivity.getResources().getString(R.string.text_berthed_vessel) + " " + vessel.getVesselStatus();
                break;
            }
            case "fini": {
                textColor = ContextCompat.getColor(mActivity, R.color.vessel_finish_color);
                vesselStatus = mActivity.getResources().getString(R.string.text_finish_vessel) + " " + vessel.getVesselStatus();
                break;
            }
            // A cancelled vessel shows only the cancel label, without its status, and shares the
            // finished colour.
            case "annule": {
                textColor = ContextCompat.getColor(mActivity, R.color.vessel_finish_color);
                vesselStatus = mActivity.getResources().getString(R.string.text_cancel_vessel);
                break;
            }
            default: {
                textColor = ContextCompat.getColor(mActivity, R.color.vessel_expected_color);
                vesselStatus = mActivity.getResources().getString(R.string.text_expected_vessel) + " " + vessel.getVesselStatus();
            }
        }

        // The category colour is applied to the name only, not to the status or prevision.
        textViewVesselName.setTextColor(textColor);
        textViewVesselName.setText(vessel.getVesselName());
        textViewVesselStatus.setText(vesselStatus);
        textViewVesselPrevision.setText(vessel.getVesselPrevision());

        Log.d(LOG_TAG, "Vessel Name: " + vessel.getVesselName());
        Log.d(LOG_TAG, "Vessel Categorie: " + vessel.getVesselCategorie());

        /**
         * Add listener to the delete_item ImageButton to display AlertDialog and
         * remove item from the favorite list
         */
        final String vesselToRemoveId = getRef(position).getKey();
        // The key is read from getRef(position) when the row is bound and captured with the
        // vessel, so the dialog names and removes the entry this row showed at that time.
        ibRemoveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds and shows a new dialog whose message is the resource string
                // formatted with the vessel's name.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity, R.style.CustomTheme_Dialog)
                        .setTitle(mActivity.getString(R.string.remove_item_option))
                        .setMessage(String.format(mActivity.getResources().getString(R.string.dialog_message_are_you_sure_remove_favorite), vessel.getVesselName()))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            // Only this confirmation writes to Firebase; the dialog is dismissed
                            // after the removal call is made.
                            public void onClick(DialogInterface dialog, int which) {
                                /**
                                 * Remove single item from the favorite list
                                 */
                                Utils.removeFromFavorite(vesselToRemoveId, mEncodedEmail);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // Declining just closes the dialog and leaves the favorite list
                            // untouched.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }
}
