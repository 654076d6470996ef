package com.galrolix.cardgame.model;

/**
 * One player in the host's cards info. The snake_case field names are the JSON keys that
 * PhomEngineController.getPlayerCardsInfo writes, so renaming a field changes its key.
 */
public class JSONPlayer {
    private int position;
    private String name;
    /**
     * Card ids joined by the card separator. A key with no cards is left out of the JSON, so the
     * field is then null.
     */
    private String cards;
    private String thrown_cards;
    private String original_thrown_cards;
    private String ate_cards;
    private int score;
    private String player_id;
    private boolean is_human;
    /**
     * Only written for the host's own seat, so it is null for the other players.
     */
    private String client_verion;

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getCards() {
        return cards;
    }

    public String getThrown_cards() {
        return thrown_cards;
    }

    public String getOriginal_thrown_cards() {
        return original_thrown_cards;
    }

    public String getAte_cards() {
        return ate_cards;
    }

    public int getScore() {
        return score;
    }

    public String getPlayer_id() {
        return player_id;
    }

    public boolean isIs_human() {
        return is_human;
    }

    public String getClient_verion() {
        return client_verion;
    }
}
