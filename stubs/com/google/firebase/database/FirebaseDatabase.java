// Stand-in for the Firebase Realtime Database (its client and server), which can't be had here: one
// tree of data per process, kept in memory, with the members that the app and the FirebaseUI
// stand-in call. Written from their calls; every write applies at once (a transaction's on a later
// turn of the main thread) and tells the listeners.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The whole tree: maps of children by key (in key order), with String, Boolean or Number leaves. */
    private Object root;
    final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    String pushKey() {
        return String.format(Locale.ROOT, "-%013d%07d", System.currentTimeMillis(), ++pushCount);
    }

    Object get(String path) {
        return walk(root, path);
    }

    /** Applies every path -> value as one change (null deletes), then tells each listener under or above a path. */
    void update(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            root = put(root, entry.getKey(), toTree(entry.getValue()));
        }
        for (Map.Entry<ValueEventListener, Query> entry : new ArrayList<>(listeners.entrySet())) {
            Query query = entry.getValue();
            for (String path : values.keySet()) {
                if (listeners.get(entry.getKey()) == query
                        && ((path + "/").startsWith(query.path + "/") || (query.path + "/").startsWith(path + "/"))) {
                    entry.getKey().onDataChange(query.snapshot());
                    break;
                }
            }
        }
    }

    static Object walk(Object node, String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String path, Object value) {
        if (path.isEmpty()) {
            return value;
        }
        int end = path.indexOf('/', 1);
        end = end < 0 ? path.length() : end;
        String key = path.substring(1, end);
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(key), path.substring(end), value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A fresh tree of the value: a map or an object's public fields become children; empty nodes are none. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        Map<String, Object> tree = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putChild(tree, entry.getKey().toString(), entry.getValue());
                }
            } else {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        putChild(tree, field.getName(), field.get(value));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return tree.isEmpty() ? null : tree;
    }

    private static void putChild(Map<String, Object> tree, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            tree.put(key, child);
        }
    }

    /** The tree as the given class: a stored value of that class, or a new object whose public fields take the children of the same name. */
    static <T> T fromTree(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            T object = type.getConstructor().newInstance();
            for (Field field : type.getFields()) {
                Object child = ((Map<?, ?>) value).get(field.getName());
                if (child != null) {
                    field.set(object, fromTree(child, field.getType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't read " + type.getName(), e);
        }
    }
}
