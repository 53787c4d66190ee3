// Stand-in for the Firebase client: the app's Firebase database server can't be reached here, so
// this client answers from a JSON tree in a local file, named by the system property
// "firebase.data" (default stubs/firebase.json). The URL's path is the place in that tree; its
// host is not used.
package com.firebase.client;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Firebase {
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

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object tree;
        try {
            String file = System.getProperty("firebase.data", "stubs/firebase.json");
            tree = new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue();
        } catch (IOException | JSONException e) {
            listener.onCancelled(new FirebaseError());
            return;
        }
        DataSnapshot snapshot = new DataSnapshot(tree);
        String path = URI.create(url).getPath().replaceAll("^/+|/+$", "");
        listener.onDataChange(path.isEmpty() ? snapshot : snapshot.child(path));
    }

    /**
     * The file is read once: later changes to it are not pushed to the listener.
     */
    public void addValueEventListener(ValueEventListener listener) {
        addListenerForSingleValueEvent(listener);
    }
}
