// Stand-in for Firebase Auth's user (SDK not served): an account held by the in-memory FirebaseAuth.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    final String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** No mail is sent: the request is logged. */
    public Task<Void> sendEmailVerification() {
        Log.i("FirebaseAuth", "verification mail to " + email);
        return Tasks.forResult(null);
    }
}
