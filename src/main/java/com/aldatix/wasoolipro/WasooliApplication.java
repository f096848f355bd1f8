package com.aldatix.wasoolipro;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public final class WasooliApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    // Push messages post on the "global" channel, which must exist on API 26 and up.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel("global", getString(R.string.notification_channel_global), NotificationManager.IMPORTANCE_DEFAULT);
      getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
  }
}
