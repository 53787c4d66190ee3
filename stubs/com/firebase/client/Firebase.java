// Stand-in for the Firebase client: the app's Firebase database server can't be reached here, so
// this client answers from a JSON tree in a local file, named by the system property
// "firebase.data" (default stubs/firebase.json). The URL's path is the place in that tree; its
// host is not used. A value set through setValue is written to that file and handed to each value
// listener added on that file and not removed, as the server would push it.
package com.firebase.client;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Firebase {
    /**
     * Each value listener added and not removed, with the data file and the URL it was added on.
     */
    private static final Map<ValueEventListener, String[]> LISTENERS = new HashMap<ValueEventListener, String[]>();

    private final String url;

    public Firebase(String url) {
        this.url = url;
    }

    /**
     * The local file needs no context; the call is kept so that the app's start stays as it is.
     */
    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String path) {
        return new Firebase(url.replaceAll("/+$", "") + "/" + path);
    }

    private static String dataFile() {
        return System.getProperty("firebase.data", "stubs/firebase.json");
    }

    private static Object read(String file) throws IOException, JSONException {
        return new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue();
    }

    private String path() {
        return URI.create(url).getPath().replaceAll("^/+|/+$", "");
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object tree;
        try {
            tree = read(dataFile());
        } catch (IOException | JSONException e) {
            listener.onCancelled(new FirebaseError());
            return;
        }
        DataSnapshot snapshot = new DataSnapshot(tree);
        String path = path();
        // The listener is called before this returns; the Firebase client calls listeners later,
        // on the main thread.
        listener.onDataChange(path.isEmpty() ? snapshot : snapshot.child(path));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LISTENERS.put(listener, new String[] {dataFile(), url});
        addListenerForSingleValueEvent(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * Writes the value at this place, under places that already hold objects, and hands the data to
     * the listeners added on the same file.
     */
    public void setValue(Object value) throws IOException, JSONException {
        String file = dataFile();
        JSONObject tree = (JSONObject) read(file);
        String[] keys = path().split("/");
        JSONObject parent = tree;
        for (int i = 0; i < keys.length - 1; i++) {
            // A missing parent throws here; the Firebase client creates it.
            parent = parent.getJSONObject(keys[i]);
        }
        parent.put(keys[keys.length - 1], value);
        Files.write(Paths.get(file), tree.toString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<ValueEventListener, String[]> entry : new ArrayList<Map.Entry<ValueEventListener, String[]>>(LISTENERS.entrySet())) {
            if (entry.getValue()[0].equals(file)) {
                new Firebase(entry.getValue()[1]).addListenerForSingleValueEvent(entry.getKey());
            }
        }
    }
}
