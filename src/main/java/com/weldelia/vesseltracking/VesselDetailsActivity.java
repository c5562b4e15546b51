/*
 * Shows the details of one vessel, chosen by the vessel id passed in the launching Intent, and
 * keeps the screen in sync with Firebase while the activity lives. onCreate first binds the views,
 * then reads the id, builds Firebase references under that id and attaches value listeners whose
 * callbacks fill the name, status, forecast, image, history lines and favorite button. The
 * favorite button works three ways: it sends logged-out users to the login screen, tells users who
 * already have the vessel as a favorite where to remove it, and otherwise writes the favorite
 * through a multi-path update. An edit dialog is offered only to users for whom the admin check
 * passes, and it receives the vessel, its id and the map of users who have it as a favorite.
 * onDestroy detaches the persistent listeners that were attached.
 */
package com.weldelia.vesseltracking;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.vesseltracking.fragment.EditVesselDialogFragment;
import com.weldelia.vesseltracking.login.LoginActivity;
import com.weldelia.vesseltracking.model.User;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Utils;
import com.weldelia.vesseltracking.widget.SquareImageView;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

/**
 * Activity fields are filled in two phases: view fields by initializeScreen, data fields later by
 * Firebase callbacks, so data fields may still be null when a click or menu action runs.
 */
public class VesselDetailsActivity extends BaseActivity {
    private final String LOG_TAG = VesselDetailsActivity.class.getSimpleName();
    private TextView textViewVesselName;
    private TextView textViewVesselStatus;
    private TextView textViewVesselPrevision;
    private TextView textViewHistoryRade;
    private TextView textViewHistoryQuai;
    private TextView textViewHistoryFini;
    private SquareImageView ivVesselDetailImage;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * Paired with the listener fields below so onDestroy can remove exactly the listener instance
     * each addValueEventListener call returned.
     */
    private Firebase mHistoryRef;
    private Firebase mHistoryFiniRef;
    private Firebase mHistoryQuaiRef;
    private Firebase mHistoryRadeRef;
    private ValueEventListener mHistoryRefListener;
    private ValueEventListener mHistoryFiniRefListener;
    private ValueEventListener mHistoryQuaiRefListener;
    private ValueEventListener mHistoryRadeRefListener;

    private Firebase mFirebaseRef;
    private Firebase mCurrentUserRef;
    private Firebase mCurrentVesselRef;
    private Firebase mUsersRefFav;
    private Firebase mFavoriteRef;
    private ImageButton ibFavorite;
    private ValueEventListener mUsersRefFavListener;
    private ValueEventListener mCurrentVesselRefListener;
    private ValueEventListener mFavoriteRefListener;

