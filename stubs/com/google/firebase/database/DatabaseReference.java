// Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a path in the in-memory tree,
// written at once; a transaction stores its result a moment later, only if the node still holds what its handler saw.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.append('/').append(key);
            }
        }
        return new DatabaseReference(db, childPath.toString());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public void setValue(Object value) {
        db.update(Collections.singletonMap(path, value));
    }

    public void updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(child(entry.getKey()).path, entry.getValue());
        }
        db.update(values);
    }

    /** The handler runs at once; its result is stored on a later turn of the main thread, as after a server round trip, or it runs again if the node changed meanwhile. */
    public void runTransaction(final Transaction.Handler handler) {
        final Object seen = FirebaseDatabase.toTree(db.get(path));
        final Transaction.Result result = handler.doTransaction(new MutableData(seen));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Objects.equals(seen, db.get(path))) {
                    setValue(result.data.value);
                    handler.onComplete(null, true, snapshot());
                } else {
                    runTransaction(handler);
                }
            }
        });
    }
}
