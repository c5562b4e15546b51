/*
 * Lets the user find a vessel by typing its name and mark it as a favorite. Each text change
 * cleans up the current adapter and builds a new one over a prefix range of the vessel list,
 * ordered by vessel name. A tap on a result reads the favorite entry stored under that vessel's
 * key and the user's encoded email. If that entry is absent, it writes the update map built by
 * Utils through the root reference and closes the screen. mCurrentUser is loaded once,
 * asynchronously, and is passed to every adapter and to the favorite update.
 */
package com.weldelia.vesseltracking;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.weldelia.vesseltracking.adapter.AutocompleteVesselAdapter;
import com.weldelia.vesseltracking.model.User;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Utils;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

public class AddToFavoriteActivity extends BaseActivity {

    private String LOG_TAG = AddToFavoriteActivity.class.getSimpleName();
    /**
     * Last query text, upper-cased; used as both bounds of the name range.
     */
    private String mInput;
    /**
     * Root reference; the favorite update map is applied here, so its keys are paths from the
     * root.
     */
    private Firebase mFirebaseRef;
    private User mCurrentUser;
    private Firebase mVesselsRef;
    private Firebase mCurrentUserRef;
    private ListView mListViewAutocomplete;
    private EditText mEditTextAddVesselName;

    private AutocompleteVesselAdapter mAutocompleteVesselAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_favorite);

        // mEncodedEmail comes from BaseActivity; it keys the user reference below and the favorite
        // entry written on click.
        Log.d(LOG_TAG, "mEncodedEmail = " + mEncodedEmail);

        mFirebaseRef = new Firebase(Constants.FIREBASE_URL);
        mVesselsRef = new Firebase(Constants.FIREBASE_URL_ALL);
        mCurrentUserRef = new Firebase(Constants.FIREBASE_URL_USERS).child(mEncodedEmail);

        initializeScreen();

        // One-time read: mCurrentUser stays unset until this callback arrives, and later changes
        // to the user record are not picked up.
        mCurrentUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mCurrentUser = dataSnapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // This adapter is never attached to the list view, so the list stays empty until the first
        // text change cleans it up and attaches a filtered one.
        mAutocompleteVesselAdapter = new AutocompleteVesselAdapter(this, Vessel.class,
                R.layout.single_autocomplete_item, mVesselsRef.orderByChild(Constants.FIREBASE_PROPERTY_VESSEL_NAME), mCurrentUser);

        mEditTextAddVesselName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(LOG_TAG, "AfterTextChanged");

                // Upper-casing means the range below only matches names stored in the same case;
                // typing "abc" queries from "ABC".
                mInput = mEditTextAddVesselName.getText().toString().toUpperCase();
                Log.d(LOG_TAG, "mInput: " + mInput);
                if(mAutocompleteVesselAdapter != null) {
                    // The previous adapter is cleaned up before it is replaced, so only the newest
                    // query stays attached as the user types.
                    mAutocompleteVesselAdapter.cleanup();
                    Log.d(LOG_TAG, "Adapter cleanup");
                }

                // Empty input clears the list rather than showing every vessel.
                if(mInput.equals(""))
                {
                    mListViewAutocomplete.setAdapter(null);
                    Log.d(LOG_TAG, "Adapter nullify");
                }
                else{
                    Log.d(LOG_TAG, "Adapter redefined");
                    // Prefix query: startAt(input) to endAt(input + "~") covers names that begin
                    // with the input, because '~' sorts after letters and digits; "AB" matches "AB
                    // 12" and "ABC" but not "AC".
                    mAutocompleteVesselAdapter = new AutocompleteVesselAdapter(AddToFavoriteActivity.this,
                            Vessel.class, R.layout.single_autocomplete_item, mVesselsRef.orderByChild(Constants.FIREBASE_PROPERTY_VESSEL_NAME).startAt(mInput).endAt(mInput+"~"), mCurrentUser);

                    mListViewAutocomplete.setAdapter(mAutocompleteVesselAdapter);

                    // The listener is registered again on every change. It reads the
                    // mAutocompleteVesselAdapter field at tap time, so it uses whichever adapter
                    // is current; no header views are added, so i indexes the adapter directly.
                    mListViewAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                            final Vessel vessel = mAutocompleteVesselAdapter.getItem(i);
                            if (vessel != null) {
                                // The vessel's key in the vessel list doubles as its id under the
                                // favorite node.
                                final String vesselId = mAutocompleteVesselAdapter.getRef(i).getKey();
                                Firebase mFavoriteRef = new Firebase(Constants.FIREBASE_URL_FAVORITE).child(vesselId);
                                // Checks the path favorite/<vesselId>/<encodedEmail> to see
                                // whether this user already has the vessel.
                                Firebase favoriteUserRef = mFavoriteRef.child(mEncodedEmail);

                                favoriteUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (AddToFavoriteActivity.this.isNotAlreadyAdded(dataSnapshot, vessel)) {

                                            // Utils builds the multi-path map, and updateChildren
                                            // on the root applies all of its paths in one request.
                                            HashMap<String, Object> updatedUserData = Utils.updateFavoriteForUser(mCurrentUser, vessel, vesselId);
                                            mFirebaseRef.updateChildren(updatedUserData);
                                            // Closes the screen right after issuing the write,
                                            // without waiting for it to complete.
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(FirebaseError firebaseError) {

                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter that is current at destroy time; adapters replaced earlier were
        // cleaned up in afterTextChanged.
        if(mAutocompleteVesselAdapter != null){
            mAutocompleteVesselAdapter.cleanup();
        }
    }

    public void initializeScreen() {
        mListViewAutocomplete = findViewById(R.id.list_view_vessels_autocomplete);
        mEditTextAddVesselName = findViewById(R.id.edit_text_add_vessel_to_favorite);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Reads the snapshot as a User; a non-null value means an entry already exists. In that case
     * it shows a toast naming the vessel and returns false. A missing entry returns true and
     * allows the add.
     */
    private boolean isNotAlreadyAdded(DataSnapshot dataSnapshot, Vessel vessel){
        Log.d(LOG_TAG, "DataSnapshot value: " + dataSnapshot.getValue(User.class));
        if(dataSnapshot.getValue(User.class) != null){
            String alreadyFavoriteMessage = String.format(getString(R.string.toast_is_already_your_favorite), vessel.getVesselName());
            Toast.makeText(this, alreadyFavoriteMessage, Toast.LENGTH_LONG).show();
            return false;
        }else {
            return true;
        }
    }
}
