/*
 * Lists the signed-in user's favourite vessels, read from that user's branch of the users-vessel
 * data and ordered by vessel name. The encoded email comes from the default shared preferences on
 * every resume, and a new FavoriteVesselAdapter is bound to the ListView at that time. onPause
 * calls cleanup on that adapter, so each adapter is paired with one visible period of the screen.
 * initializeScreen only looks up the views.
 */
package com.weldelia.vesseltracking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.VesselTrackingApplication;
import com.weldelia.vesseltracking.adapter.FavoriteVesselAdapter;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Firebase;

/**
 * Unlike the dialog fragments, this screen uses the support-library Fragment.
 */
public class MyVesselsFragment extends Fragment {

    private static final String LOG_TAG = MyVesselsFragment.class.getSimpleName();
    /**
     * The adapter is replaced on every onResume where an email is found, and onPause cleans up the
     * current one.
     */
    private FavoriteVesselAdapter mVesselAdapter;
    private FloatingActionButton fab;
    private CoordinatorLayout coordinatorLayout;
    private ListView mListView;
    private String mEncodedEmail;
    private boolean isInternetConnected;

    public static MyVesselsFragment newInstance() {
        return new MyVesselsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_vessels,
                container, false);
        initializeScreen(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is null when no email has been saved, and the list then stays empty. It is read
        // on every resume so that a sign-in made from the add button shows its favourites.
        mEncodedEmail = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(Constants.KEY_ENCODED_EMAIL, null);

        if (mEncodedEmail != null) {
            /**
             * Create the Firebase ref that is used to populate
             * the list view.
             */
            Firebase favoriteRef = new Firebase(Constants.FIREBASE_URL_USERS_VESSEL).child(mEncodedEmail);

            /**
             * Create an adapter to map the vessel attribute to the list element.
             */
            mVesselAdapter = new FavoriteVesselAdapter(getActivity(),
                    Vessel.class,
                    R.layout.single_favorite_vessel,
                    favoriteRef.orderByChild(Constants.FIREBASE_PROPERTY_VESSEL_NAME),
                    mEncodedEmail);

            // Setting a new adapter replaces the previous one, so the list is rebuilt from scratch
            // on each resume.
            mListView.setAdapter(mVesselAdapter);
        }

        // The screen view is recorded on every resume, whether or not an email was found.
        VesselTrackingApplication.getInstance().trackScreenView("My vessels fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers the case where no email has ever been saved, so no adapter was
        // ever created.
        if (mVesselAdapter != null) {
            mVesselAdapter.cleanup();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This runs from onCreateView, which precedes onResume, so mListView is set before the adapter
     * is attached.
     */
    private void initializeScreen(View rootView) {
        mListView = rootView.findViewById(R.id.list_view_favorite_list);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        fab = rootView.findViewById(R.id.fab);
    }

}
