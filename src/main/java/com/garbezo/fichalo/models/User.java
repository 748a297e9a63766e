package com.garbezo.fichalo.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Stored at users/<uid> with every field as a string; the companies kept under users/<uid>/users
 * have no field and are ignored when reading.
 */
@IgnoreExtraProperties
public class User {

    public String userId;
    public String username;
    public String photoUrl;

    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }
}
