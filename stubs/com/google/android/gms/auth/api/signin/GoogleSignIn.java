// Stand-in for Google Play services' GoogleSignIn: no sign-in service here. The sign-in
// screen's result Intent carries the account in the EXTRA_* extras below, and the last
// signed-in account is kept in memory for the life of the process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {
    /** String extra: the account id; a result without it is a failed sign-in. */
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";
    /** String extra: the account's display name (optional). */
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.DISPLAY_NAME";
    /** Uri or String extra: the account's photo (optional). */
    public static final String EXTRA_PHOTO_URI = "com.google.android.gms.auth.PHOTO_URI";

    private static GoogleSignInAccount sLastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }

    /**
     * Reads the account from the sign-in screen's result and remembers it. Fails with an
     * ApiException when data is null or has no account id (the screen was cancelled).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        Bundle extras = data == null ? null : data.getExtras();
        String id = extras == null ? null : extras.getString(EXTRA_ACCOUNT_ID);
        if (TextUtils.isEmpty(id)) {
            source.setException(new ApiException("Sign-in was cancelled or returned no account"));
            return source.getTask();
        }
        Object photo = extras.get(EXTRA_PHOTO_URI);
        Uri photoUrl = null;
        if (photo instanceof Uri) {
            photoUrl = (Uri) photo;
        } else if (photo instanceof String && !TextUtils.isEmpty((String) photo)) {
            photoUrl = Uri.parse((String) photo);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, extras.getString(EXTRA_DISPLAY_NAME), photoUrl);
        setLastAccount(account);
        source.setResult(account);
        return source.getTask();
    }

    static synchronized void setLastAccount(GoogleSignInAccount account) {
        sLastAccount = account;
    }
}
