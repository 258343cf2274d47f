// Stand-in for Firebase Realtime Database's FirebaseDatabase under its obfuscated name
// com.google.firebase.database.g_2: only what momo calls. The database is an in-memory tree kept
// for the life of the process.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class g_2 {

    private static g_2 instance;

    final Map<String, Object> root = new LinkedHashMap<>();

    /** getInstance() */
    public static synchronized g_2 c() {
        if (instance == null) {
            instance = new g_2();
        }
        return instance;
    }

    /** getReference(): the root of the tree. */
    public d_2 a() {
        return new d_2(this, "");
    }
}
