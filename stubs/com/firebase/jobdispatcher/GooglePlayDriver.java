// Stand-in for Firebase JobDispatcher's GooglePlayDriver: the Driver for the app's Context. The app
// schedules no job through it, so it holds nothing.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver implements Driver {
    public GooglePlayDriver(Context context) {
    }
}
