/*
 * Adds network state to a seated player: client address, a join flag, the owning session and a
 * deal-again flag. Both constructors and reset() set all four through initWithDefault. They also
 * mark the player as not human, while the inherited cards, name and money are left untouched.
 */
package com.galrolix.cardgame.backend.client.model;

import com.galrolix.cardgame.backend.server.ClientSession;

public class OnlinePlayer extends OfflinePlayer {
    private String mClientIP;
    private boolean mJoined;
    private ClientSession mClientSession;
    public boolean isDealAgain;

    public OnlinePlayer(int position) {
        super(position);
        initWithDefault();
    }

    public OnlinePlayer() {
        // Passes -1 as the seat, which the parent stores because it rejects only values above 4.
        // getDisplayName then shows "0. name".
        super(-1);
        initWithDefault();
    }

    private void initWithDefault() {
        mClientIP = "no_ip";
        mJoined = false;
        mClientSession = null;
        isDealAgain = false;
        // Runs on every reset as well, so a reset player is always non-human until setHuman is
        // called again.
        setHuman(false);
    }

    public String getClientIP() {
        return mClientIP;
    }

    public void setClientIP(String clientIP) {
        mClientIP = clientIP;
    }

    public boolean wasJoined() {
        return mJoined;
    }

    public void setJoined(boolean joined) {
        mJoined = joined;
    }

    @Override
    public String toString() {
        return this.getPlayerName();
    }

    /**
     * Lets the caller supply localized text. The join flag only picks which of the two strings
     * comes back.
     */
    public String getStatusName(String joinMessage, String awaitingMessage) {
        return mJoined ? joinMessage : awaitingMessage;
    }

    public void reset() {
        initWithDefault();
    }

    public ClientSession getClientSession() {
        return mClientSession;
    }

    public void setClientSession(ClientSession clientSession) {
        mClientSession = clientSession;
    }
}
