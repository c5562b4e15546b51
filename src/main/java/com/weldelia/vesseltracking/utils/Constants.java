/*
 * Collects database location names, full database URLs, property names and fixed key strings used
 * across the app. The users, usersVessel, vessels and favorite URLs sit directly under
 * FIREBASE_URL. Each other URL here is nested under FIREBASE_URL_VESSELS. Utils joins the bare
 * location names into relative update paths, while the URL constants hold full addresses.
 */
package com.weldelia.vesseltracking.utils;

public class Constants {
    /**
     * Every URL constant below is built from this base by appending "/" and a location name.
     * The system property firebase.url points it at another database, such as one on this machine.
     */
    public static final String FIREBASE_URL = System.getProperty("firebase.url", "https://tracker-db.example");
    /**
     * Bare location names like this one are joined with "/" by Utils into update paths such as
     * /usersVessel/[email]/[vesselKey].
     */
    public static final String FIREBASE_LOCATION_USERS = "users";
    public static final String FIREBASE_URL_USERS = Constants.FIREBASE_URL + "/" + FIREBASE_LOCATION_USERS;
    public static final String FIREBASE_LOCATION_USERS_VESSEL = "usersVessel";
    public static final String FIREBASE_URL_USERS_VESSEL = Constants.FIREBASE_URL + "/" + FIREBASE_LOCATION_USERS_VESSEL;
    public static final String FIREBASE_LOCATION_VESSELS = "vessels";
    public static final String FIREBASE_URL_VESSELS = Constants.FIREBASE_URL + "/" + FIREBASE_LOCATION_VESSELS;
    public static final String FIREBASE_LOCATION_FAVORITE = "favorite";
    public static final String FIREBASE_URL_FAVORITE = Constants.FIREBASE_URL  + "/" + FIREBASE_LOCATION_FAVORITE;
    public static final String FIREBASE_LOCATION_HISTORIQUE = "historique";
    public static final String FIREBASE_URL_HISTORIQUE = Constants.FIREBASE_URL_VESSELS + "/" + FIREBASE_LOCATION_HISTORIQUE;
    public static final String FIREBASE_LOCATION_FINI = "fini";
    public static final String FIREBASE_URL_FINI = Constants.FIREBASE_URL_VESSELS + "/" + FIREBASE_LOCATION_FINI;
    /**
     * Has a location name but no URL constant of its own.
     */
    public static final String FIREBASE_LOCATION_HISTORIQUE_FINI = "historique_fini";
    public static final String FIREBASE_LOCATION_BERTH = "quai";
    public static final String FIREBASE_URL_BERTH = Constants.FIREBASE_URL_VESSELS + "/" + FIREBASE_LOCATION_BERTH;
    public static final String FIREBASE_LOCATION_ANCHORAGE = "rade";
    public static final String FIREBASE_URL_ANCHORAGE = Constants.FIREBASE_URL_VESSELS + "/" + FIREBASE_LOCATION_ANCHORAGE;
    public static final String FIREBASE_LOCATION_EXPECTED = "attendu";
    public static final String FIREBASE_URL_EXPECTED = Constants.FIREBASE_URL_VESSELS + "/" + FIREBASE_LOCATION_EXPECTED;
    public static final String FIREBASE_LOCATION_CANCEL = "annule";
    public static final String FIREBASE_URL_CANCEL = Constants.FIREBASE_URL_VESSELS + "/" + FIREBASE_LOCATION_CANCEL;
    public static final String FIREBASE_LOCATION_ARCHIVE = "archive";
    public static final String FIREBASE_URL_ARCHIVE = Constants.FIREBASE_URL_VESSELS + "/" + FIREBASE_LOCATION_ARCHIVE;
    /**
     * The all and archive nodes receive every property value that Utils.updateMapForAllWithValue
     * writes for a vessel, alongside the vessel's category node.
     */
    public static final String FIREBASE_LOCATION_ALL = "all";
    public static final String FIREBASE_URL_ALL = Constants.FIREBASE_URL_VESSELS + "/" + FIREBASE_LOCATION_ALL;
    /**
     * Key inside a timestamp map; Vessel and Utils both put ServerValue.TIMESTAMP under it.
     */
    public static final String FIREBASE_PROPERTY_TIMESTAMP = "timestamp";
    /**
     * Same name Jackson derives from User.isHasLoggedInWithPassword, so it addresses the field
     * that a converted User writes.
     */
    public static final String FIREBASE_PROPERTY_USER_HAS_LOGGED_IN_WITH_PASSWORD = "hasLoggedInWithPassword";
    public static final String FIREBASE_PROPERTY_EMAIL = "email";
    /**
     * These four names match the property names Jackson derives from Vessel's getters, so they
     * address the fields a converted Vessel writes.
     */
    public static final String FIREBASE_PROPERTY_VESSEL_CATEGORIE = "vesselCategorie";
    public static final String FIREBASE_PROPERTY_VESSEL_NAME = "vesselName";
    public static final String FIREBASE_PROPERTY_VESSEL_PREVISION = "vesselPrevision";
    public static final String FIREBASE_PROPERTY_VESSEL_STATUS = "vesselStatus";
    public static final String FIREBASE_PROPERTY_VESSEL_VOYAGE = "vesselVoyage";
    /**
     * Written by Utils.updateMapWithTimestampLastChanged as the child under each vessel path it
     * updates.
     */
    public static final String FIREBASE_PROPERTY_TIMESTAMP_LAST_CHANGED = "timestampLastChanged";

    //KEYS
    public static final String KEY_IS_INTERNET_CONNECTED = "IS_INTERNET_CONNECTED";
    public static final String KEY_FAVORITE_USERS = "FAVORITE_USERS";
    public static final String KEY_VESSEL_ID = "VESSEL_ID";
    public static final String KEY_VESSEL_CATEGORIE = "VESSEL_CATEGORIE";
    public static final String KEY_VESSEL_NAME = "VESSEL_NAME";
    public static final String KEY_VESSEL_STATUS = "VESSEL_STATUS";
    public static final String KEY_VESSEL_PREVISION = "VESSEL_PREVISION";
    public static final String KEY_SIGNUP_EMAIL = "SIGNUP_EMAIL";
    public static final String KEY_PROVIDER = "PROVIDER";
    public static final String KEY_VALUE_TO_SEARCH = "VALUE_TO_SEARCH";
    public static final String KEY_ACTIVITY_CALL = "ACTIVITY_CALL";
    public static final String KEY_ENCODED_EMAIL = "ENCODED_EMAIL";
    public static final String KEY_GOOGLE_EMAIL = "GOOGLE_EMAIL";


    public static final String PASSWORD_PROVIDER = "password";
    public static final String GOOGLE_PROVIDER = "google";
    public static final String PROVIDER_DATA_DISPLAY_NAME = "displayName";
    public static final String PROVIDER_DATA_GENDER = "gender";
    public static final String PROVIDER_DATA_PICTURE = "profileImageURL";
}
