// Stand-in for Firebase Remote Config: the served values come from remote-config.properties next
// to this class. A fetch reads that file (at most once per minimum fetch interval) and activating
// makes what was fetched the values getString returns. Tests may publish other values in place of
// the file (publishForTests), as a console would.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    // Values published by a test in place of remote-config.properties; null serves the file
    private static Properties published;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Properties fetched;
    private long fetchedAt;
    private Properties active = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Test switch, reachable only from this package: the next fetch serves these values (null
     * serves remote-config.properties again).
     */
    static void publishForTests(Properties values) {
        synchronized (instance) {
            published = values;
            instance.fetched = null;
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return onMainLooper(() -> {
            synchronized (this) {
                this.settings = settings;
            }
            return null;
        });
    }

    // True when the fetched values were activated, false when they were active already
    public Task<Boolean> fetchAndActivate() {
        return onMainLooper(() -> {
            synchronized (this) {
                long now = SystemClock.elapsedRealtime();
                if (fetched == null || now - fetchedAt >= settings.minimumFetchIntervalInSeconds * 1000L) {
                    fetched = readServedValues();
                    fetchedAt = now;
                }
                if (fetched.equals(active)) {
                    return false;
                }
                active = fetched;
                return true;
            }
        });
    }

    // The active value, or "" when the key has none
    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }

    private static Properties readServedValues() throws IOException {
        if (published != null) {
            return (Properties) published.clone();
        }
        Properties values = new Properties();
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("remote-config.properties")) {
            if (in == null) {
                throw new IOException("remote-config.properties not found");
            }
            values.load(in);
        }
        return values;
    }

    private static <T> Task<T> onMainLooper(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
