// Stand-in for a Firestore document reference: reads, writes and watches one document of the
// local store (FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.complete(snapshot(), null);
    }

    // Replaces the whole document with the object's fields
    public Task<Void> set(Object data) {
        db.write(path, fields(data));
        return FirebaseFirestore.complete(null, null);
    }

    // With merge, the object's fields replace those of the same name and the others stay
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = fields(data);
        Map<String, Object> existing = db.read(path);
        if (options.merge && existing != null) {
            Map<String, Object> merged = new LinkedHashMap<>(existing);
            merged.putAll(fields);
            fields = merged;
        }
        db.write(path, fields);
        return FirebaseFirestore.complete(null, null);
    }

    /**
     * Sets the named fields, given as field, value, field, value... Fails with
     * FirebaseFirestoreException when the document does not exist.
     */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("moreFieldsAndValues must hold field and value pairs");
        }
        Map<String, Object> existing = db.read(path);
        if (existing == null) {
            return FirebaseFirestore.complete(null, new FirebaseFirestoreException("No document to update: " + path));
        }
        Map<String, Object> updated = new LinkedHashMap<>(existing);
        updated.put(field, FirebaseFirestore.toStored(value));
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            updated.put((String) moreFieldsAndValues[i], FirebaseFirestore.toStored(moreFieldsAndValues[i + 1]));
        }
        db.write(path, updated);
        return FirebaseFirestore.complete(null, null);
    }

    public Task<Void> delete() {
        db.write(path, null);
        return FirebaseFirestore.complete(null, null);
    }

    // The listener hears the document now and after every change to it
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<DocumentSnapshot> listener) {
        return db.watch(this::snapshot, listener);
    }

    private DocumentSnapshot snapshot() {
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), db.read(path));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(Object data) {
        return (Map<String, Object>) FirebaseFirestore.toStored(data);
    }
}
