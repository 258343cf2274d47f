// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): only what momo calls. Signs in
// locally: anonymous sign-in makes a new uid; email and password are checked against an in-memory
// account list kept for the life of the process.
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private static final class Account {
        final String uid;
        final String password;

        Account(String uid, String password) {
            this.uid = uid;
            this.password = password;
        }
    }

    private static final class Result implements AuthResult {
    }

    private final Map<String, Account> accounts = new HashMap<>();
    /**
     * This is lost when the process ends, unlike Firebase Auth, which keeps the signed-in user
     * across restarts.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static String key(String email) {
        return email.trim().toLowerCase();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Task<AuthResult> task = new Task<>();
        // A null or empty email fails the task here, while Firebase Auth throws
        // IllegalArgumentException at the call.
        if (!isEmail(email)) {
            task.setException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
            return task;
        }
        Account account = accounts.get(key(email));
        if (account == null) {
            task.setException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        } else if (password == null || !account.password.equals(password)) {
            task.setException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
        } else {
            currentUser = new FirebaseUser(account.uid);
            task.setResult(new Result());
        }
        return task;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Task<AuthResult> task = new Task<>();
        if (!isEmail(email)) {
            task.setException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        } else if (password == null || password.length() < 6) {
            // Firebase Auth fails with FirebaseAuthWeakPasswordException here, which is a subclass
            // of this one.
            task.setException(new FirebaseAuthInvalidCredentialsException("The given password is invalid. Password should be at least 6 characters."));
        } else if (accounts.containsKey(key(email))) {
            // Firebase Auth fails with FirebaseAuthUserCollisionException here, not a plain
            // FirebaseException.
            task.setException(new FirebaseException("The email address is already in use by another account."));
        } else {
            Account account = new Account(newUid(), password);
            accounts.put(key(email), account);
            currentUser = new FirebaseUser(account.uid);
            task.setResult(new Result());
        }
        return task;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        Task<AuthResult> task = new Task<>();
        // Each call makes a new uid, unlike Firebase Auth, which hands back the anonymous user
        // already signed in.
        currentUser = new FirebaseUser(newUid());
        task.setResult(new Result());
        return task;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
