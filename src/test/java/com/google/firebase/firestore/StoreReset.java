package com.google.firebase.firestore;

/** Lets tests start from an empty document store. */
public final class StoreReset {
    public static void clear() {
        FirebaseFirestore.getInstance().clear();
    }
}
