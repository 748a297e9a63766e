// Stand-in for Firebase's IgnoreExtraProperties (see FirebaseDatabase): stored keys without a field are ignored on read.
package com.google.firebase.database;

public @interface IgnoreExtraProperties {
}
