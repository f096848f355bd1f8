// Stand-in for the Storage Kotlin extensions as Java sees them: Firebase.storage is
// StorageKt.getStorage(Firebase.INSTANCE).
package com.google.firebase.storage.ktx;

import com.google.firebase.ktx.Firebase;
import com.google.firebase.storage.FirebaseStorage;

public final class StorageKt {

    private StorageKt() {
    }

    public static FirebaseStorage getStorage(Firebase firebase) {
        return FirebaseStorage.getInstance();
    }
}
