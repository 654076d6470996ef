/*
 * Runs the computer opponent for an offline Phom card game, which turns each player's hand into
 * scored groups of cards. Card IDs form a grid in which `id / 4` is the rank and `id % 4` the
 * suit. Per-player grids in `cardsExist` and `cardsMoved` record which cards a player holds or has
 * thrown. Callers set the players, then call `selectSuit` or `notifyHavingJustMovedSuit`; these
 * store one pending task and wake a background thread. That thread scores hands with a recursive
 * grouping search and posts a message to `EngineHandler`, which forwards the result to the
 * `ICardDummyEngine` callback on the thread that created the engine.
 */
package com.galrolix.cardgame.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galrolix.cardgame.backend.client.model.OfflinePlayer;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.phom.CardView;
import com.galrolix.cardgame.ui.phom.GameOption;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class PhomEngine {
	/**
	 * Bundle keys used on both sides: the worker thread writes them into a message, and the
	 * handler's `process*` methods read them back by the same key.
	 */
	private final String KEY_PLAYER = "KEY_PLAYER";
	private final String KEY_CARD = "KEY_CARD";
	private final String KEY_SCORE_MAYBE = "KEY_SCORE_MAYBE";
	
	
	/**
	 * A run or a set needs at least three cards. Smaller groups are leftovers that cost points in
	 * `calculateScoreForList`.
	 */
	final int MINIMUM_NUMBER_CARD_IN_GROUP = 3;
	final int NUMBER_CARD_IN_ROW = 4;
	final int NUMBER_CARD_IN_COL = 13;
	/**
	 * Sentinel that `getScore` returns for a card inside a kept group. It is lower than any real
	 * score, because the lowest computed score is 0 minus 20 per neighbour, with at most 3
	 * horizontal and 12 vertical neighbours (-300).
	 */
	final int MAX_SCORE = -1000;
	final int WIN_SCORE = 0;
	
	
	int [] SCORES; // value bigger will have score bigger
	int [] TYPES; // type: 0, 1, 2, 3
	private enum CELL_STATE_TYPE{CARD_NOT_EXIST, CARD_EXIST, CARD_VISITED, CARD_GROUPED};
	/**
	 * Indexed `[player][cardID]`. Only `CARD_NOT_EXIST` and `CARD_EXIST` are ever written here.
	 * `cardsExist` means the card is in the hand or matches, and `cardsMoved` means the player has
	 * thrown it.
	 */
	private CELL_STATE_TYPE [][] cardsExist 	= new CELL_STATE_TYPE [GameOption.PLAYER_NUM][GameOption.CARD_MAX];
	private CELL_STATE_TYPE [][] cardsMoved 	= new CELL_STATE_TYPE [GameOption.PLAYER_NUM][GameOption.CARD_MAX];
	/**
	 * Inputs for the worker thread. They are written by `selectSuit` or
	 * `notifyHavingJustMovedSuit` just before `mCurrTask` is set, and read when that task runs.
	 */
	private int mCurrPlayerNeedThink;
	private int mCurrCard;
	final int VALID_MATCH_CARDS_IN_A_GROUP = 1;
	
	private OfflinePlayer [] mPlayers = null;
	private ICardDummyEngine mICardDummyEngine = null;
	/**
	 * Loop flag for `TasksThread`. It is set true when the thread is built and false only in
	 * `finalize`.
	 */
	private boolean mNotFinishedThread;

	private static enum MESSAGE_TYPE {
		MSG_BEGIN, 
		MSG_FINISH_THINKING_TO_SELECT_SUIT,
		MSG_ON_WIN, 
		MSG_MATCH, 
		MSG_NOT_MATCH,
		MSG_FINISH_A_GAME,
		MSG_END
		;
		/**
		 * Reverses `ordinal()`, which is how messages are built in the worker thread. An unknown
		 * value maps to `MSG_END`, which the handler ignores.
		 */
		public static MESSAGE_TYPE fromInteger(int value) {
			switch(value) {
			case 0: return MSG_BEGIN;
			case 1: return MSG_FINISH_THINKING_TO_SELECT_SUIT;
			case 2: return MSG_ON_WIN;
			case 3: return MSG_MATCH;
			case 4: return MSG_NOT_MATCH;
			case 5: return MSG_FINISH_A_GAME;
			case 6: return MSG_END;
			}
			return MSG_END;
		}
	}
	
	/**
	 * Created before the constructor body runs, with the no-argument `Handler` constructor. It is
	 * therefore bound to the `Looper` of the thread that first calls `getInstance`, and every
	 * callback below runs on that thread.
	 */
	private EngineHandler mEngineHandler = new EngineHandler();
	/**
	 * Runs on the handler's thread and maps each message type to one `process*` method.
	 * `MSG_BEGIN` and `MSG_END` are received but do nothing.
	 */
	class EngineHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			MESSAGE_TYPE msgType = MESSAGE_TYPE.fromInteger(msg.what);
			switch(msgType) {
			case MSG_FINISH_THINKING_TO_SELECT_SUIT:
				processFinishThinkingToSelectSuit(msg.getData());
				break;
			case MSG_ON_WIN:
				processOnWin(msg.getData());
				break;
			case MSG_MATCH:
				processMatch(msg.getData());
				break;
			case MSG_NOT_MATCH:
				processNotMatch(msg.getData());
				break;
			case MSG_FINISH_A_GAME:
				processFinishGame();
				break;
			default:
				break;		
			}
		}
		
	}
	
	private List<CardView> mCenterCard = null;
	
	private static enum TASK_TYPE {TASK_NONE, TASK_SELECT_SUIT, TASK_NOTIFY_MOVING_SUIT};
	/**
	 * Single pending-task slot shared by the caller thread and `TasksThread`. A new request is
	 * accepted only while it is `TASK_NONE`, and the worker resets it after each task.
	 */
	private TASK_TYPE mCurrTask     = TASK_TYPE.TASK_NONE;
	private TasksThread mTasksThread;
	
	/**
	 * `SCORES` and `TYPES` are filled before the thread is created and started, so the worker
	 * never sees them null.
	 */
	private PhomEngine() {
		initScoreAndTypes();
		mTasksThread = new TasksThread();
	}
	
	/**
	 * Precomputes rank and suit for each card ID. For example, card 22 gives `SCORES = 22/4 = 5`
	 * and `TYPES = 22%4 = 2`.
	 */
	private void initScoreAndTypes() {
		SCORES = new int [GameOption.CARD_MAX];
		TYPES = new int [GameOption.CARD_MAX];
		
		for(int i = 0; i < GameOption.CARD_MAX; i++) {
			SCORES[i] = (i/NUMBER_CARD_IN_ROW);
			TYPES[i] = (i%NUMBER_CARD_IN_ROW);
		}
	}
	
	/**
	 * Must be called before any task runs, since every scoring method indexes `mPlayers`. It also
	 * rebuilds both state grids from the players' current cards.
	 */
	public void setPlayer(OfflinePlayer [] players) {
		mPlayers = players;
		initExistCards();
	}

	public void setCenterCards(List<CardView> centerCards) {
		mCenterCard = centerCards;
	}

		
	/**
	 * Clears each player's row and then marks hand cards, matched cards and thrown cards. Only the
	 * first `mPlayers.length` rows are touched, and that length must not exceed
	 * `GameOption.PLAYER_NUM`.
	 */
	private void initExistCards() {
		for (int i = 0; i < mPlayers.length; i++) {
			
			for (int j = 0; j < GameOption.CARD_MAX; j++) {
				cardsExist[i][j] = CELL_STATE_TYPE.CARD_NOT_EXIST;
				cardsMoved[i][j] = CELL_STATE_TYPE.CARD_NOT_EXIST;
			}
			
			for (final CardView card : mPlayers[i].getCards()) {
				cardsExist[i][card.getCardID()] = CELL_STATE_TYPE.CARD_EXIST;
			}
			
			for (final CardView card : mPlayers[i].getMatches()) {
				cardsExist[i][card.getCardID()] = CELL_STATE_TYPE.CARD_EXIST;
			}
			
			for (final int cardID : mPlayers[i].getOriginalThrow()) {
				cardsMoved[i][cardID] = CELL_STATE_TYPE.CARD_EXIST;
			}
		}
	}
	
	private void removeSuitInExistedList(final int playerID, final int suitID) {
		cardsExist[playerID][suitID] = CELL_STATE_TYPE.CARD_NOT_EXIST;
	}
	
	/*
	 * wake up players to think
	 */
	public void selectSuit(final int playerID) {
		// If a task is still pending, the request is dropped without notice, so the caller only
		// learns of the result through `onSelectSuit` or `onWin`.
		if (TASK_TYPE.TASK_NONE == mCurrTask) {
			mCurrPlayerNeedThink = playerID;
			mCurrTask = TASK_TYPE.TASK_SELECT_SUIT;
			wakeUpEngine();
		}
	}
	
	private void wakeUpEngine() {
		// Locks the same monitor that `goToSleep` waits on, which `notify` requires. Without the
		// lock it would throw `IllegalMonitorStateException`.
		synchronized (mTasksThread) {
			mTasksThread.notify();
		}
	}
	
	/*
	 * player select a suit
	 */
	public void notifyHavingJustEatenSuit(final int playerID, final int suitID) {
		Log.d("PhomEngine", "notifyHavingJustEatenSuit:" + suitID);
		// Only updates the grid. No task is started, so the next `selectSuit` scores the hand with
		// this card included.
		cardsExist[playerID][suitID] = CELL_STATE_TYPE.CARD_EXIST;
	}
	
	public void notifyHavingJustPickedUpSuit(final int playerID, final int suitID) {
		Log.d("PhomEngine", "notifyHavingJustPickedUpSuit:" + suitID);
		cardsExist[playerID][suitID] = CELL_STATE_TYPE.CARD_EXIST;
	}
	
	public void notifyHavingJustMovedSuit(final int playerID, final int suitID) {
		Log.d("PhomEngine", "notifyHavingJustMovedSuit:Begin" + suitID);
		// Records which card was thrown and by whom. The worker then removes it from the hand grid
		// and checks whether the next player can use it.
		if (TASK_TYPE.TASK_NONE == mCurrTask) {
			mCurrPlayerNeedThink = playerID;
			mCurrCard = suitID;
			mCurrTask = TASK_TYPE.TASK_NOTIFY_MOVING_SUIT;
			wakeUpEngine();
		}
		Log.d("PhomEngine", "notifyHavingJustMovedSuit:End" + suitID);
	}
	
	/**
	 * Tests whether `player` could form a valid arrangement that includes `card`. The best
	 * leftover penalty is written to `score[0]`. The result is true once the search has recorded
	 * at least one arrangement that passes `checkValidGroupList` below the initial bound.
	 */
	public boolean mayBeMatch(int player, int card, int [] score) {
		
		final SortedSet<Integer> listCardsAtHand = new TreeSet<Integer>();
		final LinkedList<Integer> matchesList = new LinkedList<>();
		listCardsAtHand.clear();
		matchesList.clear();
		listCardsAtHand.add(card);
		
		for (CardView cardView : mPlayers[player].getCards()) {
			listCardsAtHand.add(cardView.getCardID());
		}
		
		for (CardView cardView : mPlayers[player].getMatches()) {
			listCardsAtHand.add(cardView.getCardID());
		}
		
		// The candidate is treated as a match card. `checkValidGroup` then forces it into a group
		// of at least three that holds no other match card.
		matchesList.add(card);
		for (CardView cardView : mPlayers[player].getMatches()) {
			matchesList.add(cardView.getCardID());
		}
		
		LinkedList<TreeSet<Integer>> bestGroupList = new LinkedList<>();
		LinkedList<TreeSet<Integer>> validBestGroupList = new LinkedList<>();
		// 676 is the initial upper bound of the search
		score[0] =  calculateScoreForList(listCardsAtHand, matchesList, 676, bestGroupList, validBestGroupList);
		return validBestGroupList.size() > 0;
	}
	
	private int countHorizontalGroupCards(int player, int card) {
		// Counts same-rank cards the player holds, with the card itself always counted as 1.
		// Example: card 21 has rank 5, so IDs 20 to 23 are checked.
		int value = SCORES[card] * NUMBER_CARD_IN_ROW;
		int countFoundCards = 1;
		for (int i = 0; i < NUMBER_CARD_IN_ROW; i ++) {
			if ((value + i) == card) continue;
			if (CELL_STATE_TYPE.CARD_EXIST == cardsExist[player][value + i]) {
				++countFoundCards;
			}
		}
		return countFoundCards;
	}
	
	private int countVerticalGroupCards(int player, int card) {
		// Walks down through lower ranks of the same suit, then up through higher ranks. It stops
		// each way at the first gap, so the count is the length of the unbroken run through
		// `card`.
		int value		= SCORES[card];
		int suit		= TYPES[card];
		int downOffset	= 1;
		int topOffset	= 1;
		int countFoundCards = 1;

		while(true) {
			if ( ( (value - downOffset) >= 0) 
					&& (CELL_STATE_TYPE.CARD_EXIST == 
									cardsExist[player][(value - downOffset) * NUMBER_CARD_IN_ROW + suit])) {
				++countFoundCards;
				++downOffset;
			}
			else{
				while(true) {
					if (((value + topOffset) < NUMBER_CARD_IN_COL) 
							&& (CELL_STATE_TYPE.CARD_EXIST == 
									cardsExist[player][(value + topOffset) * NUMBER_CARD_IN_ROW + suit])) {
						++countFoundCards;
						++topOffset;
					}	
					else {
						break;
					}
				}
				break;
			}
		}
		return countFoundCards;
	}
	
	/**
	 * Relies on `getGroupBestList()` having just been refreshed by `calculateScoreForPlayer`,
	 * which `processThinkToSelectSuit` calls before scoring cards.
	 */
	private boolean checkCardInGroup(final int player, final int cardID) {
		// The best list also holds the leftover cards as groups under 3, which are not kept.
		for (final TreeSet<Integer> bestGroup : mPlayers[player].getGroupBestList()) {
			if (bestGroup.size() >= MINIMUM_NUMBER_CARD_IN_GROUP && bestGroup.contains(cardID)) return true;
		}
		return false;
	}
	
	private int getScore(final int player, final int card) {
		// A higher score means a better card to throw, and the base grows with the card ID.
		// Example: card 20 with 21 held (horizontal 2) and 16 held (vertical 2) scores 100 - 20 -
		// 20 = 60, plus 45 and 10 if the two checks below hold.
		int score = card * 5;
		
		final int countHorizontalCards 	= countHorizontalGroupCards(player,	card);
		final int countVerticalCards 	= countVerticalGroupCards(player, card);
		
		// A card inside a kept group of three or more gets `MAX_SCORE`, so it loses to every other
		// card in `processThinkToSelectSuit`.
		if ( (countHorizontalCards >= MINIMUM_NUMBER_CARD_IN_GROUP 
				|| countVerticalCards >= MINIMUM_NUMBER_CARD_IN_GROUP) 
				&& checkCardInGroup(player, card)) {
			score = MAX_SCORE;
		} else {
			score += -20 * (countHorizontalCards - 1) + (-20 * (countVerticalCards - 1));
			// the next player can not match, higher score
			if (checkNextPlayerCanNotEat(player, card)) {
				score += 45;
			}
			//finally, check for the card claims of the next player
			if (checkMovedCardsOfNextPlayerInTheSameGroup(player, card)) {
				score += 10;
			}
		}
		return score;
	}
	
	/**
     *
     *  @return true if the neighbours of the card are held or thrown
     *  already and its row is full, so the next player can not eat it.
     */
	boolean checkNextPlayerCanNotEat(int playerPos, int cardID) {
		// Uses only the given player's own held and thrown grids. A neighbour missing because the
		// card is at rank 0 or the top rank leaves its flag true. The row check counts the card
		// itself, so all four cards of its rank must be accounted for.
		boolean result = true;
		boolean checkNeighborAtTop = true;
		boolean checkNeighborAtBottom = true;
		boolean checkFullRow = false;
		final int currentRow = SCORES[cardID];
		final int currentCol = TYPES[cardID];
		
		if (currentRow - 1 >= 0) {
			if (CELL_STATE_TYPE.CARD_EXIST == cardsExist[playerPos][(currentRow - 1) * NUMBER_CARD_IN_ROW
			                      				+ currentCol] 
				|| CELL_STATE_TYPE.CARD_EXIST == cardsMoved[playerPos][(currentRow - 1) * NUMBER_CARD_IN_ROW
				                      				+ currentCol]) {
				checkNeighborAtTop = true;
			} else {
				checkNeighborAtTop = false;
			}
		}
		if (currentRow + 1 < NUMBER_CARD_IN_COL) {
			if (CELL_STATE_TYPE.CARD_EXIST == cardsExist[playerPos][(currentRow + 1) * NUMBER_CARD_IN_ROW 
			                      				+ currentCol] 
				|| CELL_STATE_TYPE.CARD_EXIST == cardsMoved[playerPos][(currentRow + 1) * NUMBER_CARD_IN_ROW
				                      				+ currentCol]) {
				checkNeighborAtBottom = true;
			} else {
				checkNeighborAtBottom = false;
			}
		}
		
		int countFoundCards = 1;
		for (int i = 0; i < NUMBER_CARD_IN_ROW; i ++) {
			if ((currentRow * NUMBER_CARD_IN_ROW +i) == cardID) continue;
			if (CELL_STATE_TYPE.CARD_EXIST == cardsExist[playerPos][currentRow * NUMBER_CARD_IN_ROW +i]
			    || CELL_STATE_TYPE.CARD_EXIST == cardsMoved[playerPos][currentRow * NUMBER_CARD_IN_ROW +i]) {
				++countFoundCards;
			}
		}
		
		if (countFoundCards >= NUMBER_CARD_IN_ROW) {
			checkFullRow = true;
		}
		result = checkNeighborAtTop && checkNeighborAtBottom && checkFullRow;
		Log.d("PhomEngine", "checkNextPlayerCanNotEat:" + checkNeighborAtTop + ":" + checkNeighborAtBottom + ":" + checkFullRow);
		return result;
	}
	
	/**
     *
     * @return true if the card is already in the player's throw list
     */
	boolean checkMovedCardsOfNextPlayerInTheSameGroup(final int playerPos, final int cardID) {
		// Looks only at the given player's throw list, not at another player's.
		boolean result = mPlayers[playerPos].getOriginalThrow().contains(cardID);
		Log.d("PhomEngine", "checkMovedCardsOfNextPlayerInTheSameGroup:" + result);
		return result;
	}
	
	private void processFinishGame() {
		// Each `process*` method does nothing when no callback is set, so results produced before
		// `setEngineCallback` are lost.
		if (mICardDummyEngine != null) {
			mICardDummyEngine.onFinish(0);
		}
	}
	
	private void processMatch(final Bundle data) {
		if (mICardDummyEngine != null) {
			int playerID = data.getInt(KEY_PLAYER);
			int cardID = data.getInt(KEY_CARD);
			int score = data.getInt(KEY_SCORE_MAYBE);
			mICardDummyEngine.onMatch(playerID, cardID, score);
		}
	}
	
	private void processNotMatch(final Bundle data) {
		if (mICardDummyEngine != null) {
			int playerID = data.getInt(KEY_PLAYER);
			int cardID = data.getInt(KEY_CARD);
			mICardDummyEngine.onNotMatch(playerID, cardID);
		}
	}
	
	private void processOnWin(final Bundle data) {
		if (mICardDummyEngine != null) {
			int playerID = data.getInt(KEY_PLAYER);
			mICardDummyEngine.onWin(playerID, 0);
		}
	}
	
	private BaseMessage processNotifyMovingSuit() {
		BaseMessage msg = null;
		int playerID = mCurrPlayerNeedThink;
		int suitID = mCurrCard;
		
		Log.d("PhomEngine", "processNotifyMovingSuit:Begin:" + suitID);

		// The thrown card must leave `cardsExist` and enter `cardsMoved` before any scoring.
		// Otherwise it would still count toward this player's groups.
		removeSuitInExistedList(playerID, suitID);
		addSuitIntoOriginalThrowList(playerID, suitID);
		
		//check finish game
		if (mCenterCard != null && mCenterCard.size() == 0) {
			calculateScoreForAllPlayers();
			msg = new BaseMessage(MESSAGE_TYPE.MSG_FINISH_A_GAME.ordinal());
		} else
		{
			int countPoints = calculateScoreForPlayer(mPlayers[playerID]);
			// check if i win
			if (countPoints == WIN_SCORE) {
				calculateScoreForAllPlayers();
				msg = new BaseMessage(MESSAGE_TYPE.MSG_ON_WIN.ordinal());
				msg.getData().putInt(KEY_PLAYER, playerID);
			} else {//process next player
				// Turn order wraps around. With 4 players, player 3's throw is offered to player
				// 0.
				final int nextPlayer = (playerID + 1) % GameOption.PLAYER_NUM;
				int [] score = new int [1];
				score[0] = -1;
				if (mayBeMatch(nextPlayer, suitID, score)) {
					msg = new BaseMessage(MESSAGE_TYPE.MSG_MATCH.ordinal());
					msg.getData().putInt(KEY_SCORE_MAYBE, score[0]);
				} else {
					msg = new BaseMessage(MESSAGE_TYPE.MSG_NOT_MATCH.ordinal());
				}
				msg.getData().putInt(KEY_PLAYER, nextPlayer);
				msg.getData().putInt(KEY_CARD, suitID);
			}
		}
		Log.d("PhomEngine", "processNotifyMovingSuit:End:" + suitID);
		return msg;
	}
	
	private void calculateScoreForAllPlayers() {
		for (OfflinePlayer player : mPlayers) {
			calculateScoreForPlayer(player);
		}
	}
	
	/**
	 * Puts hand and matched cards into one sorted set and runs the grouping search. The player's
	 * score is set only if a group of three or more was found, and the best grouping is stored for
	 * `checkCardInGroup`.
	 */
	private int calculateScoreForPlayer(final OfflinePlayer player) {
		final SortedSet<Integer> listCardsAtHand = new TreeSet<>();
		final LinkedList<Integer> matchesList = new LinkedList<>();
		listCardsAtHand.clear();
		matchesList.clear();
		int score = 0;
		for (CardView cardView : player.getCards()) {
			listCardsAtHand.add(cardView.getCardID());
		}
		
		for (CardView cardView : player.getMatches()) {
			listCardsAtHand.add(cardView.getCardID());
		}
		
		for (CardView cardView : player.getMatches()) {
			matchesList.add(cardView.getCardID());
		}
		
		Log.d("calculateScoreForPlayer", String.format("Player:%d, list cards:%s", player.getPosition(), 
				PhomEngineController.convertToString(listCardsAtHand)));
		
		LinkedList<TreeSet<Integer>> bestGroupList = new LinkedList<>();
		LinkedList<TreeSet<Integer>> validBestGroupList = new LinkedList<>();
		// 676 is the initial upper bound of the search
		score =  calculateScoreForList(listCardsAtHand, matchesList, 676, bestGroupList, validBestGroupList);
		if (hasValidGroup(validBestGroupList)) {
			player.setScores(score);
		} else {
			player.setScores(GameOption.EMPTY_SCORES);
		}
		
		Log.d("calculateScoreForPlayer", String.format("Player:%d, best cards:%s", player.getPosition(), 
				PhomEngineController.convertToString(validBestGroupList)));
		
		player.setGroupBestList(validBestGroupList);
		return player.getScores();
	}
	
	/**
	 * A null or empty list, or one with only groups below three cards, gives false.
	 */
	private boolean hasValidGroup(final LinkedList<TreeSet<Integer>> groupList) {
		if (groupList != null) {
			for (final TreeSet<Integer> group : groupList) {
				if (group.size() >= MINIMUM_NUMBER_CARD_IN_GROUP) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Takes a deep copy, because the search keeps adding and removing cards in the live
	 * `bestGroup` sets while it backtracks.
	 */
	void resetBestGroup(final LinkedList<TreeSet<Integer>> src, final LinkedList<TreeSet<Integer>> dest) {
		dest.clear();
		for (final SortedSet<Integer> oneSet : src) {
			final TreeSet<Integer> oneNewSet = new TreeSet<>();
			for(final int oneInt : oneSet) {
				oneNewSet.add(oneInt);
			}
			dest.add(oneNewSet);
		}
	}
	
	/**
	 * Backtracking search over ways to split the cards into groups. Each step takes the smallest
	 * remaining card and tries it in each compatible group and then as a new group. The result is
	 * the lowest penalty found that is below `minScore`, or `minScore` itself if none is. The
	 * grouping that produced it is copied into `validGroup`.
	 */
	private int calculateScoreForList(SortedSet<Integer> cardsInHand, List<Integer> matches, int minScore,
			LinkedList<TreeSet<Integer>> bestGroup, LinkedList<TreeSet<Integer>> validGroup) {
		int label = 0;
		int rmCount = 0;
		
		// Leaf case: every card has been placed. The cost is the sum of leftover ranks plus one
		// per card. Example: leftovers {5} and {40} cost (1+1) + (10+1) = 13.
		if ( cardsInHand.size() <= 0) {
			int tempScore = 0;// bestGroup have only invalid groups
			for (SortedSet<Integer> group : bestGroup) {
				if (group.size() < MINIMUM_NUMBER_CARD_IN_GROUP) { //invalid group
					for (int suit : group) {
						tempScore += SCORES[suit];
					}
					tempScore += group.size(); // each cards penalty 1 point
				}				
			}
			// A new best is recorded only if it is strictly better and every match card sits in a
			// valid group. Ties keep the first grouping found.
			if (tempScore < minScore && checkValidGroupList(bestGroup, matches)){
				minScore = tempScore;
				resetBestGroup(bestGroup, validGroup);
			}
		} else {
			label = 0;
			// Because the smallest card is always taken first, groups fill in ascending ID order.
			// That is why a group's last card is compared against the item.
			Integer item = cardsInHand.first(); //card
			int valueOfItem = item;
			int total = bestGroup.size();
			while(label < total) {
				SortedSet<Integer> temp = bestGroup.get(label++); //temp: existing group
				int lastValue = temp.last();
				if (valueOfItem > lastValue && isInGroup(item, temp)) {
					rmCount = 0;
					temp.add(item);
					// `tailSet` is a view of the original set rather than a copy. Each level drops
					// the current item by starting at `item + 1`.
					rmCount = calculateScoreForList(cardsInHand.tailSet(item+1), matches, minScore, bestGroup, validGroup);
					temp.remove(item);
					// A lower `minScore` is passed to later branches, so their leaves must beat
					// the best result found so far.
					if (rmCount < minScore) {
						minScore = rmCount;
					}
				}
			}
			
			//generate a new group
			TreeSet<Integer> newGroup = new TreeSet<Integer>();
			// The one-card group lets every card also be tried alone. This is the branch that
			// reaches leaves with leftovers.
			newGroup.add(item);
			bestGroup.add(newGroup);
			rmCount = calculateScoreForList(cardsInHand.tailSet(item+1), matches, minScore, bestGroup, validGroup);
			// Removes the exact object that was added, restoring `bestGroup` for the caller's next
			// branch.
			bestGroup.remove(newGroup);
			
			if (rmCount < minScore) {
				minScore = rmCount;
			}	
		}
		
		return minScore;
	}
	
	/**
	 * Returns false as soon as any group breaks the match rule. An empty list gives true.
	 */
	boolean checkValidGroupList(final LinkedList<TreeSet<Integer>> bestGroupList, final List<Integer> matches) {
		for (SortedSet<Integer> group : bestGroupList) {
			if (!checkValidGroup(group, matches)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A group fails if it holds a match card while under three cards, or if it holds more than one
	 * match card. Groups without match cards always pass.
	 */
	boolean checkValidGroup(final SortedSet<Integer> group, final List<Integer> matches) {
		int countInvalid = 0;
		boolean minimumSize = false;
		for (Integer itemInt : matches) {
			if (group.contains(itemInt)) {
				++countInvalid;
				
				if (group.size() < MINIMUM_NUMBER_CARD_IN_GROUP) {
					minimumSize = true;
				}
			}
			
			if (countInvalid > VALID_MATCH_CARDS_IN_A_GROUP || minimumSize) {
				return false;
			}
		}
		
		return true;	
	}
	
	
	 /**
	  * Only a group's first and last cards are checked. A single card accepts the same rank, or
	  * the same suit one rank higher. Example: {4} accepts 5 (same rank 1) and 8 (suit 0, rank 2).
	  */
	 boolean isInGroup(Integer item, SortedSet<Integer> temp) {
		int currentRow = SCORES[item];
		int currentCol = TYPES[item];
		int tempSize = temp.size();
		
		if (tempSize == 1) {
			int scoreFirst = SCORES[temp.first()];
			int typeLast = TYPES[temp.last()];
			
			if (currentRow == scoreFirst ||  (currentCol == typeLast) && (currentRow == scoreFirst + 1 )) {
				return true;
			}
		}
		else {
			int scoreFirst = SCORES[temp.first()];
			int scoreLast = SCORES[temp.last()];
			int typeFirst = TYPES[temp.first()];
			int typeLast = TYPES[temp.last()];
			// For two or more cards, equal ranks at both ends make a set, which takes another card
			// of that rank. Equal suits make a run, which takes only the next rank up. Example:
			// {4, 8} accepts 12 but not 9.
			if (scoreFirst == scoreLast && scoreLast == currentRow)
				return true;
			else if(typeFirst == typeLast && typeLast == currentCol && currentRow == scoreLast + 1)
				return true;
		}
		return false;
	}
	
	/*
	 * put one card into the throw list by a player
	 */
	private void addSuitIntoOriginalThrowList(final int playerID, final int suitID) {
		// The duplicate check keeps a card from being listed twice if the same throw is reported
		// again.
		if (!mPlayers[playerID].getOriginalThrow().contains(suitID)) {
			mPlayers[playerID].getOriginalThrow().add(suitID);
		}
		cardsMoved[playerID][suitID] = CELL_STATE_TYPE.CARD_EXIST;
	}
	
	private BaseMessage processThinkToSelectSuit() {
		BaseMessage msg = null;
		Log.d("PhomEngine", "processThinkToSelectSuit:Begin");
		OfflinePlayer player = mPlayers[mCurrPlayerNeedThink];
		// Refreshes the player's group list first, because `getScore` relies on it through
		// `checkCardInGroup`.
		calculateScoreForPlayer(player);
		int cardScore;
		int cardID;
		int movedSuit = -1;
		int movedSuitScore = MAX_SCORE;
		// Holds the hand's list monitor while iterating, so other code that locks the same list
		// cannot change it during scoring.
		synchronized(player.getCards()) {
			for (final CardView cardView : player.getCards()) {
				cardID = cardView.getCardID();
				cardScore = getScore(mCurrPlayerNeedThink, cardID);
				// Keeps the highest-scoring card. The comparison is strict, so on a tie the first
				// card in hand order wins.
				if (movedSuitScore < cardScore) {
					movedSuitScore = cardScore;
					movedSuit = cardID;
				}
			}
		}
		
		// The score is still the sentinel only if no card beat `MAX_SCORE`: either every card is
		// in a kept group, or the hand is empty. Either case is reported as a win.
		if (movedSuitScore == MAX_SCORE) {
			calculateScoreForAllPlayers();
			msg = new BaseMessage(MESSAGE_TYPE.MSG_ON_WIN.ordinal());
			msg.getData().putInt(KEY_PLAYER, mCurrPlayerNeedThink);
		} else {
			msg = new BaseMessage(MESSAGE_TYPE.MSG_FINISH_THINKING_TO_SELECT_SUIT.ordinal());
			msg.getData().putInt(KEY_PLAYER, mCurrPlayerNeedThink);
			msg.getData().putInt(KEY_CARD, movedSuit);
		}
		Log.d("PhomEngine", "processThinkToSelectSuit:End");
		return msg;
	}
	
	
	private void processFinishThinkingToSelectSuit(Bundle data) {
		Log.d("PhomEngine", "processFinishThinkingToSelectSuit:Begin");
		if (mICardDummyEngine != null) {
			mICardDummyEngine.onSelectSuit(data.getInt(KEY_PLAYER), data.getInt(KEY_CARD));
			
		}
		Log.d("PhomEngine", "processFinishThinkingToSelectSuit:End");
	}

	public void setEngineCallback(final ICardDummyEngine engineCallback) {
		mICardDummyEngine = engineCallback;
	}
	
	private static class CardDummyEngineHolder
	{
		/**
		 * One engine per name, created on first request and reused. Each engine starts its own
		 * worker thread in its constructor.
		 */
		private static final TreeMap<String, PhomEngine> INSTANCES = new TreeMap<String, PhomEngine>();
		
		public static PhomEngine get(final String engine)
		{
			PhomEngine dummyEngine = INSTANCES.get(engine);
			if (dummyEngine == null) {
				dummyEngine = new PhomEngine();
				INSTANCES.put(engine, dummyEngine);
			}
			return dummyEngine;
		}
	}
	
	public static enum EngineType{OfflineEngine, OnlineEngine, GoogleEngine};
	public static PhomEngine getInstance(final EngineType engineID)
	{
		// The key is the enum constant's name, so each `EngineType` maps to exactly one engine.
		return CardDummyEngineHolder.get(engineID.toString());
	}
	
	public interface ICardDummyEngine {
		public void onSelectSuit(int playerID, int suitID);
		public void onNotMatch(int playerID, int suitID);
		public void onMatch(int playerID, int suitID, int score);
		public void onWin(int playerID, int score);
		public void onFinish(int score);
	}
	
	public void stopAll() {
	}
	
	/**
	 * Worker thread that runs the pending task, resets the slot, and posts the result to
	 * `mEngineHandler`. It sleeps whenever no task is pending.
	 */
	private class TasksThread extends Thread {
				
		protected TasksThread() {
			// The flag is set before `start()`, so the loop condition is true on the first pass.
			mNotFinishedThread = true;
			start();
		}
		
		@Override
		public void run() {
			BaseMessage msg = null;
			Log.d(TasksThread.class.getSimpleName(), "run:begin");
			while(mNotFinishedThread) {
				switch (mCurrTask) {
				case TASK_SELECT_SUIT:
					msg = processThinkToSelectSuit();
					// Resetting only after processing keeps new requests out while a task runs,
					// since `selectSuit` and `notifyHavingJustMovedSuit` accept work only when the
					// slot is `TASK_NONE`.
					mCurrTask = TASK_TYPE.TASK_NONE;
					if (msg != null) {
						mEngineHandler.sendMessage(msg.buildMessage());
					} 
					break;
				case TASK_NOTIFY_MOVING_SUIT:
					msg = processNotifyMovingSuit();
					mCurrTask = TASK_TYPE.TASK_NONE;
					if (msg != null) {
						mEngineHandler.sendMessage(msg.buildMessage());
					}
					break;
				case TASK_NONE:
					goToSleep();
					break;
				default:
					break;
				}
			}
			
			Log.d(TasksThread.class.getSimpleName(), "run:end");
		}
		
		/**
		 * Woken by wakeUpEngine, which notifies on this same thread object. A task set before the
		 * lock is taken is not slept through.
		 */
		private void goToSleep() {
			synchronized(this) {
				try {
					if (mCurrTask == TASK_TYPE.TASK_NONE) wait();
				} catch (InterruptedException e) {
					// An interrupt is only logged. The `run` loop then checks `mCurrTask` again
					// and goes back to sleep if nothing is pending.
					e.printStackTrace();
				}
			}
		}
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		Log.d("CardDummyEngine", "finalize");
		// Clearing the flag lets the worker loop end the next time it checks the condition.
		mNotFinishedThread = false;
		super.finalize();
	}
	
	
	public void refresh() {
		// Rebuilds both state grids from the current player objects, after their cards have been
		// changed from outside the engine.
		initExistCards();
	}
	
	void testCalculateScore() {
	}
	
}
