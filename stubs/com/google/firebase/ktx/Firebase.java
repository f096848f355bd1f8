// Stand-in for the Kotlin extensions' Firebase object (com.google.firebase.ktx.Firebase), the
// receiver of entry points such as Firebase.storage.
package com.google.firebase.ktx;

public final class Firebase {
    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
