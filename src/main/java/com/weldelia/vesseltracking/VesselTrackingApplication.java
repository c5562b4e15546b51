/*
 * Runs once per process before any screen: it records itself for getInstance, hands Firebase the
 * application context, then points the default configuration's authentication server at the
 * project URL.
 */
package com.weldelia.vesseltracking;

import android.app.Application;
import android.util.Log;

import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Config;
import com.firebase.client.Firebase;

/**
 * The application: it readies Firebase before any screen uses it.
 * trackScreenView and trackEvent are a plain stand-in for the analytics tracker, whose package no
 * registry serves: each hit is written to the log.
 */
public class VesselTrackingApplication extends Application {
    private static final String LOG_TAG = VesselTrackingApplication.class.getSimpleName();
    private static VesselTrackingApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns this object from here on; before onCreate runs it
        // returns null.
        mInstance = this;
        Firebase.setAndroidContext(this);
        // Sign-in, password change and sign-out are refused on any host but the production one
        // until an authentication server is set; the setting freezes at the first Firebase use.
        Config config = Firebase.getDefaultConfig();
        // Checking isFrozen first means the setter is only called while the configuration still
        // takes changes.
        if (!config.isFrozen()) {
            config.setAuthenticationServer(Constants.FIREBASE_URL);
        }
    }

    public static synchronized VesselTrackingApplication getInstance() {
        return mInstance;
    }

    /**
     * Nothing is kept or sent: each call yields one info line tagged with the class's simple name.
     */
    public void trackScreenView(String screenName) {
        Log.i(LOG_TAG, "Screen view: " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(LOG_TAG, "Event: " + category + " / " + action + " / " + label);
    }
}
