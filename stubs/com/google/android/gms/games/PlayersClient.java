// Stand-in for Play Games' PlayersClient: the current player is the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public final class PlayersClient {
    private final GoogleSignInAccount mAccount;

    PlayersClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (Games.refuses(mAccount)) {
            return Games.refused(mAccount);
        }
        return Games.done(Games.playerOf(mAccount));
    }
}
