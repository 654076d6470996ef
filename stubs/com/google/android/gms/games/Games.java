// Stand-in for Play Games' Games entry point: no games service here. The clients work on
// in-memory stores kept for the life of the process, and the current player is the signed-in
// Google account. A client given a null account fails each of its tasks, and so does every
// client while a test has made the service unreachable.
package com.google.android.gms.games;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class Games {
    private static volatile boolean sUnreachable;

    private Games() {
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    static Player playerOf(GoogleSignInAccount account) {
        String name = account.getDisplayName() != null ? account.getDisplayName() : account.getId();
        return new SimplePlayer(account.getId(), name, account.getPhotoUrl());
    }

    static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }

    /**
     * Set by a test to stand for a lost connection: while it is true, every client task fails.
     */
    public static void setUnreachable(boolean unreachable) {
        sUnreachable = unreachable;
    }

    /** True when a client with this account can't serve: nobody signed in, or no connection. */
    static boolean refuses(GoogleSignInAccount account) {
        return account == null || sUnreachable;
    }

    static <T> Task<T> refused(GoogleSignInAccount account) {
        return failed(new ApiException(account == null ? "Sign-in required" : "Play Games can't be reached"));
    }

    static final class SimplePlayer implements Player {
        private final String mId;
        private final String mName;
        private final Uri mImage;

        SimplePlayer(String id, String name, Uri image) {
            mId = id;
            mName = name;
            mImage = image;
        }

        @Override
        public String getPlayerId() {
            return mId;
        }

        @Override
        public String getDisplayName() {
            return mName;
        }

        @Override
        public Uri getIconImageUri() {
            return mImage;
        }

        @Override
        public Uri getHiResImageUri() {
            return mImage;
        }
    }
}
