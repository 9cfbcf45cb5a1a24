// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException: a wrong password or phone code.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
