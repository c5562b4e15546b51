/*
 * Asks for a vessel name in a dialog and looks for vessels in the "all" branch whose name starts
 * with that text. Either the keyboard's search action or the positive button runs searchVessel.
 * searchVessel sends a one-time Firebase query and, in its callback, either opens
 * SearchResultActivity with the search term or shows a not-found toast. Both the activity context
 * and the term are kept in fields because the callback runs after the dialog may have closed.
 */
package com.weldelia.vesseltracking.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.SearchResultActivity;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;

public class SearchVesselDialogFragment extends DialogFragment {

    private static final String LOG_TAG = SearchVesselDialogFragment.class.getSimpleName();
    EditText mEditTextVesselName;
    /**
     * The activity is held from onCreate so that the async query callback can still start an
     * activity or show a toast.
     */
    Context ctx;
    /**
     * This is a field, not a local, because the async callback reads it to build the intent or the
     * toast.
     */
    private String vesselToSearch;

    public static SearchVesselDialogFragment newInstance() {
        return new SearchVesselDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /** Needed to display keyboard */
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomTheme_Dialog);

        /** Get the layout inflater */
        LayoutInflater inflater = getActivity().getLayoutInflater();

        /** Inflate and set the layout for the dialog */
        /** Pass null as the parent view because its going in the dialog layout */
        View rootView = inflater.inflate(R.layout.dialog_search_vessel, null);

        mEditTextVesselName = rootView.findViewById(R.id.edit_text_search_vessel);

        mEditTextVesselName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, final KeyEvent event) {
                // Either the IME search action or any key-down event delivered with the action
                // starts a search. The listener returns true, so every editor action is consumed.
                // A keyboard search leaves the dialog open, whereas the positive button closes it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    searchVessel();
                }
                return true;
            }
        });

        builder.setView(rootView)
                .setPositiveButton(R.string.positive_button_search_vessel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        searchVessel();
                    }
                });

        return builder.create();
    }

    public void searchVessel() {
        // The input is upper-cased to match vessel names, which the edit dialog stores in upper
        // case. Blank input skips the search silently.
        vesselToSearch = mEditTextVesselName.getText().toString().toUpperCase();
        if (!vesselToSearch.equals("")) {
            // The range runs from the term to the term followed by "~", a character that sorts
            // after ASCII letters and digits. The range therefore holds names that start with the
            // term; for example, "ABC" matches "ABC" and "ABCD" but not "ABD".
            Query searchQuery = new Firebase(Constants.FIREBASE_URL_ALL)
                    .orderByChild(Constants.FIREBASE_PROPERTY_VESSEL_NAME).startAt(vesselToSearch).endAt(vesselToSearch + "~");
            Log.d(LOG_TAG, "searchQuery: " + searchQuery);
            // A single-value listener reads the result once and then detaches.
            searchQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A null value means that no child falls inside the name range.
                    if (dataSnapshot.getValue() != null) {
                        Log.d(LOG_TAG, "Navire trouvé");
                        Intent intent = new Intent(ctx, SearchResultActivity.class);
                        // Only the search term is passed to the activity; the matching snapshot is
                        // not.
                        intent.putExtra(Constants.KEY_VALUE_TO_SEARCH, vesselToSearch);
                        ctx.startActivity(intent);
                    } else {
                        Log.d(LOG_TAG, "Navire non trouvé");
                        // The string resource is used as a format pattern, with the search term as
                        // its one argument.
                        Toast.makeText(ctx,
                                String.format(ctx.getString(R.string.toast_search_vessel_not_found),
                                        vesselToSearch), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
        }
    }
}
