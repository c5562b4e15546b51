/*
 * Every screen extends this class to get the session at creation: the encoded email and provider
 * are read from the default shared preferences and stay null when no one is signed in, which
 * subclasses test before asking for a sign-in.
 */
package com.weldelia.vesseltracking;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Firebase;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base of every screen: the session kept in the default preferences, the database root and the
 * Google client that a Google session signs out through.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String mEncodedEmail;
    protected String mProvider;
    protected Firebase mFirebaseRef;
    protected GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Both keys are written together at sign-in, so a non-null email here means a session was
        // stored.
        mEncodedEmail = sp.getString(Constants.KEY_ENCODED_EMAIL, null);
        mProvider = sp.getString(Constants.KEY_PROVIDER, null);
        // Opened at the root URL; screens derive their child paths from it.
        mFirebaseRef = new Firebase(Constants.FIREBASE_URL);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Only built here with the email scope; nothing in this class connects it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }
}
