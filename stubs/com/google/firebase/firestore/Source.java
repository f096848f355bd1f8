// Stand-in for Firestore's read source. The local store is its own cache, so every source reads
// the same documents.
package com.google.firebase.firestore;

public enum Source {
    CACHE
}
