/*
 * Plain mutable record of one leaderboard: id and display name, plus boxed time, level and minimum
 * score that may be null; the constructor takes the id first.
 */
package com.galrolix.cardgame.app;

public class PhomLeaderboard {
    public String name;
    public String id;

    public Long time;
    public Integer level;
    public Integer minScores;

    public PhomLeaderboard(String id, String name, Long time, Integer level, Integer minScores) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.level = level;
        this.minScores = minScores;
    }
}
