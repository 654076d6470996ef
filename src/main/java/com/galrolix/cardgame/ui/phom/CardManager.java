package com.galrolix.cardgame.ui.phom;

import android.content.Context;
import android.graphics.Point;

import com.galrolix.cardgame.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Owns the 52 CardViews indexed by card ID, four players' hands, and the center pile.
 */
public class CardManager {


    private List<CardView> cards = new ArrayList<>();
    private ArrayList<ArrayList<CardView>> playersCardsBmp = new ArrayList<>();

    private List<CardView> centerCards = new ArrayList<>();
    private Context context;

    /**
     * Rows are ranks A to K with four suits each, so card ID i uses ids[i] and has rank index i /
     * 4. ID 13 is row "4", second entry.
     */
    private int[] ids = new int[]{
            R.drawable.card_ac, R.drawable.card_ar, R.drawable.card_at, R.drawable.card_ab, // A
            R.drawable.card_2c, R.drawable.card_2r, R.drawable.card_2t, R.drawable.card_2b, // 2
            R.drawable.card_3c, R.drawable.card_3r, R.drawable.card_3t, R.drawable.card_3b, // 3
            R.drawable.card_4c, R.drawable.card_4r, R.drawable.card_4t, R.drawable.card_4b, // 4
            R.drawable.card_5c, R.drawable.card_5r, R.drawable.card_5t, R.drawable.card_5b, // 5
            R.drawable.card_6c, R.drawable.card_6r, R.drawable.card_6t, R.drawable.card_6b, // 6
            R.drawable.card_7c, R.drawable.card_7r, R.drawable.card_7t, R.drawable.card_7b, // 7
            R.drawable.card_8c, R.drawable.card_8r, R.drawable.card_8t, R.drawable.card_8b, // 8
            R.drawable.card_9c, R.drawable.card_9r, R.drawable.card_9t, R.drawable.card_9b, // 9
            R.drawable.card_10c, R.drawable.card_10r, R.drawable.card_10t, R.drawable.card_10b, // 10
            R.drawable.card_jc, R.drawable.card_jr, R.drawable.card_jt, R.drawable.card_jb, // J
            R.drawable.card_qc, R.drawable.card_qr, R.drawable.card_qt, R.drawable.card_qb, // Q
            R.drawable.card_kc, R.drawable.card_kr, R.drawable.card_kt, R.drawable.card_kb, // K
    };

    private final int BackSideResourceIndex = R.drawable.card_back;

    public CardManager(Context context) {
        this.context = context;
    }