    /**
     * mVessel, mFavoriteUsers and mCurrentUser hold the latest values delivered by their listeners
     * and stay null until the first callback arrives.
     */
    private String mVesselId;
    private Vessel mVessel;
    private HashMap<String, User> mFavoriteUsers;
    private User mCurrentUser;
    private Toolbar mToolbar;
    /**
     * Decides whether the edit menu item is visible and is evaluated once in onCreate, before the
     * options menu is built.
     */
    private boolean mCurrentIsAdmin = false;
    private CardView cvHistoriqueTitle;
    private CardView cvHistoriqueInformations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vessel_details);

        /**
         * Create the transitions of Activity
         */
        initActivityTransitions();

        /**
         * Link layout elements from XML and setup the central android_toolbar
         */
        initializeScreen();


        /**
         * Get vesselId from Extras
         */

        mVesselId = getIntent().getStringExtra(Constants.KEY_VESSEL_ID);

        /***If is Admin***/
        if(mEncodedEmail != null){
            // mEncodedEmail comes from BaseActivity; when it is null the user is treated as logged
            // out and stays non-admin.
            mCurrentIsAdmin = Utils.checkIfUserIsAdmin(mEncodedEmail);
        }

        Log.d(LOG_TAG, "Vessel ID: " + mVesselId);

        /**
         * Return if vesselId is null
         */
        if (mVesselId == null) {
            // Without an id no Firebase path can be built, so the activity closes before any
            // reference or listener exists; onDestroy relies on mFavoriteRef staying null in this
            // case.
            finish();
            return;
        }

        // Root reference used only for updateChildren, whose map keys are full paths, so one call
        // can write several locations at once.
        mFirebaseRef = new Firebase(Constants.FIREBASE_URL);
        mCurrentVesselRef = new Firebase(Constants.FIREBASE_URL_ALL)
                .child(mVesselId);
        Log.d(LOG_TAG, "Current Vessel Ref: " + mCurrentVesselRef);


        /**
         * Create Firebase references
         */
        if (mEncodedEmail != null) {
            /**
             * Link mCurrentUserRef with the location of the current logged {@link User} in Firebase
             */
            mCurrentUserRef = new Firebase(Constants.FIREBASE_URL_USERS)
                    .child(mEncodedEmail);

            /**
             * Get the value of mCurrentUserRef from Firebase and initialize mCurrentUser
             */
            mCurrentUserRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        // A single-value read fetches the user once rather than tracking later
                        // changes, so mCurrentUser reflects the user record at the time the screen
                        // opened.
                        mCurrentUser = dataSnapshot.getValue(User.class);
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
        }

        // Logged-in branch: watch the entry for this vessel under the user's own vessel list,
        // which decides the favorite icon and click behavior.
        if (mEncodedEmail != null) {
            Log.d(LOG_TAG, "enter in mencoded equal to null");
            mUsersRefFav = new Firebase(Constants.FIREBASE_URL_USERS_VESSEL)
                    .child(mEncodedEmail)
                    .child(mVesselId);
            Log.d(LOG_TAG, "Current usersVessel Ref: " + mUsersRefFav);
            // Runs on every change of that entry, so the icon and click handler are replaced each
            // time, e.g. right after the add-favorite update writes the entry, the button switches
            // to the filled icon.
            mUsersRefFavListener = mUsersRefFav.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Vessel favoriteVessel = dataSnapshot.getValue(Vessel.class);

                    // A non-null Vessel at the user's entry means the vessel is already a
                    // favorite; an absent entry deserializes to null.
                    if (favoriteVessel != null)

                    {
                        ibFavorite.setImageResource(R.drawable.icon_favorite);
                        ibFavorite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removal is not done here; the toast points the user to the "My
                                // vessels" menu instead.
                                Toast.makeText(VesselDetailsActivity.this, "Rendez-vous dans le menu \"Mes navires\" pour supprimer de vos favoris", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }else {
                        ibFavorite.setImageResource(R.drawable.icon_no_favorite);
                        ibFavorite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VesselTrackingApplication.getInstance().trackEvent("Favorite", "Vessel detail screen add to favorite", "Track add favorite button button");

                                // Builds the update map from mCurrentUser and mVessel as last
                                // delivered by their listeners, together with the vessel id.
                                HashMap<String, Object> updatedUserData = Utils.updateFavoriteForUser(mCurrentUser, mVessel, mVesselId);
                                Log.d(LOG_TAG, "UpdatedUserData: " + updatedUserData);
                                // Written through the root reference so the path keys built in the
                                // map resolve from the database root.
                                mFirebaseRef.updateChildren(updatedUserData);
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                }
            });
        }
        else {
            // Logged-out branch: no per-user data exists, so the button always shows the empty
            // icon and opens the login screen.
            ibFavorite.setImageResource(R.drawable.icon_no_favorite);
            ibFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*
                     * User is not logged in, so open the login screen before adding to favorites
                     */
                    Intent intent = new Intent(VesselDetailsActivity.this, LoginActivity.class);
                    // Passes a caller code to LoginActivity under KEY_ACTIVITY_CALL.
                    intent.putExtra(Constants.KEY_ACTIVITY_CALL, 2);
                    VesselDetailsActivity.this.startActivity(intent);

                }
            });
        }

        /**
         * Get vessel from Firebase and initialize the views from mVessel object
         */
        mCurrentVesselRefListener = mCurrentVesselRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This listener stays attached, so any change to the vessel node re-runs the whole
                // view update below.
                Vessel vessel = dataSnapshot.getValue(Vessel.class);
                String vesselStatus;

                /**
                 * if vessel is equal to null then finish {@link VesselDetailsActivity}
                 */
                if (vessel == null) {
                    // A missing node, for instance a vessel deleted while the screen is open,
                    // closes the screen instead of showing stale data.
                    finish();
                } else {
                    mVessel = vessel;

                    /**
                     * Determine vessel status to show on UI
                     */
                    switch (mVessel.getVesselCategorie()) {
                        // The category picks both a status prefix and an image; e.g. category
                        // "rade" with status S gives the anchorage string, a space, then S, plus
                        // the anchorage image. An unknown category shows the bare status and
                        // leaves the image unchanged.
                        case "attendu":
                            vesselStatus = getString(R.string.text_expected_vessel) + " " + vessel.getVesselStatus();
                            ivVesselDetailImage.setImageResource(R.drawable.navire_attendu);
                            break;
                        case "rade":
                            vesselStatus = getString(R.string.text_anchorage_vessel) + " " + vessel.getVesselStatus();
                            ivVesselDetailImage.setImageResource(R.drawable.navire_rade);
                            break;
                        case "quai":
                            vesselStatus = getString(R.string.text_berthed_vessel) + " " + vessel.getVesselStatus();
                            ivVesselDetailImage.setImageResource(R.drawable.navire_quai2);
                            break;
                        default:
                            vesselStatus = vessel.getVesselStatus();
                            break;
                    }


                    /**
                     * Hide the history cards for an expected vessel, show them for the others
                     */


                    if(mVessel.getVesselCategorie().equals("attendu")){
                        // An expected vessel has no anchorage or berth history yet, so both
                        // history cards are hidden; every other category shows them.
                        cvHistoriqueTitle.setVisibility(View.GONE);
                        cvHistoriqueInformations.setVisibility(View.GONE);
                    } else {
                        cvHistoriqueTitle.setVisibility(View.VISIBLE);
                        cvHistoriqueInformations.setVisibility(View.VISIBLE);
                    }


                    /**
                     * Set layout elements according to vessel values
                     */
                    collapsingToolbarLayout.setTitle(mVessel.getVesselName());
                    // The expanded title is made transparent so the name only appears in the
                    // collapsed toolbar, while the body shows it through textViewVesselName.
                    collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(VesselDetailsActivity.this, android.R.color.transparent));
                    textViewVesselName.setText(mVessel.getVesselName());
                    textViewVesselStatus.setText(vesselStatus);
                    textViewVesselPrevision.setText(mVessel.getVesselPrevision());
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });


        // Each history reference points at a fixed child under the vessel's history node, one
        // child per stage.
        mFavoriteRef = new Firebase(Constants.FIREBASE_URL_FAVORITE)
                .child(mVesselId);

        mHistoryRef = new Firebase(Constants.FIREBASE_URL_HISTORIQUE).child(mVesselId);
        mHistoryRadeRef = new Firebase(Constants.FIREBASE_URL_HISTORIQUE).child(mVesselId).child("rade");
        mHistoryQuaiRef = new Firebase(Constants.FIREBASE_URL_HISTORIQUE).child(mVesselId).child("quai");
        mHistoryFiniRef = new Firebase(Constants.FIREBASE_URL_HISTORIQUE).child(mVesselId).child("fini");
        /**
         * Collect the users who have this vessel as favorite
         */


        mFavoriteRefListener = mFavoriteRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh map is built on each change, so users who removed the favorite drop out
                // rather than lingering from an earlier snapshot.
                mFavoriteUsers = new HashMap<String, User>();

                // Keys are the child keys under the vessel's favorite node and values the User
                // objects stored there; the map is handed to the edit dialog.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    mFavoriteUsers.put(ds.getKey(), ds.getValue(User.class));
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


        mHistoryRadeRefListener = mHistoryRadeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each history child holds a single string; when it is absent the line is hidden,
                // so a vessel with an anchorage entry but no berth entry shows only the anchorage
                // line.
                if (dataSnapshot != null) {
                    String vesselHistoryRade = dataSnapshot.getValue(String.class);
                    if(vesselHistoryRade != null) {
                        textViewHistoryRade.setVisibility(View.VISIBLE);
                        // The line reuses the same category prefix as the status text, e.g. the
                        // anchorage string followed by a space and the stored value.
                        textViewHistoryRade.setText(getString(R.string.text_anchorage_vessel) + " " + vesselHistoryRade);
                    }else{
                        textViewHistoryRade.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // Same pattern as the anchorage listener, applied to the berth child with the
        // berthed-vessel prefix.
        mHistoryQuaiRefListener = mHistoryQuaiRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    String vesselHistoryQuai = dataSnapshot.getValue(String.class);
                    if(vesselHistoryQuai != null) {
                        textViewHistoryQuai.setVisibility(View.VISIBLE);
                        textViewHistoryQuai.setText(getString(R.string.text_berthed_vessel) + " " + vesselHistoryQuai);
                    }else{
                        textViewHistoryQuai.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vessel_details, menu);
        MenuItem editVessel = menu.findItem(R.id.action_edit_vessel);
        // Non-admins, including logged-out users, still have the item inflated but hidden, so it
        // can never be selected.
        editVessel.setVisible(this.mCurrentIsAdmin);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean returnValue = true;
        int id = item.getItemId();
        // The edit item is consumed here and returns true; every other id, including Home/Up, goes
        // to the superclass.
        switch (id) {
            case R.id.action_edit_vessel: {
                showEditVesselDialog();
                break;
            }
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mFavoriteRef is assigned only after mCurrentVesselRef and both history references, so a
        // non-null mFavoriteRef means all four listeners were attached and can be removed.
        if (mFavoriteRef != null) {
            // This detaches the listeners so they stop updating mFavoriteUsers and the views once
            // the activity is gone.
            mFavoriteRef.removeEventListener(mFavoriteRefListener);
            mCurrentVesselRef.removeEventListener(mCurrentVesselRefListener);
            mHistoryRadeRef.removeEventListener(mHistoryRadeRefListener);
            mHistoryQuaiRef.removeEventListener(mHistoryQuaiRefListener);
        }
        // This reference exists only for logged-in users, hence its separate check.
        if (mUsersRefFav != null) {
            mUsersRefFav.removeEventListener(mUsersRefFavListener);
        }
    }

    public void showEditVesselDialog() {
        // Passes the values current at click time; if a listener has not fired yet, the dialog
        // receives null for that argument.
        DialogFragment dialog = EditVesselDialogFragment.newInstance(mVessel, mVesselId, mFavoriteUsers);
        dialog.show(getFragmentManager(), "EditVesselDialog");
    }

    /**
     * Create the transitions of Activity
     */
    private void initActivityTransitions() {
        // Slide and window enter/return transitions were added in Android 5.0 (Lollipop, API 21),
        // so older devices open the screen without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide transition = new Slide();
            // Excluding the status bar background keeps it fixed instead of sliding with the
            // content.
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setReturnTransition(transition);
        }
    }

    /**
     * Link layout elements from XML and setup the central android_toolbar
     */
    public void initializeScreen() {
        // Must run before any listener is attached in onCreate, since every callback writes to
        // these views.
        textViewVesselName = findViewById(R.id.text_view_vessel_name);
        textViewVesselStatus = findViewById(R.id.text_view_value_status);
        textViewVesselPrevision = findViewById(R.id.text_view_value_prevision);
        textViewHistoryRade = findViewById(R.id.text_view_value_rade);
        textViewHistoryQuai = findViewById(R.id.text_view_value_quai);
        textViewHistoryFini = findViewById(R.id.text_view_value_fini);
        ibFavorite = findViewById(R.id.ib_favorite);
        ivVesselDetailImage = findViewById(R.id.iv_vessel_image);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        cvHistoriqueTitle = findViewById(R.id.card_view_title_historique);
        cvHistoriqueInformations = findViewById(R.id.card_view_informations_historique);
        /**
         * android_toolbar
         */
        mToolbar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar so the options menu is inflated into it and the Up
        // arrow can be enabled.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

}
