/*
 * Builds multi-path update maps for the Firebase database and performs one removal. Each path is a
 * string assembled from Constants location names. The builders return their map for a caller to
 * send, while removeFromFavorite sends its own map through one updateChildren call.
 * updateMapWithTimestampLastChanged delegates to updateMapForAllWithValue, and
 * updateFavoriteForUser turns model objects into plain maps with Jackson. Emails appear inside
 * paths only after encodeEmail replaces dots with commas, because Firebase keys cannot contain
 * dots.
 */
package com.weldelia.vesseltracking.utils;

import android.content.Context;
import android.util.Log;

import com.weldelia.vesseltracking.model.User;
import com.weldelia.vesseltracking.model.Vessel;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.Firebase;
import com.firebase.client.ServerValue;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class Utils {
        public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        private Context mContext = null;
        private String LOG_TAG = Utils.class.getSimpleName();

        public Utils(Context con){
            mContext=con;
        }

        /**
         * Compares against an encoded email, so the admin value has a comma where the dot would
         * be; a null argument returns false.
         */
        public static boolean checkIfUserIsAdmin(String currentUserEncodedEmail) {
            return (currentUserEncodedEmail != null && currentUserEncodedEmail.equals("admin@example,com"));
        }

        public static String encodeEmail(String userEmail) {
            return userEmail.replace(".", ",");
        }

        /**
         * Turns every comma back into a dot, so it inverts encodeEmail only for addresses that
         * contained no comma to begin with.
         */
        public static String decodeEmail(String userEmail) {
            return userEmail.replace(",", ".");
        }
        /**
         * Adds four entries to mapToUpdate without clearing it and returns that same map, so
         * several calls can fill one map. With vesselId v1, category rade and property p, it adds
         * /vessels/rade/v1/p, /vessels/all/v1/p and /vessels/archive/v1/p, each holding
         * valueToUpdate, plus /vessels/historique/v1/rade holding previsionTime. A key already in
         * the map is overwritten.
         */
        public static HashMap<String, Object> updateMapForAllWithValue(HashMap<String, User> favoriteUsersUpdated, String vesselId, String vesselCategorie, String previsionTime, HashMap<String, Object> mapToUpdate, String propertyToUpdate, Object valueToUpdate) {
        /* Add to mapToUpdate path to update for vessel at /vessels/[vesselCategorie]/[vesselId]/[propertyToUpdate] */
            mapToUpdate.put("/" + Constants.FIREBASE_LOCATION_VESSELS + "/" + vesselCategorie + "/" + vesselId + "/" + propertyToUpdate, valueToUpdate);
            mapToUpdate.put("/" + Constants.FIREBASE_LOCATION_VESSELS + "/" + Constants.FIREBASE_LOCATION_ALL + "/" + vesselId + "/" + propertyToUpdate, valueToUpdate);
            mapToUpdate.put("/" + Constants.FIREBASE_LOCATION_VESSELS + "/" + Constants.FIREBASE_LOCATION_ARCHIVE + "/" + vesselId + "/" + propertyToUpdate, valueToUpdate);

       /* Record the value under the vessel's history for this category */
            mapToUpdate.put("/" + Constants.FIREBASE_LOCATION_VESSELS + "/" + Constants.FIREBASE_LOCATION_HISTORIQUE + "/" + vesselId + "/" + vesselCategorie, previsionTime);

            // Logs the whole map, including entries put there by earlier calls.
            Log.d("Utils.updateAllMap","MapToUpdate: "+ mapToUpdate.toString());
            return mapToUpdate;
        }

    /**
     * Adds a timestampLastChanged value, resolved by the server, for
     * /vessels/[vesselCategorie]/[vesselId], /vessels/all/[vesselId] and
     * /vessels/archive/[vesselId] to the given map; the history line of the category gets "".
     */
    public static HashMap<String, Object> updateMapWithTimestampLastChanged(HashMap<String, User> favoriteUsersUpdated, String vesselId, String vesselCategorie, HashMap<String, Object> mapToAddDateToUpdate) {
        /* Create the data we want to update */
        HashMap<String, Object> timestampNowHash = new HashMap<String, Object>();
        // ServerValue.TIMESTAMP is a placeholder that the server replaces on write, so the stored
        // time is the server's, not the device's.
        timestampNowHash.put(Constants.FIREBASE_PROPERTY_TIMESTAMP, ServerValue.TIMESTAMP);

        // The one timestamp map object becomes the value at all three vessel paths.
        return updateMapForAllWithValue(favoriteUsersUpdated, vesselId, vesselCategorie, "", mapToAddDateToUpdate, Constants.FIREBASE_PROPERTY_TIMESTAMP_LAST_CHANGED, timestampNowHash);
    }
    /**
     * Returns a new map with two entries: favorite/[vesselKey]/[email] holding the user, and
     * /usersVessel/[email]/[vesselKey] holding the vessel. The email from user.getEmail() goes
     * into both paths as is, so it must already be free of dots, as encodeEmail produces.
     */
    public static HashMap<String, Object> updateFavoriteForUser(User user, Vessel vessel, String vesselKey) {
        HashMap<String, Object> updatedUserData = new HashMap<String, Object>();
        HashMap<String, Object> vesselForFirebase = new HashMap<String, Object>();

        // Changes the passed-in vessel itself, setting its timestampLastChanged before conversion
        // so the stored copy carries the server time.
        vessel.setTimestampLastChangedToNow();
        // Jackson builds the map from the getters, so its keys are the property names listed in
        // Constants, such as vesselName.
        vesselForFirebase = (HashMap<String, Object>) new ObjectMapper().convertValue(vessel, Map.class);

        HashMap<String, Object> userForFirebase = (HashMap<String, Object>) new ObjectMapper().convertValue(user, Map.class);


        updatedUserData.put(Constants.FIREBASE_LOCATION_FAVORITE + "/" + vesselKey + "/" + user.getEmail(), userForFirebase);

        updatedUserData.put("/" + Constants.FIREBASE_LOCATION_USERS_VESSEL + "/" + user.getEmail() + "/" + vesselKey, vesselForFirebase);

        return updatedUserData;
    }

    /**
     * Writing null at both paths in one updateChildren call deletes the favorite link and the
     * user's vessel entry together. No completion listener is passed, so the method returns
     * without learning the outcome.
     */
    public static void removeFromFavorite(String vesselId, String encodedEmail) {
        // Reference at the database root, so both absolute paths below resolve from there.
        Firebase firebaseRef = new Firebase(Constants.FIREBASE_URL);

        HashMap<String, Object> updatedRemoveFavoriteMap = new HashMap<String, Object>();
        updatedRemoveFavoriteMap.put("/" + Constants.FIREBASE_LOCATION_FAVORITE + "/" + vesselId + "/" + encodedEmail, null);
        updatedRemoveFavoriteMap.put("/" + Constants.FIREBASE_LOCATION_USERS_VESSEL + "/" + encodedEmail + "/" + vesselId, null);
        firebaseRef.updateChildren(updatedRemoveFavoriteMap);
    }
}
