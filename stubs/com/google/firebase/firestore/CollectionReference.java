// Stand-in for a Firestore collection reference: the query of all documents in one collection of
// the local store, and the way to its documents.
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String collectionPath) {
        super(db, collectionPath, new ArrayList<>(), new ArrayList<>());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, collectionPath + "/" + documentPath);
    }
}
