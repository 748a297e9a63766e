// Stand-in for Firebase's Exclude (see FirebaseDatabase): marks a member that is not stored.
package com.google.firebase.database;

public @interface Exclude {
}
