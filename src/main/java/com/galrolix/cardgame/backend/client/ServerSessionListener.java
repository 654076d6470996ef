/*
 * Callbacks that ServerSession makes from its reading thread, one for each recognised command,
 * plus onLostConnection when the read loop stops; GameClient implements them.
 */
package com.galrolix.cardgame.backend.client;

import com.galrolix.cardgame.backend.client.model.OnlinePlayer;

import java.util.ArrayList;

import org.json.JSONObject;

public interface ServerSessionListener {
    public void onLostConnection();

    public void onUpdatedHostInfo(ServerSession serverSession, ArrayList<OnlinePlayer> players);

    public void onJoined(ServerSession serverSession, String status, String message, int position);

    public void onUpdatedCardsInfo(ServerSession serverSession, JSONObject message);

    public void onKickout(ServerSession serverSession, JSONObject message);
}
