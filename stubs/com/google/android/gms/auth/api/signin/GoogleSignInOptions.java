// Stand-in for Google Play services' GoogleSignInOptions: which sign-in is asked for. Only the
// games sign-in exists here.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
