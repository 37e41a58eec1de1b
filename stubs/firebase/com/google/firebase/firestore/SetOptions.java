/*
 * Stand-in (not the real Firestore client): the merge option of the in-memory FirebaseFirestore
 * stand-in's DocumentReference.set().
 */
package com.google.firebase.firestore;

public final class SetOptions {

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
