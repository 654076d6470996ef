/*
 * Callbacks through which a game server reports host creation success or failure, a player
 * joining, and a client connecting.
 */
package com.galrolix.cardgame.backend.server;

import com.galrolix.cardgame.backend.client.model.OnlinePlayer;

public interface GameServerListener {
    void onCreatedHostSuccess(TCPIPPhomServerController server);

    void onCreatedHostError(String message);

    void onJoinedPlayer(OnlinePlayer player);

    void onConnectedClient(ClientSession session);
}
