// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseReference): only what
// momo calls (child, setValue) over the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        // There is no check of key characters here, unlike Firebase, which throws
        // DatabaseException on '.', '#', '$', '[' or ']'.
        String clean = child.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? clean : path + "/" + clean);
    }

    /** Writes the value at this path; null removes it. */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        synchronized (database) {
            if (path.isEmpty()) {
                database.root.clear();
                if (value instanceof Map) {
                    database.root.putAll((Map<String, Object>) value);
                }
            } else {
                String[] parts = path.split("/+");
                Map<String, Object> node = database.root;
                for (int i = 0; i < parts.length - 1; i++) {
                    Object next = node.get(parts[i]);
                    if (!(next instanceof Map)) {
                        if (value == null) {
                            node = null;
                            break;
                        }
                        next = new LinkedHashMap<String, Object>();
                        node.put(parts[i], next);
                    }
                    node = (Map<String, Object>) next;
                }
                if (node != null) {
                    if (value == null) {
                        node.remove(parts[parts.length - 1]);
                    } else {
                        // The object is stored as given, unlike Firebase, which converts beans
                        // into maps of their properties.
                        node.put(parts[parts.length - 1], value);
                    }
                }
            }
        }
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
