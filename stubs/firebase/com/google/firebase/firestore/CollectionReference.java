/*
 * Stand-in (not the real Firestore client): a collection path of the in-memory FirebaseFirestore
 * stand-in; only document(id) is offered.
 */
package com.google.firebase.firestore;

public final class CollectionReference {

    private final FirebaseFirestore store;
    private final String path;

    CollectionReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, path + "/" + id);
    }
}
