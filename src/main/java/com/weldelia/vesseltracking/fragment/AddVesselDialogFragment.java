package com.weldelia.vesseltracking.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Utils;
import com.weldelia.vesseltracking.utils.Constants;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ServerValue;
import com.firebase.client.ValueEventListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to create and add new vessels to the Firebase
 */
public class AddVesselDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    EditText mEditTextVesselName;
    EditText mEditTextVesselPrevision;
    EditText mEditTextVesselStatus;

    BetterSpinner mSpinerVesselCategorie;

    private String LOG_TAG = AddVesselDialogFragment.class.getSimpleName();
    /**
     * Counts the vessels in vessels/all whose name equals the new one. It is a field rather than a
     * local because the anonymous listener must change it.
     */
    private int cpt = 0;

    /**
     * Public static constructor that creates fragment instance
     */
    public static AddVesselDialogFragment newInstance() {
        return new AddVesselDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateDialog, so getDialog() already returns the built dialog and the
        // keyboard opens with it.
        super.onActivityCreated(savedInstanceState);

        /** Set the input mode */
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Open a dialog with XML file as a content
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomTheme_Dialog);
        // A null parent is used because the AlertDialog supplies the container for this view.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_vessel, null);

        /**
         * Assigns each XML file (EditText) choice to a variable
         */
        mEditTextVesselName = rootView.findViewById(R.id.edit_text_vessel_name);
        mEditTextVesselStatus = rootView.findViewById(R.id.edit_text_vessel_status);
        mEditTextVesselPrevision = rootView.findViewById(R.id.edit_text_vessel_prevision);
        mSpinerVesselCategorie = rootView.findViewById(R.id.spiner_vessel_categorie);

        /**
         * Assigns categorie (spinner) choice to a variable through adapters
         */
        String[] categoriesList = getActivity().getResources().getStringArray(R.array.categories);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, categoriesList);

        mSpinerVesselCategorie.setAdapter(adapter);
        // Default shown before the user picks. addVessel lower-cases it to "attendu", one of the
        // three categories it accepts.
        mSpinerVesselCategorie.setText("ATTENDU");

        /**
         * Add OnEditorActionListener to vessel Prevision
         * Check if the input message keyboard is "Done" and call {@link #addVessel} method
         */
        mEditTextVesselPrevision.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Done action or any key-down event triggers addVessel; other actions
                // may come without an event. The method always returns true, so the editor action
                // is consumed.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    addVessel();
                }
                return true;
            }
        });

        /**
         * Add setOnClickListener to a view to start DatePickerDialog
         */
        mEditTextVesselStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date; the chosen date replaces the status field text
                // in onDateSet.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        AddVesselDialogFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        // The create button calls the same addVessel as the Done key.
        builder.setView(rootView)
                /**
                 * Add listener to positive (create) button
                 */
                .setPositiveButton(R.string.positive_button_create, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        addVessel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, as in Calendar, hence the +1. For example, 5 March 2016
        // arrives as (2016, 2, 5) and becomes "5/3/2016", without zero padding.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        Log.d(LOG_TAG, date);
        mEditTextVesselStatus.setText(date);
    }

    /**
     * Creates a single vessel in the Firebase
     */
    public void addVessel() {

        /** Assigns the value of each field to a variable to be used in the creation of a new vessel */
        final String vesselCategorie = mSpinerVesselCategorie.getText().toString().toLowerCase();
        // Names are upper-cased before saving and before the exact-match count below, so "Atlas"
        // and "atlas" both become "ATLAS".
        final String vesselName = mEditTextVesselName.getText().toString().toUpperCase();
        final String vesselStatus = mEditTextVesselStatus.getText().toString();
        String vesselPrevision = mEditTextVesselPrevision.getText().toString();
        // An empty prevision is replaced by a placeholder, so this field never fails the emptiness
        // check below; only category, name and status can.
        if (vesselPrevision.equals("")) {
            vesselPrevision = "Pas disponible";
        }

        Log.d(LOG_TAG, "Categorie value: " + vesselCategorie);

        /** Checks that none of the fields is empty */
        if (!vesselCategorie.equals("") && !vesselName.equals("") && !vesselStatus.equals("") && !vesselPrevision.equals("")) {
            Firebase vesselRef;

            /** Determines the destination folder based on the selected category */
            switch (vesselCategorie) {
                case "quai": {
                    vesselRef = new Firebase(Constants.FIREBASE_URL_BERTH);
                    break;
                }
                case "rade": {
                    vesselRef = new Firebase(Constants.FIREBASE_URL_ANCHORAGE);
                    break;
                }
                case "attendu": {
                    vesselRef = new Firebase(Constants.FIREBASE_URL_EXPECTED);
                    break;
                }
                default: {
                    Toast.makeText(getActivity(), "Catégorie inconnue", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Root reference. The update below writes every path collected in updateVesselData in
            // one call relative to it.
            Firebase firebaseRef = new Firebase(Constants.FIREBASE_URL);

            /**
             * Generates an auto push id inside the vesselRef Firebase Location
             * to be used as the key of the new vessel
             */
            String vesselId = vesselRef.push().getKey();

            /**
             * Creates a HashMap of values to return them to the update function
             */
            HashMap<String, Object> updateVesselData = new HashMap<String, Object>();

            /**
             * Creates a HashMap reference to ServerValue.TIMESTAMP,
             * which sets the creation date based on the server's time
             */
            HashMap<String, Object> timestampCreated = new HashMap<String, Object>();
            // ServerValue.TIMESTAMP is replaced by the server with its own time in milliseconds on
            // write, so the device clock does not affect the stored creation time.
            timestampCreated.put(Constants.FIREBASE_PROPERTY_TIMESTAMP, ServerValue.TIMESTAMP);

            /**
             * Creates a Vessel model class object
             */
            Vessel newVessel = new Vessel(vesselCategorie, vesselName, vesselStatus, vesselPrevision, timestampCreated);

            /**
             * Converts the Vessel model class in a HashMap that can be saved to the Firebase
             */
            HashMap<String, Object> vesselMap = (HashMap) new ObjectMapper().convertValue(newVessel, Map.class);

            Log.d(LOG_TAG, "vesselMap: " + vesselMap.toString());

            /**
             * Utility function used to fill updateVesselData with the new vessel's values
             */
            Utils.updateMapForAllWithValue(null, vesselId, vesselCategorie, vesselStatus, updateVesselData, "", vesselMap);

            // The name count reads vessels/all asynchronously. The write below is issued without
            // waiting for it, so cpt does not affect what is saved.
            Firebase allVesselsRef = new Firebase(Constants.FIREBASE_URL_ALL);

            /** Counts the existing vessels that have the same name */
            allVesselsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each child is mapped to Vessel so its name can be compared exactly with the
                    // upper-cased new name.
                    for (DataSnapshot currentVessel : dataSnapshot.getChildren()) {
                        Log.d(LOG_TAG, "Current Vessel name: " + currentVessel.getValue(Vessel.class).getVesselName());
                        Log.d(LOG_TAG, "Vessel name: " + vesselName);
                        if (currentVessel.getValue(Vessel.class).getVesselName().equals(vesselName)) {
                            cpt++;
                            Log.d(LOG_TAG, "Compteur in if:  " + cpt);
                        }
                    }

                    Log.d(LOG_TAG, "Compteur total:  " + cpt);
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });

            /**
             * Writes all the collected values to Firebase
             */
                firebaseRef.updateChildren(updateVesselData, new Firebase.CompletionListener() {
                    @Override
                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                        // firebaseError is null on success, so a successful write logs "null".
                        Log.d(LOG_TAG, "Firebase Error " + firebaseError);
                    }
                });

            /** Close the fragment */
            getDialog().cancel();
        }
        /** If not valid variables, prevent adding a new vessel */
        else {
            // Only the toast reports the problem; no field is cleared.
            Toast.makeText(getActivity(), "Non enregistré car champ vide", Toast.LENGTH_SHORT).show();
        }
    }
}
