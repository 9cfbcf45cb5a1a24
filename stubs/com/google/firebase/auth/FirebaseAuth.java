// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth is a sign-in service: not rebuilt here).
// Accounts live in memory for the process. Email sign-in fails for an unknown account or a wrong password,
// account creation fails for a taken email or a password under 6 characters, phone sign-in takes only the
// code sent for its verification id, Google sign-in reads the ID token's claims. Tasks complete on the main
// looper, with Firebase's messages.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.json.JSONObject;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final List<FirebaseUser> users = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String[]> verifications = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // No mail or SMS goes out, so the language has nothing to apply to.
    public void setLanguageCode(String languageCode) {
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return run(() -> {
            FirebaseUser user = findByEmail(email);
            if (user == null || !passwords.containsKey(user.uid)) {
                throw new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted.");
            }
            if (!passwords.get(user.uid).equals(password)) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            }
            return signedIn(user);
        });
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return run(() -> {
            if (findByEmail(email) != null) {
                throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            if (password.length() < 6) {
                // The SDK throws FirebaseAuthWeakPasswordException, a subclass of
                // FirebaseAuthInvalidCredentialsException, carrying the reason; code matching on
                // the subclass sees only the parent here.
                throw new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD",
                        "An internal error has occurred. [ WEAK_PASSWORD  ]");
            }
            FirebaseUser user = newUser("password");
            user.email = email;
            passwords.put(user.uid, password);
            return signedIn(user);
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return run(() -> {
            if (credential instanceof PhoneAuthCredential) return signedIn(phoneUser((PhoneAuthCredential) credential));
            return signedIn(googleUser((GoogleAuthCredential) credential));
        });
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return run(() -> {
            if (findByEmail(email) == null) {
                throw new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted.");
            }
            return null;
        });
    }

    void codeSent(String phoneNumber, String verificationId, String code) {
        verifications.put(verificationId, new String[]{phoneNumber, code});
        lastCodes.put(phoneNumber, code);
    }

    String lastCodeFor(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }

    void remove(FirebaseUser user) {
        users.remove(user);
        passwords.remove(user.uid);
        if (currentUser == user) currentUser = null;
    }

    <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private FirebaseUser phoneUser(PhoneAuthCredential credential) throws FirebaseAuthException {
        String[] sent = verifications.get(credential.verificationId);
        if (sent == null) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid.");
        }
        if (!sent[1].equals(credential.smsCode)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid.");
        }
        for (FirebaseUser user : users) {
            if (sent[0].equals(user.phoneNumber)) return user;
        }
        FirebaseUser user = newUser(PhoneAuthProvider.PROVIDER_ID);
        user.phoneNumber = sent[0];
        return user;
    }

    // Google ID tokens are JWTs: the account is keyed by the "sub" claim and takes email, name and picture.
    private FirebaseUser googleUser(GoogleAuthCredential credential) throws FirebaseAuthException {
        JSONObject claims;
        try {
            // Only the payload is decoded. The signature, audience and expiry are never checked,
            // unlike the Firebase service, which rejects such tokens. Any well-formed token
            // therefore signs in, and a token with no "sub" claim keys the account by an empty
            // subject.
            String payload = credential.idToken.split("\\.")[1];
            claims = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired.");
        }
        String subject = claims.optString("sub");
        String email = claims.optString("email", null);
        for (FirebaseUser user : users) {
            if (subject.equals(user.googleSubject)) return user;
        }
        FirebaseUser user = email == null ? null : findByEmail(email);
        if (user == null) {
            user = newUser(GoogleAuthProvider.PROVIDER_ID);
            user.email = email;
        }
        user.googleSubject = subject;
        user.displayName = claims.optString("name", user.displayName);
        String picture = claims.optString("picture", null);
        if (picture != null) user.photoUrl = Uri.parse(picture);
        return user;
    }

    private FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : users) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private FirebaseUser newUser(String provider) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(chars.charAt(random.nextInt(chars.length())));
        FirebaseUser user = new FirebaseUser(uid.toString(), provider);
        users.add(user);
        return user;
    }

    private AuthResult signedIn(FirebaseUser user) {
        currentUser = user;
        return () -> user;
    }
}
