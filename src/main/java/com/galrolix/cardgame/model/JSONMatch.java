/*
 * Holds the state of one match as plain fields: whose turn it is, whether and how the game ended,
 * the center cards, the match type, money, a command, best groups, rankings and the player list.
 * Field names keep the underscore style, and each getter and setter maps to exactly one field with
 * no conversion.
 */
package com.galrolix.cardgame.model;

import java.util.List;

public class JSONMatch {
    /**
     * Identifier of the player whose turn it is; it is 0 until set.
     */
    private int current_playing_id;
    private boolean game_finished;
    private boolean game_finished_by_player_won;
    /**
     * Center cards, best groups and the rank list each arrive as a single string, and this class
     * does not parse them.
     */
    private String center_cards;

    private String type;
    private boolean is_matched;
    /**
     * Both money amounts are kept as text, so callers must convert them before doing arithmetic.
     */
    private String money;
    private String match_money;
    private String command;
    private String best_group_list;
    private String rank_list;

    /**
     * Stays null until setPlayers is called.
     */
    private List<JSONPlayer> players;

    public int getCurrent_playing_id() {
        return current_playing_id;
    }

    public void setCurrent_playing_id(int current_playing_id) {
        this.current_playing_id = current_playing_id;
    }
    

    public String getBest_group_list() {
        return best_group_list;
    }

    public void setBest_group_list(String best_group_list) {
        this.best_group_list = best_group_list;
    }

    public String getRank_list() {
        return rank_list;
    }

    public void setRank_list(String rank_list) {
        this.rank_list = rank_list;
    }

    public boolean isIs_matched() {
        return is_matched;
    }

    public void setIs_matched(boolean is_matched) {
        this.is_matched = is_matched;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMatch_money() {
        return match_money;
    }

    public void setMatch_money(String match_money) {
        this.match_money = match_money;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isGame_finished() {
        return game_finished;
    }

    public void setGame_finished(boolean game_finished) {
        this.game_finished = game_finished;
    }

    public boolean isGame_finished_by_player_won() {
        return game_finished_by_player_won;
    }

    public void setGame_finished_by_player_won(boolean game_finished_by_player_won) {
        this.game_finished_by_player_won = game_finished_by_player_won;
    }

    public String getCenter_cards() {
        return center_cards;
    }

    public void setCenter_cards(String center_cards) {
        this.center_cards = center_cards;
    }
    

    /**
     * Returns the stored list itself, so changes made through it alter this match.
     */
    public List<JSONPlayer> getPlayers() {
        return players;
    }

    /**
     * Stores the caller's list without copying it.
     */
    public void setPlayers(List<JSONPlayer> players) {
        this.players = players;
    }
}
