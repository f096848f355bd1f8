// Stand-in for Firebase JobDispatcher's Driver: the backend a FirebaseJobDispatcher schedules jobs through.
package com.firebase.jobdispatcher;

public interface Driver {
}
