// Stand-in for the Firebase Storage client: files are kept under the app's own files folder
// (getFilesDir()/storage/<path>). The application Context is taken from
// android.app.ActivityThread.currentApplication(), found by reflection, so callers need not pass
// one (Robolectric answers that call too).
package com.google.firebase.storage;

import android.content.Context;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context for storage", e);
        }
    }
}
