// Stand-in for com.google.firebase.auth.FirebaseUser: an account held in memory by the FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
    final String uid;
    final String provider;
    String email;
    String displayName;
    Uri photoUrl;
    String phoneNumber;
    String googleSubject;

    FirebaseUser(String uid, String provider) {
        this.uid = uid;
        this.provider = provider;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getEmail() {
        return email;
    }

    /** The provider this account signs in with ("password", "phone" or "google.com"). */
    public List<? extends UserInfo> getProviderData() {
        final FirebaseUser user = this;
        return Collections.singletonList(new UserInfo() {
            public String getUid() { return user.uid; }
            public String getProviderId() { return user.provider; }
            public String getDisplayName() { return user.displayName; }
            public Uri getPhotoUrl() { return user.photoUrl; }
            public String getEmail() { return user.email; }
        });
    }

    /** Removes the account; it is signed out if it was the current user. */
    public Task<Void> delete() {
        return FirebaseAuth.getInstance().run(() -> {
            FirebaseAuth.getInstance().remove(this);
            return null;
        });
    }
}
