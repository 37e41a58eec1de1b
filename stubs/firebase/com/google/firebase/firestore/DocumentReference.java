/*
 * Stand-in (not the real Firestore client): one document of the in-memory FirebaseFirestore
 * stand-in. set() writes (merging with SetOptions.merge()) and completes its Task at once.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class DocumentReference {

    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (store.documents) {
            Map<String, Object> doc = options != null && options.merge && store.documents.containsKey(path)
                    ? store.documents.get(path) : new HashMap<>();
            doc.putAll(data);
            store.documents.put(path, doc);
        }
        return Tasks.forResult(null);
    }
}
