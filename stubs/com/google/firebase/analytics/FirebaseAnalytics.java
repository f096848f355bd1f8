// Stand-in for Firebase Analytics. There is no analytics service here: events are written to the
// log and kept nowhere else.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "screen_view: " + screenName + " (" + screenClassOverride + ") in "
                + activity.getClass().getSimpleName());
    }
}
