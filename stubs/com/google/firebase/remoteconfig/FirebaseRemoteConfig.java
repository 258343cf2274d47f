// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): only
// what momo calls. There is no server here: the values are the defaults that the app sets, and
// fetchAndActivate completes successfully with them.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** setConfigSettings(settings) */
    public synchronized void a(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** setDefaults(map): replaces the defaults. */
    public synchronized void a(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /**
     * fetchAndActivate(): nothing is fetched, so the active values stay the defaults; the result
     * tells whether new fetched values were activated, which is never the case here.
     */
    public Task<Boolean> c() {
        Task<Boolean> task = new Task<>();
        task.setResult(Boolean.FALSE);
        return task;
    }

    /** The default for the key as a string, or "" when the key has none. */
    public synchronized String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
