/*
 * Receives the commands a ClientSession decodes from its client, each on the thread running that
 * session's read loop. Every call passes the session so the handler can reply or find its player.
 */
package com.galrolix.cardgame.backend.server;

import org.json.JSONObject;

public interface ClientSessionListener {
    void onGetHostInfo(ClientSession clientSession);

    void onJoinPlayer(ClientSession clientSession, int position, String name, String clientVersion);

    void onGetCardsInfo(ClientSession clientSession);

    void onThrownCard(ClientSession clientSession, int id);

    void onDealAgain(ClientSession clientSession);

    void onPickedUpCenterCard(ClientSession clientSession, int id);

    /**
     * previousPlayer comes from previous_player_id and cardId from card_id.
     */
    void onPickedUpMatchCard(ClientSession clientSession, int previousPlayer, int cardId);

    void onUpdatePlayerInfo(ClientSession clientSession, JSONObject player);
}
