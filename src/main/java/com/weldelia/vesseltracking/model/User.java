/*
 * Describes a user profile as a plain value with getters and no setters. The four-argument
 * constructor always starts hasLoggedInWithPassword as false. The empty constructor leaves every
 * field at its default.
 */
package com.weldelia.vesseltracking.model;

import java.util.HashMap;

public class User {
    private String name;
    private String email;
    private String profileImage;
    private HashMap<String, Object> timestampJoined;
    private boolean hasLoggedInWithPassword;

    public User(){}

    public User(String name, String email, String profileImage, HashMap<String, Object> timestampJoined) {
        this.name = name;
        this.email = email;
        this.profileImage = profileImage;
        this.timestampJoined = timestampJoined;
        // The flag goes into the stored copy when Utils.updateFavoriteForUser turns the whole
        // object into a map, under the getter-derived name hasLoggedInWithPassword.
        this.hasLoggedInWithPassword = false;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public HashMap<String, Object> getTimestampJoined() {
        return timestampJoined;
    }

    public boolean isHasLoggedInWithPassword() {
        return hasLoggedInWithPassword;
    }
}
