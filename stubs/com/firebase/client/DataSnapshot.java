// Stand-in for the Firebase client's DataSnapshot (see Firebase.java): a value read from the local
// JSON tree.
package com.firebase.client;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    // Firebase's order: integer keys first, by value, then the others by name.
    private static final Comparator<String> KEY_ORDER = Comparator.<String, Boolean>comparing(key -> !key.matches("\\d+"))
            .thenComparing(key -> key.matches("\\d+") ? key.length() : 0)
            .thenComparing(key -> key);

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * The JSON value here, or null when nothing is stored.
     */
    public Object getValue() {
        // Gives the org.json values as parsed, such as JSONObject and JSONArray, unlike the
        // Firebase client, which hands back objects as Map and arrays as List.
        return value;
    }

    public DataSnapshot child(String path) {
        Object child = value;
        for (String key : path.split("/")) {
            if (child instanceof JSONObject) {
                child = ((JSONObject) child).opt(key);
            } else if (child instanceof JSONArray && key.matches("\\d+")) {
                child = ((JSONArray) child).opt(Integer.parseInt(key));
            } else {
                child = null;
            }
        }
        return new DataSnapshot(child);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<String> keys = new ArrayList<String>();
        if (value instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                keys.add(String.valueOf(i));
            }
        }
        keys.sort(KEY_ORDER);
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        for (String key : keys) {
            DataSnapshot child = child(key);
            if (child.exists()) {
                children.add(child);
            }
        }
        return children;
    }
}
