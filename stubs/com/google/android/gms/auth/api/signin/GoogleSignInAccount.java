// Stand-in for Google Play services' GoogleSignInAccount: the signed-in user.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;
    private final Uri mPhotoUrl;

    GoogleSignInAccount(String id, String displayName, Uri photoUrl) {
        mId = id;
        mDisplayName = displayName;
        mPhotoUrl = photoUrl;
    }

    public String getId() {
        return mId;
    }

    /**
     * Null when the sign-in result carried no name.
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Null when the sign-in result carried no photo.
     */
    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    /**
     * Accounts here never expire.
     */
    public boolean isExpired() {
        return false;
    }
}
