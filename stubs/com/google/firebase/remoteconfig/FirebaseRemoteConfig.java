// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): only
// what momo calls. There is no console here: what it publishes is the template remote_config.json
// beside this file (a key with its value; an object or list stands for its JSON text). Each fetch
// activates the template's values, and those a test's own publish call set, over the app's defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, String> published = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** For tests: publishes a value as the console would, over the template's; a fetch activates it. */
    public synchronized void publish(String key, String value) {
        published.put(key, value);
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Replaces the defaults. */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /**
     * The published values become the active ones; the result tells whether they differ from those
     * active before.
     */
    public Task<Boolean> fetchAndActivate() {
        // Each call rereads the template and ignores the settings' minimum fetch interval, within
        // which Firebase would keep its cached values; a missing template throws here instead of
        // failing the task.
        Map<String, String> fetched = new HashMap<>();
        try (Reader r = new InputStreamReader(
                FirebaseRemoteConfig.class.getResourceAsStream("remote_config.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                fetched.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read remote_config.json", e);
        }
        boolean changed;
        synchronized (this) {
            fetched.putAll(published);
            changed = !fetched.equals(active);
            active = fetched;
        }
        Task<Boolean> task = new Task<>();
        task.setResult(changed);
        return task;
    }

    /** The active value for the key, else its default, as a string; "" when the key has neither. */
    public synchronized String getString(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
