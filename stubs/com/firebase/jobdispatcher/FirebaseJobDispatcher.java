// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: made over a Driver. The app schedules
// no job through it, so it holds nothing.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public FirebaseJobDispatcher(Driver driver) {
    }
}
