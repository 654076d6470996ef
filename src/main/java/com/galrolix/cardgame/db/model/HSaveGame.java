/*
 * Rebuilds a match record plus a running money total from JSON bytes, and writes itself back out
 * as JSON through toString. The bytes of toString's output can therefore be fed to the constructor
 * again.
 */
package com.galrolix.cardgame.db.model;

import com.google.gson.Gson;
import com.galrolix.cardgame.util.GSonBuilderHelper;

public class HSaveGame extends HMatch {
    public long totalMoney;

    /**
     * Parses into a temporary HSaveGame and copies each field from it. Any failure, such as
     * malformed JSON, is only printed and leaves the fields at 0, false or null.
     */
    public HSaveGame(byte[] encodeData){
        Gson gson = GSonBuilderHelper.getGSON();
        try {
            HSaveGame savedGame = gson.fromJson(new String(encodeData), HSaveGame.class);
            this.totalMoney = savedGame.getTotalMoney();
            this.money = savedGame.getMoney();
            this.myPosition = savedGame.getMyPosition();
            this.leaderboardStringType = savedGame.getLeaderboardStringType();
            this.leaderboardType = savedGame.getLeaderboardType();
            this.gameType = savedGame.getGameType();
            this.id = savedGame.getId();
            this.includeInTotal = savedGame.isIncludeInTotal();
            this.matchInfo = savedGame.getMatchInfo();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public long getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(long totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String toString(){
        Gson gson = GSonBuilderHelper.getGSON();
        return gson.toJson(this);
    }
}