    /**
     * Call once only. Each call adds 52 more cards and four more hands. Every card starts at
     * (0,0).
     */
    public void initializeCards() {
        CustomPoint point = new CustomPoint();
        // create all cards and put them in the center
        for (int i = 0; i < GameOption.CARD_MAX; i++) {
            // The card ID equals its index in cards, which setCardSide relies on.
            cards.add(new CardView(context, ids[i], point, i));

            centerCards.add(cards.get(i));
        }

        for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
            playersCardsBmp.add(new ArrayList<CardView>());
        }
    }

    /**
     * dealerIndex must be 0..3. Hands are not cleared here, so they must be empty, or the get(i)
     * calls below address earlier cards.
     */
    public void distributeCard(int dealerIndex) {
        // clear center cards
        centerCards.clear();

        List<Integer> cardIDs = new LinkedList<>();
        List<Integer> randomIDs = new LinkedList<>();
        CustomPoint point = new CustomPoint();
        Random random = new Random();

        // create random id to distribute
        for (int i = 0; i < GameOption.CARD_MAX; i++) {
            randomIDs.add(i);
        }

        // Each step removes a uniformly random remaining ID, giving a random order of all 52.
        while (randomIDs.size() > 0) {
            cardIDs.add(randomIDs.remove(random.nextInt(randomIDs.size())));
        }

        // separate random ids to 4 player's cards
        for (int i = 0; i < GameOption.CARD_NUM; i++) {
            for (int j = 0; j < GameOption.PLAYER_NUM; j++) {
                playersCardsBmp.get(j).add(cards.get(cardIDs.remove((cardIDs.size() - 1))));
                // Dealt cards are reset to (0,0).
                playersCardsBmp.get(j).get(i).setPosition(point.x, point.y);
            }
        }

        // distribute card to dealer player
        playersCardsBmp.get(dealerIndex).add(cards.get(cardIDs.remove((cardIDs.size() - 1))));
        // The dealer's extra card lands at index CARD_NUM.
        playersCardsBmp.get(dealerIndex).get(GameOption.CARD_NUM).setPosition(point.x, point.y);

        // distribute center cards
        while (cardIDs.size() > 0) {
            centerCards.add(cards.get(cardIDs.remove(0)));
        }
    }

    public List<CardView> getPlayerCards(int playerID) {
        return playersCardsBmp.get(playerID);
    }

    public void removeCenterCard(int index) {
        centerCards.remove(index);
    }

    public List<CardView> getCenterCards() {
        return centerCards;
    }

    public List<CardView> getCards() {
        return cards;
    }

    public CardView getCard(int cardID) {
        return cards.get(cardID);
    }

    /**
     * arrange cards on a player
     *
     * @param cards
     * @param playerID
     */
    public void arrangeCards(List<CardView> cards, int playerID) {
        // Centres the hand on x[playerID] by shifting left half its span, unless that would go
        // below 0. With 5 cards, offset 20 and x 100, the shift is 4 * 20 / 2 = 40, giving 60, 80,
        // 100, 120 and 140. y steps by OFFSET_Y per card.
        int position_fixer = 0;

        position_fixer = (cards.size() - 1) * GameOption.OFFSET_X[2][playerID] / 2;

        if ((GameOption.x[playerID] - position_fixer) < 0) {
            position_fixer = 0;
        }

        for (int i = 0; i < cards.size(); i++) {
            int x = GameOption.x[playerID] - position_fixer + GameOption.OFFSET_X[2][playerID] * i;
            int y = GameOption.y[playerID] + GameOption.OFFSET_Y[playerID] * i;

            cards.get(i).setPosition(x, y);
        }
    }

    /**
     * get next position for cards in hand
     *
     * @param cards
     * @param playerID
     * @return next position of card
     */
    public Point getNextCardPosition(List<CardView> cards, int playerID) {
        // Uses the current centring. With the hand above, the new card goes to 160. After
        // arrangeCards with 6 cards the shift is 50, so it moves to 150.
        int position_fixer = (cards.size() - 1) * GameOption.OFFSET_X[2][playerID] / 2;

        if ((GameOption.x[playerID] - position_fixer) < 0) {
            position_fixer = 0;
        }

        int i = cards.size();
        int x = GameOption.x[playerID] - position_fixer + GameOption.OFFSET_X[2][playerID] * i;
        int y = GameOption.y[playerID] + i * GameOption.OFFSET_Y[playerID];

        Point point = new Point();
        point.set(x, y);

        return point;
    }

    /**
     * arrange center cards
     *
     * @param centerCards
     */
    public void arrangeCenterCards(List<CardView> centerCards) {
        // Each center card sits 1 px below the previous one, forming a stacked edge.
        for (int i = 0; i < centerCards.size(); i++) {
            centerCards.get(i).setPosition(GameOption.CENTER_CARD_X, GameOption.CENTER_CARD_Y + i);
        }
    }

    /**
     * arrange cards of a match
     *
     * @param matches
     * @param matchID
     */
    public void arrangeMatches(List<CardView> matches, int matchID) {
        // Match cards form one row starting at MATCHES_X, spaced by COMMON_OFFSET_X for that
        // match.
        for (int i = 0; i < matches.size(); i++) {
            matches.get(i).setPosition(GameOption.MATCHES_X[matchID] + GameOption.COMMON_OFFSET_X[matchID] * i,
                    GameOption.MATCHES_Y[matchID]);
        }
    }

    /**
     * arrage cards thrown
     *
     * @param CardsThrown
     * @param playerThrowID
     * @param reverse
     */
    public void arrangeCardsThrown(final List<CardView> CardsThrown,
                                   final int playerThrowID, final boolean reverse) {
        // work on a snapshot so the source list may change meanwhile
        List<CardView> cardsSnapshot = new ArrayList<>(CardsThrown);
        // For my seat and the next one, the row is shifted left by its full width so it ends at
        // THROWN_X. With 3 cards and offset 20 they sit at.
        int NearFixer = 0;
        if (playerThrowID == GameOption.TEMP_MY_ID
                || playerThrowID == (GameOption.TEMP_MY_ID + 1) % GameOption.PLAYER_NUM) {
            NearFixer = cardsSnapshot.size() * GameOption.COMMON_OFFSET_X[playerThrowID];
        }

        for (int i = 0; i < cardsSnapshot.size(); i++) {
            int cardX = GameOption.THROWN_X[playerThrowID] - NearFixer + GameOption.COMMON_OFFSET_X[playerThrowID] * i;
            int cardY = GameOption.THROWN_Y[playerThrowID];

            // skip null entries
            if (cardsSnapshot.get(i) != null)
                cardsSnapshot.get(i).setPosition(cardX, cardY);
        }
    }

    /**
     * get next position to throw cards
     *
     * @param cardsThrown
     * @param playerThrowID
     * @param reverse
     * @return Point
     */
    public Point getNextCardThrownPosition(List<CardView> cardsThrown, int playerThrowID, boolean reverse) {
        int NearFixer = 0;
        if (playerThrowID == GameOption.TEMP_MY_ID
                || playerThrowID == (GameOption.TEMP_MY_ID + 1) % GameOption.PLAYER_NUM) {
            NearFixer = cardsThrown.size() * GameOption.COMMON_OFFSET_X[playerThrowID];
        }

        // For those two seats this always equals THROWN_X, because the shift cancels the slot
        // offset. Other seats get THROWN_X + offset * size.
        int cardX = GameOption.THROWN_X[playerThrowID] - NearFixer + GameOption.COMMON_OFFSET_X[playerThrowID] * (cardsThrown.size());
        int cardY = GameOption.THROWN_Y[playerThrowID];

        Point point = new Point();
        point.set(cardX, cardY);

        return point;
    }

    /**
     * arrage list cards
     *
     * @param _cards
     * @param x
     * @param y
     * @param distance
     */
    public void arrangeCardList(List<CardView> _cards, int x, int y, int distance) {
        // Cards are laid left to right from x, spaced by distance, all on row y.
        int i = 0;
        for (CardView card : _cards) {

            card.setPosition(x + i * distance, y);
            i++;
        }
    }

    /**
     * The front face is looked up by card ID in ids. The back uses card_back.
     */
    public void setCardSide(CardView card, SideType type) {
        switch (type) {
            case BackSide:
                card.setBitmap(context, BackSideResourceIndex);
                break;
            case FrontSide:
                card.setBitmap(context, ids[card.getCardID()]);
        }
    }

    public enum SideType {
        FrontSide,
        BackSide
    }
}
