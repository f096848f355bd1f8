// Stand-in for a Firestore document snapshot: the document's id and its fields as they were when
// the snapshot was taken (no fields when it did not exist), read back into objects through Gson.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.Objects;

public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    // A new object each call, or null when the document does not exist
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        return FirebaseFirestore.gson.fromJson(FirebaseFirestore.gson.toJsonTree(data), valueType);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        DocumentSnapshot snapshot = (DocumentSnapshot) other;
        return id.equals(snapshot.id) && Objects.equals(data, snapshot.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, data);
    }
}
