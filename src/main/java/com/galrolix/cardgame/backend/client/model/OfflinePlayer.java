/*
 * Holds one player's table state: the hand, matched cards, thrown cards, score, money, seat and
 * identity fields. Every member is a plain getter, setter or single list add/remove, with no
 * checks and no copying. The list getters return the live lists, so a caller that changes them
 * changes the player directly. The list setters replace the reference, so later edits to the old
 * list no longer reach the player.
 */
package com.galrolix.cardgame.backend.client.model;

import com.galrolix.cardgame.ui.phom.CardView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class OfflinePlayer {
    private List<CardView> cards = new ArrayList<>();
    private List<CardView> matches = new ArrayList<>();
    private List<CardView> thrown = new ArrayList<>();
    private List<Integer> originalThrown = new ArrayList<>();
    private boolean isArranging = false;
    private boolean isHuman = false;
    private String playerName;
    /**
     * Every player starts at 1000 points until setScores replaces the value.
     */
    private int scores = 1000;
    private int money = 0;
    private int playerPosition;

    /**
     * Stays null until setGroupBestList is called, so callers must set it before reading.
     */
    private LinkedList<TreeSet<Integer>> groupBestList;

    private String avatarImageUrl;
    private String playerId;
    private int matchMoney = 0;

    /**
     * Seat index used by getDisplayName, which shows it plus one.
     */
    public OfflinePlayer(int position) {
        // A position above 4 returns early and leaves playerPosition at 0, so new
        // OfflinePlayer(5).getPosition() gives 0, the same as seat 0. Negative values are stored
        // unchanged.
        if (position > 4)
            return;
        this.playerPosition = position;
    }

    public int getPosition() {
        return playerPosition;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void addMoney(int money) {
        this.money += money;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getDisplayName() {
        // Seat 2 with name "X" gives "3. X". A name never set prints as "3. null", because %s
        // formats null that way.
        return String.format(Locale.getDefault(), "%d. %s", this.getPosition() + 1, this.getPlayerName());
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /**
     * Returns the live list of card ids. Nothing in this class adds to it, so it stays empty until
     * a caller fills it through this reference.
     */
    public List<Integer> getOriginalThrow() {
        return originalThrown;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    public int getScores() {
        return scores;
    }

    public boolean isHuman() {
        return isHuman;
    }

    public void setHuman(boolean human) {
        isHuman = human;
    }

    public boolean isArranging() {
        return isArranging;
    }

    public void setArranging(boolean arranging) {
        isArranging = arranging;
    }

    public List<CardView> getThrownCards() {
        return thrown;
    }

    public void setThrown(List<CardView> cards) {
        this.thrown = cards;
    }

    public List<CardView> getMatches() {
        return matches;
    }

    public void setMatches(List<CardView> matches) {
        this.matches = matches;
    }

    public List<CardView> getCards() {
        return cards;
    }

    public void setCards(List<CardView> cards) {
        this.cards = cards;
    }

    public void addThrown(CardView cardView) {
        thrown.add(cardView);
    }

    public void addCards(CardView pickedCardView) {
        cards.add(pickedCardView);
    }

    public void removeCards(CardView cardView) {
        // List.remove(Object) drops only the first element equal to the card, and leaves the hand
        // unchanged if there is none.
        cards.remove(cardView);
    }

    public void setGroupBestList(LinkedList<TreeSet<Integer>> groupBestList) {
        this.groupBestList = groupBestList;
    }

    public LinkedList<TreeSet<Integer>> getGroupBestList() {
        return groupBestList;
    }

    public String getAvatarImageUrl() {
        return avatarImageUrl;
    }

    public void setAvatarImageUrl(String avatarImageUrl) {
        this.avatarImageUrl = avatarImageUrl;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public int getMatchMoney() {
        return matchMoney;
    }

    public void setMatchMoney(int matchMoney) {
        this.matchMoney = matchMoney;
    }

    private String mAppVersionCode;

    public void setAppVersion(String appVersion) {
        this.mAppVersionCode = appVersion;
    }

    public String getAppVersionCode() {
        return mAppVersionCode;
    }
}
