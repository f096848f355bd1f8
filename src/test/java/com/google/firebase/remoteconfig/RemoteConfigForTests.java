package com.google.firebase.remoteconfig;

import java.util.Properties;

/** Lets a test publish other Remote Config values (null serves remote-config.properties again). */
public final class RemoteConfigForTests {
    public static void publish(Properties values) {
        FirebaseRemoteConfig.publishForTests(values);
    }
}
