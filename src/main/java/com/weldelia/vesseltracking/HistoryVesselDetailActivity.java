/*
 * Shows one vessel's name and history, keyed by the VESSEL_ID extra; the screen closes when the
 * extra is missing. A one-time read of the vessel's record under the FINI node sets the collapsing
 * toolbar title and the name text, and the screen closes if no record exists. Three persistent
 * listeners watch the rade, quai and fini children of the vessel's entry under the HISTORIQUE
 * node. Each one shows its text view with a label and the stored string, or hides the view when no
 * value exists. onDestroy detaches those three listeners, and on Lollipop and later the window
 * uses a slide transition.
 */
package com.weldelia.vesseltracking;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weldelia.vesseltracking.model.User;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

public class HistoryVesselDetailActivity extends BaseActivity {

    private final String LOG_TAG = HistoryVesselDetailActivity.class.getSimpleName();
    private TextView textViewVesselName;
    private TextView textViewHistoryRade;
    private TextView textViewHistoryQuai;
    private TextView textViewHistoryFini;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private boolean mCurrentIsAdmin = false;
    private String mVesselId;
    private Firebase mFirebaseRef;
    private Firebase mHistoryRef;
    private Firebase mHistoryRadeRef;
    private Firebase mHistoryQuaiRef;
    private Firebase mHistoryFiniRef;

    /**
     * Kept so onDestroy can pass the exact listener objects back to removeEventListener.
     */
    private ValueEventListener mHistoryRefListener;
    private ValueEventListener mHistoryRadeRefListener;
    private ValueEventListener mHistoryQuaiRefListener;
    private ValueEventListener mHistoryFiniRefListener;

    private Firebase mCurrentUserRef;
    private Firebase mCurrentVesselRef;
    private Firebase mFavoriteRef;
    private Firebase mUsersRefFav;

    private ValueEventListener mCurrentVesselRefListener;
    private ValueEventListener mUsersRefFavListener;
    private ValueEventListener mFavoriteRefListener;

    /**
     * Set only from the one-time read in onCreate; it is not refreshed afterwards.
     */
    private Vessel mVessel;
    private HashMap<String, User> mFavoriteUsers;

    private Toolbar mToolbar;
    private User mCurrentUser;
    private ImageButton ibFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_vessel_detail);
        // Sets the slide transition as soon as the content view is in place.
        initActivityTransitions();

        // Runs before any listener is added, so the view fields exist when the callbacks fire.
        initializeScreen();
        mVesselId = getIntent().getStringExtra(Constants.KEY_VESSEL_ID);
        Log.d(LOG_TAG, "Vessel ID: " + mVesselId);


        // With no id, no references or listeners are created, and the null check in onDestroy
        // skips removal.
        if (mVesselId == null) {
            finish();
        } else {
            mFirebaseRef = new Firebase(Constants.FIREBASE_URL);

            mCurrentVesselRef = new Firebase(Constants.FIREBASE_URL_FINI).child(mVesselId);
            Log.d(LOG_TAG, "Current Vessel Ref: " + mCurrentVesselRef);

            // A single read: a renamed vessel will not update this screen while it stays open.
            mCurrentVesselRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Vessel currentVessel = dataSnapshot.getValue(Vessel.class);

                    if (currentVessel == null) {
                        finish();
                    } else {
                        mVessel = currentVessel;
                        collapsingToolbarLayout.setTitle(mVessel.getVesselName());
                        // A transparent expanded title keeps the toolbar title out of view until
                        // the bar collapses, leaving textViewVesselName to show the name
                        // meanwhile.
                        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
                        textViewVesselName.setText(mVessel.getVesselName());
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });

            // All three history paths are assigned together, so onDestroy can test any one of them
            // for all three.
            mHistoryRadeRef = new Firebase(Constants.FIREBASE_URL_HISTORIQUE).child(mVesselId).child("rade");
            mHistoryQuaiRef = new Firebase(Constants.FIREBASE_URL_HISTORIQUE).child(mVesselId).child("quai");
            mHistoryFiniRef = new Firebase(Constants.FIREBASE_URL_HISTORIQUE).child(mVesselId).child("fini");

            // addValueEventListener returns the listener it registered; storing it makes later
            // removal possible.
            mHistoryRadeRefListener = mHistoryRadeRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot != null) {
                        String vesselHistoryRade = dataSnapshot.getValue(String.class);
                        // A stored value shows as the label, a space and the value; a missing
                        // value hides the view, so it takes no space in the layout.
                        if (vesselHistoryRade != null) {
                            textViewHistoryRade.setVisibility(View.VISIBLE);
                            textViewHistoryRade.setText(getString(R.string.text_anchorage_vessel) + " " + vesselHistoryRade);
                        }
                        else{
                            textViewHistoryRade.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });

            // Same pattern as rade, for the quai child and its own label.
            mHistoryQuaiRefListener = mHistoryQuaiRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot != null) {
                        String vesselHistoryQuai = dataSnapshot.getValue(String.class);
                        if (vesselHistoryQuai != null) {
                            textViewHistoryQuai.setVisibility(View.VISIBLE);
                            textViewHistoryQuai.setText(getString(R.string.text_berthed_vessel) + " " + vesselHistoryQuai);
                        }
                        else{
                            textViewHistoryQuai.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });

            // Same pattern again, for the fini child of the vessel's history entry.
            mHistoryFiniRefListener = mHistoryFiniRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot != null) {
                        String vesselHistoryFini = dataSnapshot.getValue(String.class);
                        if (vesselHistoryFini != null) {
                            textViewHistoryFini.setVisibility(View.VISIBLE);
                            textViewHistoryFini.setText(getString(R.string.text_finish_vessel) + " " + vesselHistoryFini);
                        }
                        else{
                            textViewHistoryFini.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
        }
    }

    /**
     * Detaches the history listeners, which exist only when a VESSEL_ID was given.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking one reference covers all three, because they are only ever assigned together in
        // onCreate.
        if (mHistoryRadeRef != null) {
            mHistoryRadeRef.removeEventListener(mHistoryRadeRefListener);
            mHistoryQuaiRef.removeEventListener(mHistoryQuaiRefListener);
            mHistoryFiniRef.removeEventListener(mHistoryFiniRefListener);
        }
    }

    /**
     * Window slide transitions need API 21, so older devices open the screen without them.
     */
    private void initActivityTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide transition = new Slide();
            // Excluding the status bar background stops the bar from sliding with the content.
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setReturnTransition(transition);
        }
    }

    /**
     * The toolbar becomes the action bar, and its up arrow is shown only when an action bar is
     * present.
     */
    public void initializeScreen() {
        textViewVesselName = findViewById(R.id.text_view_vessel_name);

        textViewHistoryRade = findViewById(R.id.text_view_value_rade);
        textViewHistoryQuai = findViewById(R.id.text_view_value_quai);
        textViewHistoryFini = findViewById(R.id.text_view_value_fini);

        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }
}
