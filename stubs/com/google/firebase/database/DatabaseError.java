// Stand-in for Firebase's DatabaseError (see FirebaseDatabase); the in-memory tree refuses no read.
package com.google.firebase.database;

public class DatabaseError {
    public RuntimeException toException() {
        return new RuntimeException("DatabaseError");
    }
}
