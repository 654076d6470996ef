/*
 * ORMLite stores each instance as one row of the match table, holding a game type, a money amount,
 * the player's position, leaderboard identifiers as both text and a number, a flag for whether the
 * row counts toward totals, and an info string. Plain getters and setters expose every column, and
 * populateData copies all columns from another instance in one call.
 */
package com.galrolix.cardgame.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "match")
public class HMatch {
    /**
     * ORMLite assigns this on insert, so a new object that has not been saved yet holds 0.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    String leaderboardStringType;
    @DatabaseField
    int leaderboardType;

    @DatabaseField
    String gameType;
    @DatabaseField
    long money;
    @DatabaseField
    boolean includeInTotal;

    @DatabaseField
    int myPosition;
    @DatabaseField
    String matchInfo;

    /////Common Methods
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMatchInfo() {
        return matchInfo;
    }

    public void setMatchInfo(String matchInfo) {
        this.matchInfo = matchInfo;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public int getMyPosition() {
        return myPosition;
    }

    public void setMyPosition(int myPosition) {
        this.myPosition = myPosition;
    }

    public boolean isIncludeInTotal() {
        return includeInTotal;
    }

    public void setIncludeInTotal(boolean includeInTotal) {
        this.includeInTotal = includeInTotal;
    }

    public int getLeaderboardType() {
        return leaderboardType;
    }

    public void setLeaderboardType(int leaderboardType) {
        this.leaderboardType = leaderboardType;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getLeaderboardStringType() {
        return leaderboardStringType;
    }

    public void setLeaderboardStringType(String leaderboardStringType) {
        this.leaderboardStringType = leaderboardStringType;
    }

    /**
     * Copies every column, including the id, so afterwards this object stands for the same row as
     * the source. A null source throws NullPointerException.
     */
    public void populateData(HMatch match) {
        this.id = match.id;
        this.leaderboardStringType = match.leaderboardStringType;
        this.leaderboardType = match.leaderboardType;
        this.gameType = match.gameType;
        this.money = match.money;
        this.includeInTotal = match.includeInTotal;
        this. myPosition = match.myPosition;
        this. matchInfo = match.matchInfo;

    }
}
