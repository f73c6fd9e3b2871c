// Stand-in for Firebase Auth's sign-in result (SDK not served): the app reads the user from getCurrentUser().
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
