package com.aldatix.wasoolipro.service;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class NotificationScheduler extends JobService {

   private final void handleJob(JobParameters job) {
   }

   @Override
   public boolean onStartJob(JobParameters job) {
      handleJob(job);
      // The job's work is done when handleJob returns, so nothing is left running
      return false;
   }

   @Override
   public boolean onStopJob(JobParameters job) {
      // Returning true asks the dispatcher to reschedule the job when it is stopped early.
      return true;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Initializes analytics whenever the service is created.
      FirebaseAnalytics.getInstance(this);
   }
}
