// Stand-in for Firestore's listener handle: remove() stops the snapshot listener it was returned
// for.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    void remove();
}
