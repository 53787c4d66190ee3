// Stand-in for the Firebase client's FirebaseError (see Firebase.java): handed to onCancelled when
// the local JSON tree could not be read.
package com.firebase.client;

/**
 * Carries no code or message, unlike the Firebase client's error.
 */
public class FirebaseError {
}
