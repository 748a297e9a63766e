// Stand-in for Firebase's Query (see FirebaseDatabase): a path, an optional child to order by and
// inclusive bounds on that child's value, read from the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final Object start, end;

    Query(FirebaseDatabase db, String path, String orderBy, Object start, Object end) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    /**
     * Replaces any earlier ordering without a check, where Firebase throws on a second orderBy
     * call.
     */
    public Query orderByChild(String child) {
        return new Query(db, path, child, start, end);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, start, value);
    }

    public Query equalTo(boolean value) {
        return new Query(db, path, orderBy, value, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /**
     * Calls the listener at once, inside this call, where Firebase delivers the first event later
     * on the main thread; the listener map also keeps one query per listener.
     */
    public void addValueEventListener(ValueEventListener listener) {
        db.listeners.put(listener, this);
        listener.onDataChange(snapshot());
    }

    public void removeEventListener(ValueEventListener listener) {
        db.listeners.remove(listener);
    }

    /**
     * Also answers at once and synchronously, unlike Firebase.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot());
    }

    /** The value here now: the children that fall within the bounds, in the query's order. */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object node = db.get(path);
        if (!(node instanceof Map) || orderBy == null && start == null && end == null) {
            return new DataSnapshot(getRef(), FirebaseDatabase.toTree(node));
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            // A stable sort: children with the same value stay in key order.
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return compareValues(valueOf(a), valueOf(b));
                }
            });
        }
        Map<String, Object> value = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            Object orderValue = valueOf(child);
            if ((start == null || compareValues(orderValue, start) >= 0) && (end == null || compareValues(orderValue, end) <= 0)) {
                value.put(child.getKey(), FirebaseDatabase.toTree(child.getValue()));
            }
        }
        return new DataSnapshot(getRef(), value.isEmpty() ? null : value);
    }

    private Object valueOf(Map.Entry<String, Object> child) {
        return orderBy == null ? child.getKey() : FirebaseDatabase.walk(child.getValue(), orderBy);
    }

    /** Firebase's order of values: none first, then booleans, numbers, text and objects. */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0 || rank(a) == 0 || rank(a) == 4) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
