// Stand-in for Firebase Auth (SDK not served): accounts kept in memory (uid, email, password), one signed-in user.
// Each app process starts with the accounts of the seed file that the database stand-in reads.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts and the signed-in user live only in this process's memory, starting from the seed file
 * with each new Application. Firebase Auth keeps them on its servers and restores the signed-in
 * user after a restart, but a new process here starts signed out with only the seeded accounts.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static Object process; // the Application the instance belongs to, as in the database stand-in

    private final Map<String, FirebaseUser> accounts = new HashMap<>(); // by lower-case email
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        Object app = android.app.ActivityThread.currentApplication();
        if (instance == null || process != app) {
            instance = new FirebaseAuth();
            process = app;
            for (Map.Entry<String, Object> e : FirebaseDatabase.seed("accounts").entrySet()) {
                Map<?, ?> account = (Map<?, ?>) e.getValue();
                String email = (String) account.get("email");
                instance.accounts.put(key(email), new FirebaseUser(e.getKey(), email, (String) account.get("password")));
            }
        }
        return instance;
    }

    /**
     * The task returned here and by sign-in is already complete, unlike Firebase Auth, whose tasks
     * finish only after a server round trip.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tasks.forException(new Exception("The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new Exception("The password must have at least 6 characters."));
        }
        if (accounts.containsKey(key(email))) {
            return Tasks.forException(new Exception("The email address is already used by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, password);
        accounts.put(key(email), user);
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(key(email));
        if (user == null) {
            return Tasks.forException(new Exception("There is no account with this email address."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new Exception("The password is wrong."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    /** No mail is sent: the request is logged for an account that exists. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(key(email))) {
            return Tasks.forException(new Exception("There is no account with this email address."));
        }
        Log.i("FirebaseAuth", "password reset mail to " + email);
        return Tasks.forResult(null);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
