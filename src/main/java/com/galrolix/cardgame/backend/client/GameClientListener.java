/*
 * Events that GameClient relays to its registered listeners. They arrive on the client's
 * connecting thread or its session-reading thread, not on the UI thread.
 */
package com.galrolix.cardgame.backend.client;

import com.galrolix.cardgame.backend.client.model.OnlinePlayer;

import java.util.ArrayList;

import org.json.JSONObject;

public interface GameClientListener {
    public void onConnectedWithServerSuccess(GameClient gameClient);

    /**
     * Receives the caught exception's message, which may be null.
     */
    public void onConnectedWithServerError(String errorMessage);

    public void onUpdatedHostInfo(GameClient gameClient, ArrayList<OnlinePlayer> players);

    public void onJoined(GameClient gameClient, String status, String message, int position);

    public void onUpdatedCardsInfo(GameClient gameClient, JSONObject information);

    public void onKickout(GameClient gameClient, JSONObject msg);
}
