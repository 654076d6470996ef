package com.galrolix.cardgame.backend.client;

import com.galrolix.cardgame.backend.client.model.OnlinePlayer;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every callback runs on the session's reading thread. onLostConnection fires once, when the read
 * loop ends.
 */
public interface ServerSessionListener {
    public void onLostConnection();

    public void onUpdatedHostInfo(ServerSession _this, ArrayList<OnlinePlayer> players);

    public void onJoined(ServerSession _this, String status, String message, int position);

    public void onUpdatedCardsInfo(ServerSession _this, JSONObject message);

    public void onKickout(ServerSession _this, JSONObject message);
}
