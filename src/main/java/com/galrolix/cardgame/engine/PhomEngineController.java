/*
 * Holds the state of one card round for up to four seats: hands, thrown piles, eaten cards, the
 * center pile, whose turn it is, and end-of-round money and ranks. init must run first; it builds
 * the seats, deals, and registers them with the PhomEngine singleton for the subclass's engine
 * type, together with the center pile and a MyCardDummyEngine callback, and initData repeats that
 * registration for each new round. Moves arrive from outside through throwCard and the pick-up
 * methods, or from the engine through the callback, and each change is pushed out through the
 * subclass's sendCardsInfo. getCardInfos writes the whole state as JSON, and setCardsInfo rebuilds
 * it from the same format using the separator constants.
 */
package com.galrolix.cardgame.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.model.OfflinePlayer;
import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.model.JSONMatch;
import com.galrolix.cardgame.model.JSONPlayer;
import com.galrolix.cardgame.ui.phom.CardManager;
import com.galrolix.cardgame.ui.phom.CardView;
import com.galrolix.cardgame.ui.phom.GameOption;
import com.galrolix.cardgame.util.GSonBuilderHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PhomEngineController {
    /**
     * Written as client_verion for the local seat in getCardInfos, and compared, ignoring case,
     * with each human seat's reported version in areAllPlayersUsingTheSameAppVersion.
     */
    public static final String SERVER_VERSION = "h-phom-engine-v2.1";

    /**
     * Default for mMaximumClientNumber; while it stays -1, the seat loops in init and initData run
     * zero times.
     */
    protected static final int NO_LIMITATION = -1;
    public static final String PIG_PLAYER_ID = "pig_player_id";
    public static final String COW_PLAYER_ID = "cow_player_id";
    public static final String DOG_PLAYER_ID = "dog_player_id";
    public static final String USER_PLAYER_ID = "user_player_id";
    /**
     * Indexed by seat position in init and reset, in the same order as the names built there (cow,
     * dog, cat, pig), so seat 2 gets the cat image.
     */
    public static final String[] defaultAvatars = { "file:///android_asset/images/cow_head_icon.png",
            "file:///android_asset/images/dog_head_icon.png",
            "file:///android_asset/images/icon_cat.png",
    		"file:///android_asset/images/pig_head_icon.png"};
    public static final String[] playerDefaultIds = {COW_PLAYER_ID, DOG_PLAYER_ID, USER_PLAYER_ID, PIG_PLAYER_ID};

    /**
     * Separators of the text encodings used by getCardInfos and setupData: '#' between seats (best
     * groups, ranks), ',' between card ids, ';' between seats' money values, and '@' between one
     * seat's card groups.
     */
    public static final String player_separator = "#";
    public static final String card_separator = ",";
    public static final String money_separator = ";";
    public static final String best_group_separator = "@";
    /**
     * Number of seats created and dealt in init and initData; it must not exceed four, the length
     * of names and defaultAvatars.
     */
    protected int mMaximumClientNumber = NO_LIMITATION;
    /**
     * Seats in position order; index i holds the player whose getPosition is i, which setupData
     * and the callbacks rely on when they index by position.
     */
    protected ArrayList<OnlinePlayer> mPlayers;
    protected CardManager cardManager;
    /**
     * isFinished and isWonByPlayer record how the round ended; either one adds the money,
     * best-group and rank fields in getCardInfos, and initData clears both.
     */
    protected boolean isFinished;
    
    protected boolean isWonByPlayer;
    /**
     * Set true by onMatch and false by onNotMatch or initData; sent as is_matched.
     */
    protected boolean isMatched;
    protected Context context;
    /**
     * Seat whose turn it is; both throwCard methods advance it by one modulo PLAYER_NUM, and
     * setupData overwrites it only with an in-range value.
     */
    protected int currentPlayingID = GameOption.DEFAULT_PLAYER_ID;
    /**
     * Default seat names loaded in init and reused by reset.
     */
    private String[] names;
    /**
     * Seat ranked first by the last onWin or onFinish; initData makes it the opening seat of the
     * next round, and reset leaves it unchanged.
     */
    private int wonPlayerID = GameOption.DEFAULT_PLAYER_ID;
    
    /**
     * Creates mPlayers, names and cardManager, so no other method works before this. Each of the
     * first maximumClientNumber seats becomes a computer seat with a default name and avatar.
     * Cards are then dealt starting from currentPlayingID, and each seat takes the hand
     * cardManager holds for its position. Only after all seats exist is the seat array, a callback
     * bound to mPlayers, and the center pile handed to the engine.
     */
    public  void init( Context context, int maximumClientNumber ) {
    	this.context = context;
    	
        mMaximumClientNumber = maximumClientNumber;
        mPlayers = new ArrayList<OnlinePlayer>();
        
        String[] names = new String[] { context.getString( R.string.cow ),
        								context.getString( R.string.dog ),
        								context.getString( R.string.cat ),
        								context.getString( R.string.pig )};
        this.names = names;
        for( int i = 0; i < mMaximumClientNumber; i++ ) {
            OnlinePlayer player = new OnlinePlayer( i );
            player.setHuman( false );
            player.setPlayerName( names[i] );
            player.setAvatarImageUrl( defaultAvatars[i] );
            mPlayers.add( player );
        }
        
        cardManager = new CardManager( context );
        cardManager.initializeCards();
        cardManager.distributeCard( currentPlayingID );
        for( int i = 0; i < mMaximumClientNumber; i++ ) {
            OnlinePlayer player = mPlayers.get( i );
            player.setCards( cardManager.getPlayerCards( player.getPosition() ) );
        }
        // toArray copies references, so the engine's array and mPlayers share the same
        // OnlinePlayer objects and see each other's changes to a seat.
        OnlinePlayer[] playerArray = new OnlinePlayer[mPlayers.size()];
        mPlayers.toArray( playerArray );
        PhomEngine.getInstance( getEngineType() ).setPlayer( playerArray );
        // A new callback is made on each call, so its showOffID starts at the currentPlayingID of
        // that moment.
        PhomEngine.getInstance( getEngineType() ).setEngineCallback( new MyCardDummyEngine( mPlayers ) );
        PhomEngine.getInstance( getEngineType() ).setCenterCards( cardManager.getCenterCards() );

    }
    
    /**
     * Starts a new round: it clears the end flags, gives the first turn to wonPlayerID and
     * rebuilds the deck. With pickupCard false nothing is dealt, which setCardsInfo relies on
     * because the hands then come from JSON. The engine registration is repeated so the engine
     * gets a fresh callback each round.
     */
    protected void initData( boolean pickupCard ) {
    	isFinished = false;
        isMatched = false;
        isWonByPlayer = false;
        currentPlayingID = wonPlayerID;
    	cardManager.initializeCards();
        if( pickupCard ) {
            cardManager.distributeCard( currentPlayingID );
            	for( int i = 0; i < mMaximumClientNumber; i++ ) {
                    OnlinePlayer player = mPlayers.get( i );
                    player.setCards( cardManager.getPlayerCards( player.getPosition() ) );
                }
        }
        OnlinePlayer[] playerArray = new OnlinePlayer[mPlayers.size()];
        mPlayers.toArray( playerArray );
        PhomEngine.getInstance( getEngineType() ).setPlayer( playerArray );
        PhomEngine.getInstance( getEngineType() ).setEngineCallback( new MyCardDummyEngine( mPlayers ) );
        PhomEngine.getInstance( getEngineType() ).setCenterCards( cardManager.getCenterCards() );
    }


    /**
     * Empties the hand, eaten cards, thrown pile and original-throw list of seats 0 to
     * PLAYER_NUM-1, so mPlayers must hold at least PLAYER_NUM seats; money, names and scores are
     * kept.
     */
    protected void resetPlayers() {
        for (int i=0; i < GameOption.PLAYER_NUM; i++)  {
            mPlayers.get(i).getCards().clear();
            mPlayers.get(i).getMatches().clear();
            mPlayers.get(i).getThrownCards().clear();
            mPlayers.get(i).getOriginalThrow().clear();
        }
    }


    protected abstract PhomEngine.EngineType getEngineType();

    /**
     * Lets the engine act for a computer seat. Only a hand exactly one card larger than CARD_NUM
     * makes it call selectSuit for the turn holder; human seats and any other hand size are left
     * alone. The engine answers through onSelectSuit.
     */
    protected void throwCardIfNeed() {
        if( !mPlayers.get( currentPlayingID ).isHuman() ) {
            if( mPlayers.get( currentPlayingID ).getCards().size() == GameOption.CARD_NUM + 1 ) {
                PhomEngine.getInstance( getEngineType() ).selectSuit( currentPlayingID );
            }
        }
    }
    
    /**
     * Boxes the rank array so TextUtils.join can take it; ranks [2,1,0,3] become "2#1#0#3", the
     * format getRankList parses.
     */
    private String getRankListString() {
    	int length = rank.length;
    	Integer[] rankInt = new Integer[length];
    	for (int i=0; i<length; i++)
    		rankInt[i] = rank[i];
    	return TextUtils.join( player_separator, rankInt );
    }
    
    private String getBestGroupListString( OnlinePlayer player ) {
    	return convertToString(player.getGroupBestList() );
    }

    /**
     * {1, 2, 3}
     * {7, 8, 9}
     * Will be converted to "1,2,3@7,8,9"
     */
    public static String convertToString( LinkedList<TreeSet<Integer>> groups ) {
        // A null or empty list gives the empty string. Groups keep list order, and each group's
        // cards come out ascending because they are sorted sets.
        String rs = "";
        if( groups == null ) {
            return rs;
        }
        for( int i = 0; i < groups.size(); i++ ) {
            TreeSet<Integer> group = groups.get( i );
            if( i == 0 ) {
                rs = convertToString( group );
            } else {
                rs = rs + best_group_separator + convertToString( group );
            }
        }
        return rs;
    }

    /**
     * Cards come out in the set's sorted order, so {9,3,7} gives "3,7,9".
     */
    public static String convertToString( SortedSet<Integer> cards ) {
        return TextUtils.join( card_separator, cards );
    }
    
    /**
     * Joins every seat's total money with ';' in seat order, for example "120;-30;-40;-50";
     * getMatchMoney does the same for the last round's gain or loss.
     */
    private String getMoney() {
    	String rs = "";
    	for( OnlinePlayer player : mPlayers ) {
    		if( "" == rs ) {
    			rs = "" + player.getMoney();
    		} else {
    			rs = rs + money_separator + player.getMoney();
    		}
    	}
    	return rs;
    }
    
    private String getMatchMoney() {
    	String rs = "";
    	for( OnlinePlayer player : mPlayers ) {
    		if( "" == rs ) {
    			rs = "" + player.getMatchMoney();
    		} else {
    			rs = rs + money_separator + player.getMatchMoney();
    		}
    	}
    	return rs;
    }

    /**
     * Builds one JSON object per seat in mPlayers order, using the keys setupData reads back
     * through JSONPlayer. Only the seat whose position equals GameOption.myID carries
     * client_verion, and original_thrown_cards is written only when that list is non-empty.
     */
    private JSONArray getPlayerCardsInfo() throws JSONException{
        JSONArray playersCardJson = new JSONArray();
        for( OnlinePlayer player : mPlayers ) {
            JSONObject playerJson = new JSONObject();
            playerJson.put( "position", player.getPosition() );
            playerJson.put( "name", player.getPlayerName() );
            playerJson.put( "cards", getStringCardList( player.getCards() ) );
            playerJson.put( "thrown_cards", getStringCardList( player.getThrownCards() ) );
            if( player.getOriginalThrow() != null && player.getOriginalThrow().size() > 0 ) {
                playerJson.put( "original_thrown_cards", TextUtils.join( card_separator, player.getOriginalThrow() ) );
            }
            playerJson.put( "ate_cards", getStringCardList( player.getMatches() ) );
            playerJson.put( "score", player.getScores() );
            playerJson.put( "player_id", player.getPlayerId() );
            playerJson.put( "is_human", player.isHuman() );

            if( player.getPosition() == GameOption.myID ) {
                playerJson.put( "client_verion", SERVER_VERSION );
            }

            playersCardJson.put( playerJson );
        }
        return playersCardJson;
    }
    /**
     * Returns null rather than "" for an empty list; on Android, JSONObject.put with a null value
     * leaves the key out, so empty piles are absent from the JSON.
     */
    private String getStringCardList( List<CardView> cards ) {
        String rs = null;
        for( CardView card : cards ) {
            if( rs == null ) {
                rs = "" + card.getCardID();
            } else {
                rs = rs + card_separator + card.getCardID();
            }
        }
        return rs;
    }

    /**
     * Looks up each id through cardManager and appends the card; a null array does nothing, and a
     * non-numeric id throws NumberFormatException. The list is locked while adding, just as
     * setupData locks it while clearing.
     */
    private void addCards( List<CardView> cards, String[] cardIds ) {
    	if( cardIds == null ) {
    		return;
    	}
		synchronized (cards) {
			for( int i = 0; i < cardIds.length; i++ ) {
				cards.add(cardManager.getCard(Integer.parseInt(cardIds[i])));
			}
		}
    }

    /**
     * Replaces the local state with a snapshot made by getCardInfos. The order matters:
     * resetPlayers empties the lists, initData(false) clears the flags and re-registers with the
     * engine without dealing, setupData fills in the snapshot, and only then is the engine told to
     * refresh.
     */
    public void setCardsInfo( String jsonString ) throws JSONException {
            resetPlayers();
            initData( false );
            setupData( jsonString );

        PhomEngine.getInstance( getEngineType() ).refresh();
    }

    /**
     * Parses the JSON with Gson into JSONMatch. The center cards are replaced, and the turn is
     * taken only if it names an existing seat. Each listed player is written to the seat named by
     * its position field, not by its list index, and entries with an out-of-range position are
     * skipped. End-of-round fields are read only when game_finished or game_finished_by_player_won
     * is set; if both are set, the first one is used.
     */
    private void setupData( String jsonString ) throws JSONException {
        JSONMatch match = GSonBuilderHelper.getGSON().fromJson( jsonString, JSONMatch.class );
    	List<CardView> centerCards = cardManager.getCenterCards();
        try {
            synchronized (centerCards) {
                centerCards.clear();
            }
            if( !TextUtils.isEmpty( match.getCenter_cards() ) ) {
                addCards( centerCards, match.getCenter_cards().split( card_separator ) );
            }
            int playingId = match.getCurrent_playing_id();
            if( playingId >= 0 && playingId < mPlayers.size() ) {
                currentPlayingID = playingId;
            }

            List<JSONPlayer> players = match.getPlayers();
            // Clears the first min(players.size(), mPlayers.size()) seats by index; any seats
            // beyond that were already emptied by resetPlayers in setCardsInfo.
            for( int i = 0; i < players.size() && i < mPlayers.size(); i++ ) {
                List<CardView> playerCards = mPlayers.get( i ).getCards();
                List<CardView> thrownCards = mPlayers.get( i ).getThrownCards();
                List<CardView> ateCards = mPlayers.get( i ).getMatches();
                List<Integer> originalThrowCards = mPlayers.get( i ).getOriginalThrow();
                synchronized( playerCards ) {
                    playerCards.clear();
                }
                synchronized( thrownCards ) {
                    thrownCards.clear();
                }
                synchronized( ateCards ) {
                    ateCards.clear();
                }
                synchronized(originalThrowCards) {
                    originalThrowCards.clear();
                }
            }

            for( int i = 0; i < players.size(); i++ ) {
                JSONPlayer jsonPlayer = players.get( i );
                int position = jsonPlayer.getPosition();
                if( position < 0 || position >= mPlayers.size() ) {
                    continue;
                }

                mPlayers.get( position ).setPlayerName( jsonPlayer.getName() );
                mPlayers.get( position ).setHuman( jsonPlayer.isIs_human() );
                mPlayers.get( position ).setPlayerId(jsonPlayer.getPlayer_id());
                mPlayers.get( position ).setAppVersion(jsonPlayer.getClient_verion());

                String[] cardId = jsonPlayer.getCards().split( card_separator );
                addCards( mPlayers.get( position ).getCards(), cardId );

                if( !TextUtils.isEmpty( jsonPlayer.getAte_cards() ) ) {
                    String[] ateCardId = jsonPlayer.getAte_cards().split( card_separator );
                    addCards( mPlayers.get( position ).getMatches(), ateCardId );
                }

                if( !TextUtils.isEmpty( jsonPlayer.getThrown_cards() ) ) {
                    String[] thrownCardId = jsonPlayer.getThrown_cards().split( card_separator );
                    addCards( mPlayers.get( position ).getThrownCards(), thrownCardId );
                }
                
                // Original throws are kept as raw integer ids, not as CardView objects.
                if( !TextUtils.isEmpty( jsonPlayer.getOriginal_thrown_cards() ) ) {
                    String[] thrownCardId = jsonPlayer.getOriginal_thrown_cards().split( card_separator );
                    for (String id : thrownCardId) {
                        mPlayers.get( position ).getOriginalThrow().add(Integer.parseInt(id));
                    }
                }

                mPlayers.get( position ).setScores( jsonPlayer.getScore() );
            }

            isMatched = match.isIs_matched();

            if( match.isGame_finished() ) {
                isFinished = true;
                getMoneyInfo( match );
                getMatchMoneyInfo( match );
                getBestGroupList( match );
                getRankList( match );
            } else if( match.isGame_finished_by_player_won() ) {
                isWonByPlayer = true;
                getMoneyInfo( match );
                getMatchMoneyInfo( match );
                getBestGroupList( match );
                getRankList( match );
            }

        } catch( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on ';' and assigns by seat index. Extra values are ignored, and missing ones leave a
     * seat's money as it was: "100;-20" with four seats updates only seats 0 and 1.
     */
    private void getMoneyInfo( JSONMatch match ) throws JSONException {
        String[] moneyInfo = match.getMoney().split( money_separator );
        for( int i = 0; i < mPlayers.size() && i < moneyInfo.length; i++ ) {
            mPlayers.get( i ).setMoney( Integer.parseInt( moneyInfo[i] ) );
        }
    }

    private void getMatchMoneyInfo( JSONMatch match ) throws JSONException {
        String[] matchMoneyInfo = match.getMatch_money().split( money_separator );
        for( int i = 0; i < mPlayers.size() && i < matchMoneyInfo.length; i++ ) {
            mPlayers.get( i ).setMatchMoney( Integer.parseInt( matchMoneyInfo[i] ) );
        }

    }

    /**
     * Seats are separated by '#', so "1,2,3@7,8,9#4,5,6" gives seat 0 the groups {1,2,3} and
     * {7,8,9}, and seat 1 the group {4,5,6}.
     */
    public void getBestGroupList( JSONMatch match ) throws JSONException {
        String[] players = match.getBest_group_list().split( player_separator );
        for( int i = 0; i < mPlayers.size() && i < players.length; i++ ) {
            LinkedList<TreeSet<Integer>> list = parseBestCardGroupList( players[i] );
            mPlayers.get( i ).setGroupBestList( list );
        }
    }

    
    /**
     * Will be converted "1,2,3@7,8,9" to 
     * {1, 2, 3}
     * {7, 8, 9}
     */
    private LinkedList<TreeSet<Integer>> parseBestCardGroupList( String groupList ) {
        // Each '@' part becomes one sorted set, kept in the order the parts appear.
        LinkedList<TreeSet<Integer>> rs = new LinkedList<TreeSet<Integer>>();
        String[] groups = groupList.split( best_group_separator );
        for( String group : groups ) {
            TreeSet<Integer> set = parseCardGroup( group );
            rs.add( set );
        }
        return rs;
    }

    /**
     * Because the result is a set, duplicate ids collapse and ids come back sorted: "9,3,7" gives
     * {3,7,9}.
     */
    private TreeSet<Integer> parseCardGroup( String group ) {
        TreeSet<Integer> rs = new TreeSet<Integer>();
        String[] cardIds = group.split( card_separator );
        for( String cardId : cardIds ) {
            rs.add( Integer.parseInt( cardId ) );
        }
        return rs;
    }

    /**
     * Seat positions in finishing order, best first. Filled either from JSON by getRankList or by
     * identifyWinner, which writes into this same array and returns it.
     */
    private int[] rank = new int[GameOption.PLAYER_NUM];
    /**
     * Fills rank by index from '#'-separated seat numbers; surplus entries are ignored, and
     * missing ones keep their old values.
     */
    private void getRankList( JSONMatch match ) throws JSONException {
        String[] players = match.getRank_list().split( player_separator );
        for( int i = 0; i < players.length && i < rank.length; i++ ) {
            rank[i] = Integer.parseInt( players[i] );
        }
    }

    /**
     * Builds the snapshot that setCardsInfo reads. Money, best groups and ranks are added only
     * after the round has ended, under game_finished or game_finished_by_player_won. Returns null
     * if building the JSON throws.
     */
    public String getCardInfos() {
        JSONObject json = new JSONObject();
        String jsonString = null;
        try {
            json.put( "command", "res_get_cards_info" );
            json.put( "type", "res_get_cards_info" );

            json.put( "current_playing_id", currentPlayingID );
            json.put( "center_cards", getStringCardList( cardManager.getCenterCards() ) );

            JSONArray playersCardJson = getPlayerCardsInfo();
            json.put( "players", playersCardJson );

            json.put( "is_matched", isMatched );

            if( isFinished ) {
                json.put( "game_finished", true );
                json.put( "money", getMoney() );
                json.put( "match_money", getMatchMoney() );
                json.put("best_group_list", getAllPlayersBestGroupListString());
                json.put("rank_list", getRankListString());
            }

            if( isWonByPlayer ) {
                json.put( "game_finished_by_player_won", true );
                json.put( "money", getMoney() );
                json.put( "match_money", getMatchMoney() );
                json.put("best_group_list", getAllPlayersBestGroupListString());
                json.put("rank_list", getRankListString());
            }
            jsonString = json.toString();
        } catch( JSONException e ) {
            e.printStackTrace();
        }
        return jsonString;

    }
    
    /**
     * Joins each seat's groups from convertToString with '#' in seat order, giving the format that
     * getBestGroupList splits.
     */
    private String getAllPlayersBestGroupListString() {
        String bestGroupString = "";
        for (int i=0; i<mPlayers.size(); i++) {
            if (i == 0) {
                bestGroupString = getBestGroupListString(mPlayers.get(i));
            }
            else {
                bestGroupString = bestGroupString + player_separator + getBestGroupListString(mPlayers.get(i));
            }
        }
        return bestGroupString;
    }

    /**
     * Returns false here, so dealAgain and startGame proceed unless a subclass overrides it.
     */
    protected boolean noOneConnected() {
        return false;
    }

    /**
     * Deals a fresh round with the last winner opening, broadcasts it, and then lets the engine
     * act if the opener is a computer seat.
     */
    public void dealAgain() {
        if( noOneConnected() ) {
            return;
        }
        resetPlayers();
        initData( true );
        sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_DEAL_AGAIN );
        throwCardIfNeed();
    }
    
    public ArrayList<OnlinePlayer> getPlayers() {
        return mPlayers;
    }

    /**
     * Does not deal; the hands from init or dealAgain are broadcast as they are, and a computer
     * opener is then prompted.
     */
    public void startGame() {
        if( noOneConnected() ) {
            return;
        }
        sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_STARTED );
        throwCardIfNeed();
    }


    /**
     * Moves the card from the thrower's pile into the eater's eaten cards and broadcasts; the turn
     * does not change here.
     */
    public void pickUpMatchCard( int throwerID, int cardID, int playerID ) {
        OnlinePlayer player = getPlayer( playerID );
        pickUpMatchCard( throwerID, cardID, player );
    }

    protected void pickUpMatchCard( int throwerID, int cardID, OnlinePlayer player ) {
        CardView card = cardManager.getCard( cardID );
        OnlinePlayer thrower = mPlayers.get( throwerID );
        thrower.getThrownCards().remove( card );
        player.getMatches().add( card );
        sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_PICKED_UP_MATCHED_CARD );


    }

    public void pickUpCenterCard( int cardId, int playerID ) {
        OnlinePlayer player = getPlayer( playerID );
        pickUpCenterCard( cardId, player );
    }

    /**
     * Moves the given card from the center pile into the seat's hand and broadcasts; the turn is
     * unchanged and the engine is not prompted.
     */
    protected void pickUpCenterCard( int cardId, OnlinePlayer player ) {
        CardView card = cardManager.getCard( cardId );
        cardManager.getCenterCards().remove( card );
        player.getCards().add( card );
        sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_PICKED_UP_CENTER_CARD );
    }

    public void throwCard( int cardID, int playerID ) {
        throwCard( cardID, getPlayer( playerID ) );
    }

    /**
     * Moves the card from hand to thrown pile and passes the turn on modulo PLAYER_NUM (with four
     * seats, 3 goes to 0). It then broadcasts, tells the engine which card was thrown, and prompts
     * the next seat if it is a computer seat holding CARD_NUM + 1 cards. Unlike the callback's
     * throwCard, it does not rearrange card views.
     */
    public void throwCard( int cardID, OnlinePlayer thrower ) {
        CardView card = cardManager.getCard( cardID );
        thrower.getCards().remove( card );
        thrower.getThrownCards().add( card );
        currentPlayingID = (currentPlayingID + 1) % GameOption.PLAYER_NUM;
        sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_THROWN );
        PhomEngine.getInstance( getEngineType() ).notifyHavingJustMovedSuit( thrower.getPosition(), card.getCardID() );
        throwCardIfNeed();
    }

    public OnlinePlayer getPlayer( int position ) {
        return mPlayers.get( position );
    }

    public ArrayList<OnlinePlayer> getAllPlayers() {
        return mPlayers;
    }


    public OnlinePlayer getCurrentPlayer() {
        return mPlayers.get( currentPlayingID );
    }


    /**
     * Returns every seat to a computer seat with its default name and avatar and no player id;
     * hands, money and wonPlayerID are untouched. It depends on init having set names.
     */
    public void reset() {
        for( OfflinePlayer player : mPlayers ) {
            player.setHuman( false ); 
            player.setPlayerName( names[player.getPosition()] );
            player.setAvatarImageUrl( defaultAvatars[player.getPosition()] );
            player.setPlayerId(null);
        }
        currentPlayingID = GameOption.DEFAULT_PLAYER_ID;
    }
    
    /**
     * Only human seats are checked. A human seat with no reported version does not count as a
     * mismatch; any other version that differs from SERVER_VERSION, ignoring case, returns false.
     */
    public boolean areAllPlayersUsingTheSameAppVersion() {
        for( OfflinePlayer player:mPlayers ) {
            if( !player.isHuman() ) continue;
            if( !TextUtils.isEmpty( player.getAppVersionCode() ) ) {
                if( !SERVER_VERSION.equalsIgnoreCase( player.getAppVersionCode() ) ) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Tells sendCardsInfo which event caused the broadcast.
     */
    public enum SendInfoRequestCode{
        REQUEST_CODE_ON_STARTED, REQUEST_CODE_ON_DEAL_AGAIN, REQUEST_CODE_ON_THROWN, REQUEST_CODE_ON_NOT_MATCHED, REQUEST_CODE_ON_MATCHED, REQUEST_CODE_ON_FINISED, REQUEST_CODE_ON_WIN, REQUEST_CODE_ON_PICKED_UP_MATCHED_CARD, REQUEST_CODE_ON_PICKED_UP_CENTER_CARD
    }
    public abstract void sendCardsInfo( SendInfoRequestCode requestCode );

    public String getVersionCode() {
        return SERVER_VERSION;
    }
    
    /**
     * Callback through which the engine reports computer decisions and round ends. It works on its
     * own array of the seat objects taken at construction, and writes the outer class's turn,
     * flags, rank and wonPlayerID.
     */
    class MyCardDummyEngine implements PhomEngine.ICardDummyEngine {
		/**
		 * Seat treated as first when identifyWinner breaks score ties; it starts at the turn
		 * holder when the callback is created and moves one seat on after each computer eat in
		 * onMatch.
		 */
		private int showOffID = currentPlayingID;
		private int cardID;
        private boolean isTesting = false;

        private OnlinePlayer[] players;

		public MyCardDummyEngine( ArrayList<OnlinePlayer> list ) {
			players = new OnlinePlayer[list.size()];
			list.toArray( players );
		}
		
        /**
         * Makes the same move as the outer throwCard, and also turns the card face up and lays out
         * the seat's hand, thrown pile and eaten cards again; it does not prompt the next seat.
         */
        private void throwCard( int playerID, CardView thrownCard) {
            Log.d( "throwCard", String.format( "Player:%d, card:%d", playerID, thrownCard.getCardID() ) );
            players[playerID].removeCards( thrownCard );
            players[playerID].addThrown( thrownCard );
            cardManager.setCardSide( thrownCard , CardManager.SideType.FrontSide );
            cardManager.arrangeCards( players[playerID].getCards(), playerID );
            cardManager.arrangeCardsThrown( players[playerID].getThrownCards(), playerID, false );
            cardManager.arrangeMatches( players[playerID].getMatches(), playerID );
            currentPlayingID = (currentPlayingID + 1) % GameOption.PLAYER_NUM;
            sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_THROWN );
            PhomEngine.getInstance( getEngineType() ).notifyHavingJustMovedSuit( playerID, thrownCard.getCardID() );
        }
        /**
         * The engine's chosen discard for a computer seat, carried out at once.
         */
        @Override
		public void onSelectSuit( int playerID, int cardID) {
			Log.d( "onSelectSuit", String.format( "Player:%d, card:%d", playerID, cardID ) );
            throwCard( playerID, cardManager.getCard( cardID ) );


            this.cardID = cardID;
		}


        /**
         * isMatched is set before branching. For a computer seat whose getScores is below score,
         * the eat becomes onNotMatch, which resets isMatched. Otherwise the seat takes the last
         * card of the previous seat's thrown pile, which must not be empty, and the engine is
         * asked to pick a discard for the turn holder. For a human seat, only the state is
         * broadcast.
         */
        @Override
		public void onMatch( int playerID, int cardID, int score) {
			Log.d( "onMatch", String.format( "Player:%d, card:%d", playerID, cardID ) );
			
        	isMatched = true;

		    if (!players[playerID].isHuman() ) {

		    	if( players[playerID].getScores() < score ) {
	                Log.d( "onMatch1", String.format( "Player:%d, card:%d", playerID, cardID ) );
		    		onNotMatch( playerID, cardID );
		    	}else{
	                Log.d( "onMatch2", String.format( "Player:%d, card:%d", playerID, cardID ) );
		    		showOffID = (showOffID+1) % GameOption.PLAYER_NUM;
		    		// Previous seat in turn order; adding PLAYER_NUM before subtracting keeps the
		    		// value non-negative, so with four seats, seat 0 maps to 3.
		    		int currentID = (((playerID + GameOption.PLAYER_NUM) - 1)) % GameOption.PLAYER_NUM;
		    		List<CardView> thrown = players[currentID].getThrownCards();
	                players[playerID].getMatches().add( thrown.get(thrown.size() - 1) );
                    Log.d( "onMatch3:", "SIZE:" + thrown.size() );
	                thrown.remove(thrown.size() - 1 );
	                sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_MATCHED );
                    PhomEngine.getInstance( getEngineType() ).notifyHavingJustEatenSuit( playerID, cardID );
                    PhomEngine.getInstance( getEngineType() ).selectSuit( currentPlayingID );

		    	}
		    } else {
                sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_MATCHED );
		    }
		}
        /**
         * For a computer seat, moves the last center card into its hand, broadcasts, reports the
         * drawn id to the engine and asks for a discard from the turn holder; the center pile must
         * not be empty. For a human seat, only the state is broadcast.
         */
        @Override
		public void onNotMatch( int playerID, int cardID) {
			Log.d( "onNotMatch", String.format( "Player:%d, card:%d", playerID, cardID ) );
			
			isMatched = false;
			if (!players[playerID].isHuman() ) {

	            List<CardView> centerCards = cardManager.getCenterCards();
	            players[playerID].getCards().add( centerCards.get( centerCards.size() - 1 ) );
                int id = centerCards.remove( centerCards.size() - 1 ).getCardID();
                sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_NOT_MATCHED );
                PhomEngine.getInstance( getEngineType() ).notifyHavingJustPickedUpSuit( playerID, id );
                PhomEngine.getInstance( getEngineType() ).selectSuit( currentPlayingID );
			} else {
                sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_NOT_MATCHED );
			}

			
		}
        /**
         * Every seat ranked below first pays GameOption.WIN, and the first-ranked seat gets 3 *
         * WIN, which balances with four seats. The winner comes from identifyWinner's ranking, not
         * from playerID, and becomes the next round's opener.
         */
        @Override
		public void onWin( int playerID, int score) {
			Log.d( "onWin", String.format( "Player:%d, score:%d", playerID, score ) );
            isWonByPlayer = true;
			rank = identifyWinner();
			for (int i=1; i < GameOption.PLAYER_NUM; i++ ) {
				int money = -1 * GameOption.WIN;
				players[rank[i]].setMatchMoney( money );
				players[rank[i]].addMoney( money );
			}
			int money = GameOption.WIN * 3;
			players[rank[0]].setMatchMoney( money );
			players[rank[0]].addMoney( money );
			              
            sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_WIN );
            wonPlayerID = rank[0];
		}
        /**
         * Each lower-placed seat pays by place (SECOND, THIRD or FOURTH), or pays EMPTY if its
         * score equals EMPTY_SCORES. The first-placed seat receives the total, kept in net:
         * payments of 1, 2 and 3 give it 6. The penalty table has three entries, so at most four
         * seats fit.
         */
        @Override
		public void onFinish( int reason) {
			Log.d( "onFinish", String.format( "type:%d", reason) );
            isFinished = true;
			rank = identifyWinner();
            int net = 0;
			int[] penalty = new int[] { -1 * GameOption.SECOND, -1 * GameOption.THIRD, -1 * GameOption.FOURTH };
			for( int i = 1; i < GameOption.PLAYER_NUM; i++ ) {
				if( players[rank[i]].getScores() == GameOption.EMPTY_SCORES ) {
					int money = -1 * GameOption.EMPTY;
					net -= money;
					players[rank[i]].setMatchMoney( money );
					players[rank[i]].addMoney( money );
				} else {
					int money = penalty[i - 1];
					net -= money;
					players[rank[i]].setMatchMoney( money );
					players[rank[i]].addMoney( money );
				} 
			} 

			players[rank[0]].setMatchMoney( net );
			players[rank[0]].addMoney( net );
			sendCardsInfo( SendInfoRequestCode.REQUEST_CODE_ON_FINISED );
            wonPlayerID = rank[0];
		}

        /**
         * Orders seats by ascending score, so the lowest score ranks first. idx holds each seat's
         * distance after showOffID, (seat - showOffID) mod PLAYER_NUM, and breaks ties in favour
         * of the seat nearer showOffID. With four seats, showOffID 2 and scores 10, 5, 5, 20, idx
         * is [2,3,0,1] and the result is [2,1,0,3]. Each swap moves rank, idx and score together,
         * so they stay aligned.
         */
        private int [] identifyWinner() {
            int[] idx = new int[GameOption.PLAYER_NUM];
            int[] score = new int[GameOption.PLAYER_NUM];
            Log.d( "identifyWinner", "Begin" );
            // i - showOffID runs from 0 to PLAYER_NUM-1, so rank and score start in seat order,
            // while idx is filled at seat i % PLAYER_NUM.
            for( int i = showOffID ; i < showOffID + GameOption.PLAYER_NUM; i++ ) {
                rank[i - showOffID] = i - showOffID;
                idx[i % GameOption.PLAYER_NUM] = i - showOffID;
                score[i - showOffID] = players[i - showOffID].getScores();
            }

            for(int i = 0; i < GameOption.PLAYER_NUM - 1; i++ ) {
                for(int j = i + 1; j < GameOption.PLAYER_NUM; j++ ) {
                    boolean condition = ( score[j] < score[i] ) || ( score[j] == score[i] && idx[j] < idx[i] );
                    if( condition ) {
                        int tmpid = rank[i];
                        int tmpidx = idx[i];
                        int tmpscore = score[i];
                        rank[i] = rank[j];
                        idx[i] = idx[j];
                        score[i] = score[j];
                        rank[j] = tmpid;
                        idx[j] = tmpidx;
                        score[j] = tmpscore;
                    }
                }
            }
            Log.d( "identifyWinner", String.format( "%d; %d; %d; %d", rank[0], rank[1], rank[2], rank[3] ) );
            Log.d( "identifyWinner", "End" );
            return rank;
        }


		
	}
}
