/*
 * Holds a vessel's category, name, status, prevision and two timestamp maps, exposed through
 * getters so Jackson can turn the object into a map. The constructor stores the creation timestamp
 * map as given. timestampLastChanged stays null until setTimestampLastChangedToNow replaces it
 * with a map whose one "timestamp" entry is Firebase's ServerValue.TIMESTAMP placeholder, which
 * the database fills with its own time on write. Utils.updateFavoriteForUser calls that method
 * just before converting the vessel.
 */
package com.weldelia.vesseltracking.model;

import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.ServerValue;

import java.util.HashMap;

public class Vessel {
    private HashMap<String, Object> timestampLastChanged;
    private String vesselCategorie;
    private String vesselName;
    private String vesselStatus;
    private String vesselPrevision;
    private HashMap<String, Object> timestampCreated;

    public Vessel() {
    }

    public Vessel(String vesselCategorie, String vesselName, String vesselStatus, String vesselPrevision, HashMap<String, Object> timestampCreated) {
        this.vesselCategorie = vesselCategorie;
        this.vesselName = vesselName;
        this.vesselStatus = vesselStatus;
        this.vesselPrevision = vesselPrevision;
        this.timestampCreated = timestampCreated;
    }

    public String getVesselCategorie() {
        return vesselCategorie;
    }

    public String getVesselName() {
        return vesselName;
    }

    public String getVesselStatus() {
        return vesselStatus;
    }

    public String getVesselPrevision() {
        return vesselPrevision;
    }

    public HashMap<String, Object> getTimestampCreated() {
        return timestampCreated;
    }

    public HashMap<String, Object> getTimestampLastChanged() {
        return timestampLastChanged;
    }

    /**
     * Builds a fresh map on each call instead of changing the old one, so a map returned earlier
     * by getTimestampLastChanged keeps its content.
     */
    public void setTimestampLastChangedToNow() {
        HashMap<String, Object> timestampNowObject = new HashMap<>();
        timestampNowObject.put(Constants.FIREBASE_PROPERTY_TIMESTAMP, ServerValue.TIMESTAMP);
        this.timestampLastChanged = timestampNowObject;
    }
}
