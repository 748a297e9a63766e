// Stand-in for Firebase's MutableData (see FirebaseDatabase): the value a transaction handler sees and sets.
package com.google.firebase.database;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.fromTree(value, valueType);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.toTree(value);
    }
}
