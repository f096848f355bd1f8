// Stand-in for Firebase JobDispatcher's JobService: a Service that runs the jobs it is given.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    /** Starts the job; true means work is still going on after this returns. */
    public abstract boolean onStartJob(JobParameters job);

    /** The job was stopped early; true asks for it to be rescheduled. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
