// Stand-in for Firestore's choice of whether snapshot listeners also hear metadata-only changes.
// The local store has no pending or cached states, so listeners hear data changes only.
package com.google.firebase.firestore;

public enum MetadataChanges {
    INCLUDE
}
