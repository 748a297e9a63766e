package com.google.firebase.database;

/** Test helper: empties the in-memory tree and drops the listeners left by earlier tests' screens. */
public final class TestDatabase {
    public static DatabaseReference reset() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.listeners.clear();
        db.getReference().setValue(null);
        return db.getReference();
    }
}
