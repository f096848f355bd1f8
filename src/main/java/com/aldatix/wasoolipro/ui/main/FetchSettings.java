package com.aldatix.wasoolipro.ui.main;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import g.r.b.l;
import g.r.c.i_2;

/**
 * This is a single shared instance applied to the remote config settings builder in MainActivity.
 */
final class FetchSettings extends i_2 implements l {
   public static final FetchSettings instance = new FetchSettings();

   FetchSettings() {
      super(1);
   }

   /**
    * Casts the argument and delegates to applySettings.
    */
   @Override
   public Object d(Object builder) {
      this.applySettings((FirebaseRemoteConfigSettings.Builder)builder);
      return g.l.a;
   }

   public final void applySettings(FirebaseRemoteConfigSettings.Builder builder) {
      builder.e(7200L);
   }
}
