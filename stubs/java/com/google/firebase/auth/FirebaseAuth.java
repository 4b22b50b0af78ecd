/*
 * Stand-in for Firebase Authentication, which no registry serves. The project only declares a
 * field of this type, so the type is all there is.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private FirebaseAuth() {
    }
}
