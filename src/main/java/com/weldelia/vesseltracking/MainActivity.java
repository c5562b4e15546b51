/*
 * Hosts the main screen: a toolbar with a navigation drawer that swaps vessel-list fragments into
 * the content frame, plus a search view over the Firebase vessel list. Opening the search view
 * loads every vessel name as suggestions, and closing it clears them. Submitting runs an
 * exact-match query on the upper-cased text and opens the details screen for each hit. Preferences
 * supply the encoded email on create and on resume, and the admin flag derived from it decides
 * whether the add-vessel action is shown. Toolbar actions and drawer items route to dialogs, the
 * about and history screens, and logout.
 */
package com.weldelia.vesseltracking;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.weldelia.vesseltracking.fragment.AddVesselDialogFragment;
import com.weldelia.vesseltracking.fragment.AllVesselsFragment;
import com.weldelia.vesseltracking.fragment.ChangePasswordDialogFragment;
import com.weldelia.vesseltracking.fragment.MyVesselsFragment;
import com.weldelia.vesseltracking.fragment.SearchVesselDialogFragment;
import com.weldelia.vesseltracking.login.LoginActivity;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Utils;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private String LOG_TAG = MainActivity.class.getSimpleName();
    private DrawerLayout mDrawer;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle drawerToggle;
    private SharedPreferences sp;
    /**
     * Set only in onResume, so it is still false when onCreate logs it and when the menu is first
     * built.
     */
    private boolean mCurrentIsAdmin = false;
    private MaterialSearchView searchView;
    private NavigationView nvDrawer;
    MenuItem newVessel;
    protected Firebase vesselRef, connectionRef;
    /**
     * Holds suggestion names only while the search view is open: onSearchViewShown appends to it
     * and onSearchViewClosed empties it.
     */
    private List<String> listVesselName = new ArrayList<>();
    private MenuItem mMenuLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run first, because it binds nvDrawer, mDrawer and the drawer toggle that the next
        // two calls use.
        initializeScreen();
        // Shows the first drawer entry's screen at start-up. The selection listener is attached
        // only on the next line, so this call is made directly rather than through a click.
        selectDrawerItem(nvDrawer.getMenu().getItem(0));
        setupDrawerContent(nvDrawer);
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The same reference serves both the suggestion load and the submit query below.
        vesselRef = new Firebase(Constants.FIREBASE_URL_ALL);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Upper-casing means only names stored in upper case can match; for example,
                // "aurora" is looked up as "AURORA". Because equalTo is exact, a partial name
                // finds nothing.
                final String vesselToSearch = query.toUpperCase();
                // An empty submission skips the query entirely, and no toast is shown.
                if (!vesselToSearch.equals("")) {
                    Query searchValueQuery = vesselRef.orderByChild(Constants.FIREBASE_PROPERTY_VESSEL_NAME).equalTo(vesselToSearch);
                    searchValueQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.d(LOG_TAG, "searchValueQuery: " + dataSnapshot.getValue());
                            if (dataSnapshot.getValue() != null) {
                                // Each matching child starts its own details screen, so two
                                // vessels sharing a name open two activities, with the last one on
                                // top.
                                for (DataSnapshot data : dataSnapshot.getChildren()) {
                                    String valueKey = data.getKey();
                                    Log.d(LOG_TAG, "Value of key: " + valueKey);
                                    Intent intent = new Intent(MainActivity.this, VesselDetailsActivity.class);
                                    intent.putExtra(Constants.KEY_VESSEL_ID, valueKey);
                                    startActivity(intent);
                                }
                            } else {
                                // No child had that exact name; the toast fills its placeholder
                                // with the upper-cased text.
                                Log.d(LOG_TAG, "Navire non trouvé");
                                Toast.makeText(MainActivity.this, String.format(getString(R.string.toast_search_vessel_not_found), vesselToSearch), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {

                        }
                    });
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Load all vessel names as search suggestions
                vesselRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                                             @Override
                                                             public void onDataChange(DataSnapshot dataSnapshot) {
                                                                 // A single read maps each child to a Vessel and
                                                                 // appends its name. Vessels added while the view is
                                                                 // open appear only after it is reopened.
                                                                 for (DataSnapshot currentVessel : dataSnapshot.getChildren()) {
                                                                     Vessel vessel = currentVessel.getValue(Vessel.class);
                                                                     listVesselName.add(vessel.getVesselName());
                                                                 }
                                                                 Log.d(LOG_TAG, "List of vessel: " + listVesselName.toString());
                                                                 Log.d(LOG_TAG, "List of vessel size: " + listVesselName.size());
                                                                 // The suggestion array is rebuilt from the whole
                                                                 // list each time the view opens.
                                                                 searchView.setSuggestions(listVesselName.toArray(new String[listVesselName.size()]));
                                                             }

                                                             @Override
                                                             public void onCancelled(FirebaseError firebaseError) {

                                                             }
                                                         }

                );
            }

            @Override
            public void onSearchViewClosed() {
                // Clearing here keeps the next onSearchViewShown from adding a second copy of
                // every name.
                listVesselName.clear();
                Log.d(LOG_TAG, "List of vessel size after clear: " + listVesselName.size());
            }
        });
        // onResume reads this value again; the value read here is only logged before that.
        mEncodedEmail = sp.getString(Constants.KEY_ENCODED_EMAIL, null);
        String mEmail = sp.getString(Constants.KEY_SIGNUP_EMAIL, null);
        Log.d(LOG_TAG, "mEmail: " + mEmail);
        Log.d(LOG_TAG, "mEncodedEmail: " + mEncodedEmail);
        Log.d(LOG_TAG, "mCurrentIsAdmin: " + mCurrentIsAdmin);
        // Points at Firebase's .info/connected location, which reports the client's connection
        // state. Only the reference is created here; no listener is attached in this class.
        connectionRef = new Firebase(Constants.FIREBASE_URL + "/.info/connected");
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the hamburger icon to the drawer's open or closed state once the activity's
        // state has been restored.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "call onResume");
        // Reread on every resume, so a sign-in or sign-out done in another screen is reflected
        // when the user returns.
        mEncodedEmail = sp.getString(Constants.KEY_ENCODED_EMAIL, null);
        Log.d(LOG_TAG, "mEnccodedEmail: " + mEncodedEmail);
        // onCreateOptionsMenu reads this flag to decide whether to show the add-vessel item, so
        // the menu is built again to follow it.
        mCurrentIsAdmin = Utils.checkIfUserIsAdmin(mEncodedEmail);
        invalidateOptionsMenu();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(LOG_TAG, "onConfigurationChanged");
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu: add items to the action bar,
        // if present the ActionBar
        getMenuInflater().inflate(R.menu.menu_main, menu);
        newVessel = menu.findItem(R.id.action_add_vessel);
        // Visible only to admins, following the flag computed in onResume.
        newVessel.setVisible(mCurrentIsAdmin);
        mMenuLogout = menu.findItem(R.id.action_logout);
        // The logout item is hidden here regardless of login state.
        mMenuLogout.setVisible(false);
        MenuItem mMenuSearch = menu.findItem(R.id.action_search);
        // Binds the search menu item to the search view so that tapping the item opens the view.
        searchView.setMenuItem(mMenuSearch);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(LOG_TAG, "onOptionsItemSelected : item Id = " + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button always opens the drawer; the toggle is consulted only in the
                // default branch.
                mDrawer.openDrawer(GravityCompat.START);
                break;
            case R.id.action_add_vessel:
                showAddVesselDialog();
                break;
            case R.id.action_logout:
                logout();
                break;
            case R.id.action_change_password:
                showChangePasswordDialog();
                break;
            case R.id.action_about:
                showAbout();
                break;
            default:
                // The action bar home/up action should open or close the drawer.
                // ActionBarDrawerToggle will take care of this.
                if (drawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
                else return super.onOptionsItemSelected(item);
        }
        // Every case handled in the switch consumes the event.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search view, so leaving the activity takes a second press.
        if (searchView.isSearchOpen()){
            searchView.closeSearch();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Link layout elements from XML and setup the toolbar
     */
    public void initializeScreen() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        searchView = findViewById(R.id.search_view);
        searchView.setEllipsize(true);
        searchView.setHint(getString(R.string.hint_search_vessel_));
        mDrawer = findViewById(R.id.drawer_layout);
        drawerToggle = setupDrawerToggle();
        // Lets the toggle animate its icon as the drawer slides.
        mDrawer.setDrawerListener(drawerToggle);
        nvDrawer = findViewById(R.id.nvView);
    }

    public void selectDrawerItem(MenuItem menuItem) {
        // Create a new fragment and specify the fragment to show based on navigation item clicked
        switch (menuItem.getItemId()) {
            case R.id.nav_my_vessels_fragment:
                setupFragmentToShow(MyVesselsFragment.class);
                setupTitle(menuItem);
                break;
            case R.id.nav_all_vessels_fragment:
                setupFragmentToShow(AllVesselsFragment.class);
                setupTitle(menuItem);
                break;
            case R.id.nav_archive_vessels_fragment:
                // The archive entry starts HistoryActivity instead of swapping a fragment, so it
                // neither checks the item nor changes the title.
                Intent intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                break;
            default:
                // Any other id falls back to the my-vessels list.
                setupFragmentToShow(MyVesselsFragment.class);
                setupTitle(menuItem);
        }
        // Close the navigation drawer
        mDrawer.closeDrawers();
    }

    /**
     * Setup the appropriate fragment according to the item clicked in the navigationView drawer
     *
     * @param fragmentClass
     */
    private void setupFragmentToShow(Class fragmentClass) {
        Fragment fragment = null;
        try {
            // Reflection needs the fragment class to have an accessible no-argument constructor.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever fragment was in flContent, so only one list is shown at a time.
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();
    }

    /**
     * Setup the title of the toolbar
     *
     * @param item
     */
    private void setupTitle(MenuItem item) {
        // Highlight the selected item
        item.setChecked(true);
        // Set action bar title
        setTitle(item.getTitle());
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                }
        );
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        // NOTE: Make sure you pass in a valid toolbar reference. ActionBarDrawToggle() does not require it
        // and will not render the hamburger over icon if you pass null.
        return new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.drawer_open, R.string.drawer_close);
    }

    /**
     * Unauth Firebase from the app
     */
    protected void logout() {
        // Does nothing without a provider. Otherwise it drops the Firebase auth, and for Google
        // users also signs out of Google, whose result is only logged.
        if (this.mProvider != null) {
            mFirebaseRef.unauth();

            if (this.mProvider.equals(Constants.GOOGLE_PROVIDER)) {
                //Logout from Google account
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                Log.d(LOG_TAG, status.toString());
                            }
                        });
            }
        }
    }

    public void showVesselAddtoFavorite(View view) {
        // Records an analytics event, then opens LoginActivity with KEY_ACTIVITY_CALL set to 1.
        VesselTrackingApplication.getInstance().trackEvent("Favorite", "Main screen add to favorite", "Track add favorite button button");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(Constants.KEY_ACTIVITY_CALL, 1);
        startActivity(intent);
    }

    /**
     * Show enter vessel dialog when button is pressed
     */
    public void showAddVesselDialog() {
        DialogFragment dialog = AddVesselDialogFragment.newInstance();
        dialog.show(getFragmentManager(), "AddVesselDialogFragment");
    }

    /**
     * Show search vessel dialog when button is pressed
     */
    public void showSearchVesselDialog() {
        DialogFragment dialog = SearchVesselDialogFragment.newInstance();
        dialog.show(getFragmentManager(), "SearchVesselDialogFragment");
    }

    /**
     * Show about screen when button is pressed
     */
    public void showAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Show change password dialog when button is pressed
     **/
    public void showChangePasswordDialog() {
        // The dialog receives the current encoded email, which is null if that preference was
        // never stored.
        DialogFragment dialog = ChangePasswordDialogFragment.newInstance(mEncodedEmail);
        dialog.show(getFragmentManager(), "ChangePasswordDialogFragment");
    }

}
