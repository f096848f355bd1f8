package com.aldatix.wasoolipro;

import android.app.Application;

public final class WasooliApplication extends Application {
  @Override
  public void onCreate() {
    // Only defers to Application; no app-wide setup runs at startup.
    super.onCreate();
  }
}
