/*
 * Kotlin-style one-argument function object whose `invoke` casts its argument to a Remote Config
 * settings builder, applies the fetch interval, and returns `Unit`; `MainActivity` passes the
 * shared `instance` to `remoteConfigSettings`.
 */
package com.aldatix.wasoolipro.ui.main;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FetchSettings extends Lambda implements Function1 {
   public static final FetchSettings instance = new FetchSettings();

   FetchSettings() {
      super(1);
   }

   @Override
   public Object invoke(Object builder) {
      this.applySettings((FirebaseRemoteConfigSettings.Builder)builder);
      return Unit.INSTANCE;
   }

   public final void applySettings(FirebaseRemoteConfigSettings.Builder builder) {
      // 7200 seconds is two hours, so within that window a fetch can be served from cached values
      // instead of the server.
      builder.setMinimumFetchIntervalInSeconds(7200L);
   }
}
