/*
 * Stand-in (not the real Firestore client): firebase-firestore is not served to this build, so
 * this class offers only the calls app.common.FirestoreManager makes - getInstance(),
 * collection(name).document(id).set(map, SetOptions.merge()) - and keeps the documents
 * in memory for the life of the process.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseFirestore {

    private static FirebaseFirestore instance;
    final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }
}
