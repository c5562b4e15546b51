/*
 * Runs the email and password sign-in: onCreate goes straight to goOn when the preferences already
 * hold a session, or shows the form whose button calls signInPassword. On success the session is
 * stored, the user's record is looked up once by encoded email and created if absent, and goOn
 * follows whatever that lookup returns. A failed sign-in only shows the error and leaves the form
 * open.
 */
package com.weldelia.vesseltracking.login;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.weldelia.vesseltracking.AddToFavoriteActivity;
import com.weldelia.vesseltracking.BaseActivity;
import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.model.User;
import com.weldelia.vesseltracking.utils.Constants;
import com.weldelia.vesseltracking.utils.Utils;
import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ServerValue;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

/**
 * Signs the user in with email and password, keeps the session, then goes on as ACTIVITY_CALL
 * says: 1 opens AddToFavoriteActivity, 2 goes back to the vessel details.
 */
public class LoginActivity extends BaseActivity {
    private final String LOG_TAG = LoginActivity.class.getSimpleName();
    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    /**
     * Taken from the intent extra, 0 when the caller gave none; any value other than 1 just closes
     * this screen.
     */
    private int mActivityCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the session test, since goOn needs it even when the form is never shown.
        mActivityCall = getIntent().getIntExtra(Constants.KEY_ACTIVITY_CALL, 0);
        // Already signed in: nothing to ask.
        if (mEncodedEmail != null) {
            goOn();
            return;
        }
        // The layout is inflated only when a sign-in is needed, so the views that initializeScreen
        // looks up exist only on this path.
        setContentView(R.layout.activity_login);
        initializeScreen();
    }

    public void initializeScreen() {
        mEditTextEmail = findViewById(R.id.edit_text_email);
        mEditTextPassword = findViewById(R.id.edit_text_password);
        findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInPassword();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void signInPassword() {
        // Trimmed and lowercased so that stray spaces or a different case do not change the email
        // signed in with and stored; the password is taken exactly as typed.
        final String email = mEditTextEmail.getText().toString().trim().toLowerCase();
        String password = mEditTextPassword.getText().toString();
        // The handler runs later; until it does, the form stays as it is.
        mFirebaseRef.authWithPassword(email, password, new Firebase.AuthResultHandler() {
            @Override
            public void onAuthenticated(AuthData authData) {
                Log.d(LOG_TAG, "Signed in: " + authData.getUid());
                final String encodedEmail = Utils.encodeEmail(email);
                // apply writes to disk in the background, but the in-memory preferences already
                // hold both values, so a screen created right after goOn reads the new session in
                // BaseActivity.onCreate.
                PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                        .putString(Constants.KEY_ENCODED_EMAIL, encodedEmail)
                        .putString(Constants.KEY_PROVIDER, authData.getProvider())
                        .apply();

                // The user's record is written once: the favourites store the encoded email
                // that it holds as a path segment.
                final Firebase userRef = new Firebase(Constants.FIREBASE_URL_USERS).child(encodedEmail);
                userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Only a missing record is written, so a later sign-in never overwrites an
                        // existing user's data or join time.
                        if (dataSnapshot.getValue() == null) {
                            HashMap<String, Object> timestampJoined = new HashMap<>();
                            // ServerValue.TIMESTAMP makes the server fill in its own time when it
                            // stores the record, so the join time does not depend on the device
                            // clock.
                            timestampJoined.put(Constants.FIREBASE_PROPERTY_TIMESTAMP, ServerValue.TIMESTAMP);
                            userRef.setValue(new User(email, encodedEmail, null, timestampJoined));
                        }
                        // goOn runs right after setValue is issued, without waiting for the write
                        // to finish.
                        goOn();
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        Log.d(LOG_TAG, "User record not read: " + firebaseError.getMessage());
                        // A failed read still goes on, since the session is already stored; only
                        // the record creation is skipped.
                        goOn();
                    }
                });
            }

            @Override
            public void onAuthenticationError(FirebaseError firebaseError) {
                // No session is stored on failure, so the form stays open for another try.
                Toast.makeText(LoginActivity.this, firebaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void goOn() {
        // Only 1 opens a further screen; every other value, including the default 0, just finishes
        // and returns to the caller.
        if (mActivityCall == 1) {
            startActivity(new Intent(this, AddToFavoriteActivity.class));
        }
        // Runs in both cases so that this screen is not left on the back stack under the next one.
        finish();
    }
}
