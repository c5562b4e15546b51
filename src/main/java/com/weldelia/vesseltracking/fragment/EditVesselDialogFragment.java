/*
 * Edits a vessel's category, name, prevision and status in a dialog whose fields are pre-filled
 * from the fragment arguments. Tapping the status field opens a date picker, and onDateSet writes
 * the picked day back into that field. On confirm, doListEdit collects every Firebase path to
 * change into one map: the vessel's node under its new category, a history entry, each favourite
 * user's copy, the "all" branch, and the removal of the old category node. It then writes them all
 * with a single updateChildren call.
 */
package com.weldelia.vesseltracking.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.model.User;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Firebase;
import com.firebase.client.ServerValue;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The fragment itself is the date picker's listener, so the picked date comes back through
 * onDateSet.
 */
public class EditVesselDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private final String LOG_TAG = EditVesselDialogFragment.class.getSimpleName();
    /**
     * These are the users whose copies under /usersVessel are rewritten along with the vessel. The
     * map can be null, and then no per-user paths are written.
     */
    HashMap<String, User> mFavoriteUsers;
    String vesselId;
    /**
     * This holds the category at the moment the dialog opened. doListEdit compares it with the
     * chosen one to decide whether to delete the old category node.
     */
    String categorie;
    EditText mEditTextCategorie;
    EditText mEditTextName;
    EditText mEditTextPrevision;
    EditText mEditTextStatus;
    String name;
    String prevision;
    String status;
    BetterSpinner mSpinerVesselCategorie;

    /**
     * Only the id and the four text fields of the vessel are copied into the arguments, not the
     * Vessel object itself.
     */
    public static EditVesselDialogFragment newInstance(Vessel vessel, String vesselId,
                                                       HashMap<String, User> favoriteUsers) {
        EditVesselDialogFragment editVesselDialogFragment = new EditVesselDialogFragment();
        Bundle bundle = newInstanceHelper(vesselId,
                vessel.getVesselCategorie(),
                vessel.getVesselName(),
                vessel.getVesselPrevision(),
                vessel.getVesselStatus(),
                favoriteUsers);
        editVesselDialogFragment.setArguments(bundle);
        return editVesselDialogFragment;
    }

    protected static Bundle newInstanceHelper(String vesselId,
                                              String vesselCategorie,
                                              String vesselName,
                                              String vesselPrevision,
                                              String vesselStatus,
                                              HashMap<String, User> favoriteUsers) {
        Bundle bundle = new Bundle();
        // The HashMap is stored as a Serializable and cast back without a type check in onCreate.
        bundle.putSerializable(Constants.KEY_FAVORITE_USERS, favoriteUsers);
        bundle.putString(Constants.KEY_VESSEL_ID, vesselId);
        bundle.putString(Constants.KEY_VESSEL_CATEGORIE, vesselCategorie);
        bundle.putString(Constants.KEY_VESSEL_NAME, vesselName);
        bundle.putString(Constants.KEY_VESSEL_PREVISION, vesselPrevision);
        bundle.putString(Constants.KEY_VESSEL_STATUS, vesselStatus);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
        mFavoriteUsers = (HashMap<String, User>) getArguments().getSerializable(Constants.KEY_FAVORITE_USERS);
        vesselId = getArguments().getString(Constants.KEY_VESSEL_ID);
        categorie = getArguments().getString(Constants.KEY_VESSEL_CATEGORIE);
        name = getArguments().getString(Constants.KEY_VESSEL_NAME);
        prevision = getArguments().getString(Constants.KEY_VESSEL_PREVISION);
        status = getArguments().getString(Constants.KEY_VESSEL_STATUS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateDialog");
        Dialog dialog = createDialogHelper();
        Log.d(LOG_TAG, "categorie: " + categorie);
        Log.d(LOG_TAG, "name: " + name);
        Log.d(LOG_TAG, "prevision: " + prevision);
        Log.d(LOG_TAG, "status: " + status);
        // This must run after createDialogHelper, because the spinner and text fields are only
        // assigned there.
        helpSetDefaultValueEditText(categorie, name, prevision, status);
        return dialog;
    }

    private void helpSetDefaultValueEditText(String defaultCategorie, String defaultName, String defaultPrevision, String defaultStatus) {
        // The category is shown in upper case and lower-cased again in doListEdit, so "fini"
        // appears as "FINI" and is read back as "fini". A null category throws here.
        mSpinerVesselCategorie.setText(defaultCategorie.toUpperCase());
        mEditTextName.setText(defaultName);
        mEditTextPrevision.setText(defaultPrevision);
        mEditTextStatus.setText(defaultStatus);
    }

    private Dialog createDialogHelper() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomTheme_Dialog);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_vessel, null);

        mSpinerVesselCategorie = rootView.findViewById(R.id.spiner_vessel_categorie);
        mEditTextName = rootView.findViewById(R.id.edit_text_edit_vessel_name);
        mEditTextPrevision = rootView.findViewById(R.id.edit_text_edit_vessel_prevision);
        mEditTextStatus = rootView.findViewById(R.id.edit_text_edit_vessel_status);

        // The spinner's choices come from the categories string-array resource, and doListEdit
        // reads the spinner's text rather than a selected index.
        String[] categoriesList = getActivity().getResources().getStringArray(R.array.categories);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, categoriesList);
        mSpinerVesselCategorie.setAdapter(adapter);

        // Tapping the status field opens a date picker seeded with today's date instead of letting
        // the user type.
        mEditTextStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        EditVesselDialogFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        builder.setView(rootView)
               .setPositiveButton(R.string.positive_button_edit_vessel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The edit is sent first and the dialog is cancelled afterwards. When the
                        // category is empty, doListEdit returns early with a toast, and the dialog
                        // still closes.
                        doListEdit();
                        getDialog().cancel();
                    }
                })
                .setNegativeButton(R.string.negative_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditVesselDialogFragment.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1, and nothing is zero-padded. For example,
        // dayOfMonth 5 and monthOfYear 2 give "5/3/" followed by the year.
        String date = dayOfMonth + "/" + (monthOfYear +1) + "/" + year;
        Log.d(LOG_TAG, date);
        mEditTextStatus.setText(date);
    }

    private void doListEdit() {
        // The category is lower-cased because it becomes a path segment. The name is upper-cased,
        // which matches the upper-cased prefix that SearchVesselDialogFragment queries.
        String categorieInput = mSpinerVesselCategorie.getText().toString().toLowerCase();
        String nameInput = mEditTextName.getText().toString().toUpperCase();
        String statusInput = mEditTextStatus.getText().toString();
        String previsionInput = mEditTextPrevision.getText().toString();

        // An empty prevision is replaced by fixed text, while an empty status is kept and written
        // as an empty string.
        if (previsionInput.equals("")) {
            previsionInput = "Pas disponible";
        }

        // The category is required because it forms a path segment; an empty one would yield paths
        // such as "/vessels//" followed by the id.
        if (categorieInput.equals("")) {
            Toast.makeText(getActivity(), "Veuillez entrer la catégorie", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(LOG_TAG, "categorieInput: " + categorieInput);
        Log.d(LOG_TAG, "nameInput: " + nameInput);
        Log.d(LOG_TAG, "statusInput: " + statusInput);
        Log.d(LOG_TAG, "previsionInput: " + previsionInput);

        Firebase firebaseRef = new Firebase(Constants.FIREBASE_URL);
        Log.d(LOG_TAG, "mFavoriteUser: " + mFavoriteUsers);
        /**
         * Collect every path to update in one HashMap so that all locations
         * are written together by a single updateChildren call.
         */
        HashMap<String, Object> updatedDataVesselToEditMap = new HashMap<>();
        /**
         * Create timestamp format.
         */
        HashMap<String, Object> timestampCreated = new HashMap<>();
        timestampCreated.put(Constants.FIREBASE_PROPERTY_TIMESTAMP, ServerValue.TIMESTAMP);

        // These keys are deep paths, so updateChildren sets only these four children and leaves
        // any other children of the vessel node as they are. For category "fini", the name path is
        // "/vessels/fini/<vesselId>/vesselName".
        updatedDataVesselToEditMap.put("/vessels/"  + categorieInput + "/" + vesselId + "/vesselCategorie", categorieInput);
        updatedDataVesselToEditMap.put("/vessels/"  + categorieInput + "/" + vesselId + "/vesselName", nameInput);
        updatedDataVesselToEditMap.put("/vessels/"  + categorieInput + "/" + vesselId + "/vesselStatus", statusInput);
        updatedDataVesselToEditMap.put("/vessels/"  + categorieInput + "/" + vesselId + "/vesselPrevision", previsionInput);
        // History holds one status per vessel per category. Choosing the same category again
        // overwrites that category's earlier entry.
        updatedDataVesselToEditMap.put("/vessels/"  + "historique" + "/" + vesselId + "/" + categorieInput, statusInput);
        if (mFavoriteUsers != null) {
            for (User user : mFavoriteUsers.values()) {
                // Each favourite user's copy is addressed by the value of user.getEmail() as it
                // stands.
                updatedDataVesselToEditMap.put("/usersVessel/" + user.getEmail() + "/" + vesselId + "/vesselCategorie", categorieInput);
                updatedDataVesselToEditMap.put("/usersVessel/" + user.getEmail() + "/" + vesselId + "/vesselName", nameInput);
                updatedDataVesselToEditMap.put("/usersVessel/" + user.getEmail() + "/" + vesselId + "/vesselStatus", statusInput);
                updatedDataVesselToEditMap.put("/usersVessel/" + user.getEmail() + "/" + vesselId + "/vesselPrevision", previsionInput);
            }
        }

        /** Si le navire n'est ni finis, ni annule on l'aject dans all */
        if (!categorieInput.equals("fini")) {
            if (!categorieInput.equals("annule")) {
                updatedDataVesselToEditMap.put("/vessels/all/" + vesselId + "/vesselCategorie", categorieInput);
                updatedDataVesselToEditMap.put("/vessels/all/" + vesselId + "/vesselName", nameInput);
                updatedDataVesselToEditMap.put("/vessels/all/" + vesselId + "/vesselStatus", statusInput);
                updatedDataVesselToEditMap.put("/vessels/all/" + vesselId + "/vesselPrevision", previsionInput);
            } else {
                // Remove vessel in branche all
                updatedDataVesselToEditMap.put("/vessels/all/" + vesselId, null);
            }
        } else {
            // Remove vessel in branche all
            updatedDataVesselToEditMap.put("/vessels/all/" + vesselId, null);
        }

        /** On vide l'ancienne catégorie un fois les changements effectuer */
        if (!categorieInput.equals(categorie)) {
            // Nothing is removed when the category is unchanged, because the old and new nodes are
            // then the same path.
            updatedDataVesselToEditMap.put("/vessels/" + categorie + "/" + vesselId, null);
        }

        // Firebase applies a multi-path update atomically, so every location changes or none does.
        // No completion listener is attached, so the outcome is not seen here.
        firebaseRef.updateChildren(updatedDataVesselToEditMap);
    }

}
