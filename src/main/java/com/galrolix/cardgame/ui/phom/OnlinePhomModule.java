/*
 * Draws an online Phom card table and turns touch gestures and server card-state pushes into local
 * state and outgoing JSON commands. The outer module scales the shared GameOption coordinate
 * tables once by screen density and rotates them so the local seat sits in front, then builds the
 * inner BattleDeskView. That view registers as a GameClient listener; each card update rebuilds
 * every seat's hand, taken and thrown lists, then on the UI thread either re-lays out the table or
 * runs the end-of-game display. Touch-down selects a card, move drags it, and up decides whether
 * to draw, take, throw or reorder, sending the matching command through GameClient. The players
 * and rank arrays, the inherited playState, isMatched and isFinished flags, and the static
 * GameOption fields are shared by both classes, and each card list is locked on itself when
 * changed.
 */
package com.galrolix.cardgame.ui.phom;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.GameClient;
import com.galrolix.cardgame.backend.client.GameClientListener;
import com.galrolix.cardgame.backend.client.model.OfflinePlayer;
import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.engine.PhomEngine;
import com.galrolix.cardgame.engine.PhomEngineController;
import com.galrolix.cardgame.model.JSONMatch;
import com.galrolix.cardgame.model.JSONPlayer;
import com.galrolix.cardgame.ui.base.BaseActivity;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.base.GameOverDialog;
import com.galrolix.cardgame.ui.base.MessageManager;
import com.galrolix.cardgame.ui.phom.CardManager.SideType;
import com.galrolix.cardgame.util.GSonBuilderHelper;
import com.galrolix.library.image.GalrolixImageManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outer module holding the seat players, the rank order and the drag flags that the inner view
 * reads and writes; it also builds the JSON commands sent to the server.
 */
public class OnlinePhomModule extends GameBaseModule {
	protected BattleDeskView mainView;
	protected Context mContext;
	/**
	 * Raw JSON of the last card update, kept so getCardInfos can return it; null until the first
	 * update arrives.
	 */
	private String mCardInfo;
	/**
	 * Starting names per seat, handed to BattleDeskView; each is replaced by the server's name
	 * once a card update lists that seat.
	 */
	private String names[] = new String[] { "Cow", "Dog", "Human", "Pig" };
	/**
	 * Per-seat human flags; moveMyCardsToFrontOfMe sets only the local seat to true before the
	 * view copies them into the players.
	 */
	private boolean human[] = new boolean[] { false, false, false, false };
	/**
	 * rank[k] is the seat index that finished in place k, filled by getRankList; getRankOfPlayer
	 * does the reverse lookup.
	 */
	private int[] rank = new int[GameOption.PLAYER_NUM];
	/**
	 * isMoving is true while a selected card is being dragged; isUpping is true right after the
	 * finger lifts, telling onTouchEvent to redraw.
	 */
	private boolean isMoving = false;
	private boolean isUpping = false;
	/**
	 * Filled in the BattleDeskView constructor, so every entry is null until drawGameTable has
	 * run.
	 */
	private OfflinePlayer players[] = new OfflinePlayer[GameOption.PLAYER_NUM];
	
	/**
	 * The table is drawn here only when shouldDrawTableOnInit allows it; otherwise mainView stays
	 * null until drawGameTable is called, and processMessage and setTotalMoney both dereference
	 * it.
	 */
	public OnlinePhomModule(Context context, Bundle savedInstanceState) {
		super(context, R.layout.dummy_module, savedInstanceState);
		this.mContext = context;
		if(shouldDrawTableOnInit()){
			drawGameTable();
		}
	}

	/**
	 * Order matters: sizes must be in pixels and rotated for the local seat, and the human flags
	 * set, before BattleDeskView is built and lays out cards from those tables.
	 */
	public void drawGameTable() {
		adjustSizes();
		moveMyCardsToFrontOfMe();
		mainView = new BattleDeskView(mContext, names,
				PhomEngineController.defaultAvatars, human);
		addView(mainView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Marks only seat TEMP_MY_ID as human and rotates every per-seat coordinate table by the seat
	 * change since the last call, then records the current seat so a repeat call with the same
	 * seat leaves the tables as they are.
	 */
	private void moveMyCardsToFrontOfMe() {
		for (int i = 0; i < human.length; i++) {
			human[i] = false;
		}
		human[GameOption.TEMP_MY_ID] = true;

		moveMyPositionToFrontOfMe(GameOption.x);
		moveMyPositionToFrontOfMe(GameOption.y);
		for (int i = 0; i < GameOption.OFFSET_X.length; i++) {
			moveMyPositionToFrontOfMe(GameOption.OFFSET_X[i]);
		}
		moveMyPositionToFrontOfMe(GameOption.PLAYER_NAME_X);
		moveMyPositionToFrontOfMe(GameOption.PLAYER_NAME_Y);
		moveMyPositionToFrontOfMe(GameOption.POINT_Y);
		moveMyPositionToFrontOfMe(GameOption.POINT_X);
		moveMyPositionToFrontOfMe(GameOption.MATCHES_X);
		moveMyPositionToFrontOfMe(GameOption.MATCHES_Y);
		moveMyPositionToFrontOfMe(GameOption.THROWN_X);
		moveMyPositionToFrontOfMe(GameOption.THROWN_Y);

		GameOption.PREVIOUS_TEMP_MY_ID = GameOption.TEMP_MY_ID;
	}

	/**
	 * Rotates one table in place: new arr[i] = old arr[(i - offset + PLAYER_NUM) % PLAYER_NUM];
	 * the clone is needed because the loop would otherwise read slots it has already overwritten.
	 * Example with PLAYER_NUM 4, previous seat 0 and current seat 2: offset 2, so arr[2] takes old
	 * arr[0], the slot seat 0 used to have. Adding PLAYER_NUM keeps the index non-negative for
	 * negative offsets, and an offset of zero leaves the table unchanged.
	 */
	private void moveMyPositionToFrontOfMe(int[] arr) {
		int offset = GameOption.TEMP_MY_ID - GameOption.PREVIOUS_TEMP_MY_ID;
		int[] copyArr = arr.clone();
		if (offset < 0) {
			for (int i = 0; i < arr.length; i++) {
				arr[i] = copyArr[(i - offset + GameOption.PLAYER_NUM) % GameOption.PLAYER_NUM];
			}
		} else {
			if (offset > 0) {
				for (int i = 0; i < arr.length; i++) {
					arr[i] = copyArr[(i - offset + GameOption.PLAYER_NUM) % GameOption.PLAYER_NUM];
				}
			}
		}
	}

	/**
	 * Converts the dp tables to pixels by multiplying by display density, once per process: the
	 * tables are static and scaled in place, so the wasConverted flag is what stops a second call
	 * from scaling them again. Example with density 2.0: a DEFAULT_WIDTH_X of 100 becomes WIDTH_X
	 * 200.
	 */
	private void adjustSizes() {
		if (GameOption.wasConverted) {
			return;
		}
		GameOption.wasConverted = true;
		float densityDpi = getResources().getDisplayMetrics().density;
		GameOption.WIDTH_X = (int) (GameOption.DEFAULT_WIDTH_X * densityDpi);
		GameOption.HEIGHT_Y = (int) (GameOption.DEFAULT_HEIGHT_Y * densityDpi);
		convertSizeForPoints(GameOption.x, densityDpi);
		convertSizeForPoints(GameOption.y, densityDpi);
		for (int i = 0; i < GameOption.OFFSET_X.length; i++) {
			convertSizeForPoints(GameOption.OFFSET_X[i], densityDpi);
		}
		convertSizeForPoints(GameOption.PLAYER_NAME_X, densityDpi);
		convertSizeForPoints(GameOption.PLAYER_NAME_Y, densityDpi);
		convertSizeForPoints(GameOption.POINT_Y, densityDpi);
		convertSizeForPoints(GameOption.POINT_X, densityDpi);
		convertSizeForPoints(GameOption.MATCHES_X, densityDpi);
		convertSizeForPoints(GameOption.MATCHES_Y, densityDpi);
		convertSizeForPoints(GameOption.THROWN_X, densityDpi);
		convertSizeForPoints(GameOption.THROWN_Y, densityDpi);
		convertSizeForPoints(GameOption.COMMON_OFFSET_X, densityDpi);
		convertSizeForPoints(GameOption.COMMON_OFFSET_Y, densityDpi);
		GameOption.CENTER_CARD_X = (int) (GameOption.DEFAULT_CENTER_CARD_X * densityDpi);
		GameOption.CENTER_CARD_Y = (int) (GameOption.DEFAULT_CENTER_CARD_Y * densityDpi);
		// The arrow positions are multiplied in place rather than from a default, so they too rely
		// on the flag above.
		GameOption.ARROW_LEFT_X = (int) (GameOption.ARROW_LEFT_X * densityDpi);
		GameOption.ARROW_LEFT_Y = (int) (GameOption.ARROW_LEFT_Y * densityDpi);
		GameOption.ARROW_RIGHT_X = (int) (GameOption.ARROW_RIGHT_X * densityDpi);
		GameOption.ARROW_RIGHT_Y = (int) (GameOption.ARROW_RIGHT_Y * densityDpi);
	}

	/**
	 * The int cast truncates toward zero; for example 15 at density 1.5 gives 22.5 and is stored
	 * as 22.
	 */
	private void convertSizeForPoints(int[] arr, float densityDpi) {
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (int) (arr[i] * densityDpi);
		}
	}

	/**
	 * The play area: a RelativeLayout whose children are card views and info views placed by left
	 * and top margins; it also receives the server callbacks.
	 */
	class BattleDeskView extends RelativeLayout implements
			GameClientListener {
		private static final String TAG = "BattleDeskView";
		/**
		 * Stays false until the first server card update; onTouchEvent ignores play gestures
		 * before then.
		 */
		private boolean hadCardInfo;
		/**
		 * Deck counter view, inflated on first use by drawRemainCardCenterInfo.
		 */
		private View remainCenterCardInfoView;
		/**
		 * who is playing ?
		 */
		private int showOffID = GameOption.currentPlayingID;
		/**
		 * using for local testing
		 */
		private boolean isTesting = false;
		/**
		 * The last element is the top of the deck, the only card pickUpCard can grab; changes lock
		 * on the list itself.
		 */
		private final List<CardView> centerCards; // cards left in the deck
		/**
		 * cardID of -1 means nothing is selected; the touch-down helpers set cardID and
		 * currentCard together.
		 */
		private int cardID = -1;
		private CardView currentCard = null;
		private View[] playerViews = new View[GameOption.PLAYER_NUM];
		private ImageView[] playerStatusViews = new ImageView[GameOption.PLAYER_NUM];
		private boolean isRedrawn = true;
		/**
		 * Makes addArrowsOnDesk add the two arrow images only once, since drawBitmap adds a new
		 * view on each call.
		 */
		private boolean wereArrowsAdded = false;
		int width = 0;
		int height = 0;
		int xPrevious = 0;
		int yPrevious = 0;
		int stride = 0;
		boolean firstIsMoving = true;
		private CardManager cardManager;

		/**
		 * Creates one OfflinePlayer per seat in the outer players array from the passed names,
		 * avatars and flags, so each array needs at least PLAYER_NUM entries. It then builds all
		 * card views and registers for server callbacks, undone in onDetachedFromWindow.
		 */
		public BattleDeskView(final Context context, String[] playerNames,
				String[] avatarUrls, boolean[] humanFlags) {
			super(context);
			centerCards = new ArrayList<CardView>();
			setFocusable(true);
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				players[i] = new OfflinePlayer(i);
				players[i].setPlayerName(playerNames[i]);
				players[i].setHuman(humanFlags[i]);
				players[i].setAvatarImageUrl(avatarUrls[i]);
			}
			cardManager = new CardManager(context);
			cardManager.initializeCards();
			GameClient.getInstance().registerGameClientListener(this);
		}

		/**
		 * Re-lays out the table after each server update that does not end the game, run on the UI
		 * thread.
		 */
		private void initializeView(Context context) {
			isFinished = false;
			cardManager.arrangeCenterCards(centerCards);
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				cardManager.arrangeCards(players[i].getCards(), i);
				// Unless testing, other seats' hands are turned face down while the local seat's
				// hand is turned face up; the locks match those held when server updates rewrite
				// these lists.
				if (!isTesting && i != GameOption.TEMP_MY_ID) {
					synchronized (players[i].getCards()) {
						for (CardView card : players[i].getCards()) {
							cardManager.setCardSide(card, SideType.BackSide);
						}
					}
				}
				if (i == GameOption.TEMP_MY_ID) {
					synchronized (players[i].getCards()) {
						for (CardView card : players[i].getCards()) {
							cardManager.setCardSide(card, SideType.FrontSide);
						}
					}
				}
			}
			// Derives the turn stage from the local hand: with cards plus taken cards at most
			// CARD_NUM the player still has to draw or take (THROWN); one more than that means a
			// card must be thrown (ENOUGH).
			playState = players[GameOption.myID].getCards().size()
					+ players[GameOption.myID].getMatches().size() <= GameOption.CARD_NUM ? State.THROWN
					: State.ENOUGH;
			showOffID = GameOption.currentPlayingID;
			// Thrown piles are always face up; thrown and taken lists are re-laid out for every
			// seat.
			for (int i = 0; i < players.length; i++) {
				synchronized (players[i].getThrownCards()) {
					for (CardView card : players[i].getThrownCards()) {
						cardManager.setCardSide(card, SideType.FrontSide);
					}
				}
				cardManager.arrangeCardsThrown(players[i].getThrownCards(), i,
						false);
				cardManager.arrangeMatches(players[i].getMatches(), i);
			}

			showTitle(true);
			drawBoard();
		}

		@Override
		protected void onDetachedFromWindow() {
			GameClient.getInstance().unregisterGameClientListener(this);
			super.onDetachedFromWindow();
		}

		/**
		 * Synchronized on the view and rebuilds the table. Every card is removed and re-added so
		 * its stacking follows drawing order: for the local seat the hand goes on top of thrown
		 * and taken cards, for others the taken cards go on top. Names, status icons, deck
		 * counter, arrows, game-over controls and the status message follow.
		 */
		public synchronized void drawBoard() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			if (isRedrawn) {
				if (GameOption.theme > 0) {
					setBackgroundResource(GameOption.theme);
				}
				Log.d("drawBoard", "set theme");
			}
			drawCenterCards();
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				// Red marks the showOffID seat; the run icon marks the seat whose turn it is.
				int color = i == showOffID ? Color.RED : Color.BLUE;
				int status = i == GameOption.currentPlayingID ? R.drawable.run
						: R.drawable.wait;
				if (i == GameOption.myID) {
					drawMatches(i);
					drawCardThrown(i);
					drawPlayerCards(i);
				} else {
					drawCardThrown(i);
					drawPlayerCards(i);
					drawMatches(i);
				}
				drawNameOfPlayer(i, color);
				drawStatusOfPlayer(i, status);
			}

			drawRemainCardCenterInfo(centerCards.size());
			bringNamesOfPlayerToFront();
			addArrowsOnDesk();
			drawGameOverControls(this, isFinished);
			showMessageStatus(this, getStatusMessage(), true);
		}

		/**
		 * Deck cards are forced face down; a card being dragged is skipped so removing it does not
		 * break the drag, and re-adding the rest in list order keeps the top card above the
		 * others.
		 */
		private void drawCenterCards() {
			synchronized (centerCards) {
				int n = centerCards.size();
				for (int i = 0; i < n; i++) {
					CardView card = centerCards.get(i);
					cardManager.setCardSide(card, SideType.BackSide);
					if (!card.isMoving) {
						removeView(card);
						displayCard(card);
					}
				}
			}
		}

		/**
		 * Inflates the counter once and places it at the centre of the first deck card, or of card
		 * 0 when the deck is empty; without a card it falls back to the deck origin. It is hidden
		 * while the deck is empty and otherwise shows the remaining count.
		 */
		private void drawRemainCardCenterInfo(int remain) {
			if (remainCenterCardInfoView == null) {
				addView(remainCenterCardInfoView = LayoutInflater.from(
						getContext()).inflate(
						R.layout.view_center_card_info, null));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				CardView card = centerCards.size() > 0 ? centerCards.get(0)
						: cardManager.getCard(0);
				if (card != null) {
					layoutParams.leftMargin = GameOption.CENTER_CARD_X
							+ card.getWidth() / 2;
					layoutParams.topMargin = GameOption.CENTER_CARD_Y
							+ card.getHeight() / 2;
				} else {
					layoutParams.leftMargin = GameOption.CENTER_CARD_X;
					layoutParams.topMargin = GameOption.CENTER_CARD_Y;
				}
				remainCenterCardInfoView.setLayoutParams(layoutParams);
			}
			TextView textValue = remainCenterCardInfoView
					.findViewById(R.id.textValue);
			if (centerCards.size() > 0) {
				textValue.setText(String.format("%d", remain));
				remainCenterCardInfoView.setVisibility(View.VISIBLE);
			} else {
				remainCenterCardInfoView.setVisibility(View.GONE);
			}
			remainCenterCardInfoView.bringToFront();
		}

		/**
		 * Called after all cards are re-added, so name panels stay above any card that overlaps
		 * them.
		 */
		private void bringNamesOfPlayerToFront() {
			for (int i = 0; i < playerViews.length; i++) {
				if (playerViews[i] == null)
					continue;
				playerViews[i].bringToFront();
			}
		}

		private void addArrowsOnDesk() {
			// only draw once
			if (!wereArrowsAdded) {
				wereArrowsAdded = true;
				drawBitmap(R.drawable.arrow_turn, GameOption.ARROW_LEFT_X,
						GameOption.ARROW_LEFT_Y);
				drawBitmap(R.drawable.arrow2_turn, GameOption.ARROW_RIGHT_X,
						GameOption.ARROW_RIGHT_Y);				
			}
		}

		/**
		 * One status ImageView per seat is created on first use and then reused; each call sets
		 * its icon and places a square of the status_wait_icon_size dimension at POINT_X/POINT_Y
		 * for that seat.
		 */
		private void drawStatusOfPlayer(final int i, final int status) {
			if (playerStatusViews[i] == null) {
				playerStatusViews[i] = new ImageView(getContext());
				addView(playerStatusViews[i]);
			}
			ImageView iconStatus = playerStatusViews[i];
			iconStatus.setImageResource(status);
			int size = getContext().getResources().getDimensionPixelSize(
					R.dimen.status_wait_icon_size);
			LayoutParams layoutParams = new RelativeLayout.LayoutParams(size,
					size);
			layoutParams.leftMargin = GameOption.POINT_X[i];
			layoutParams.topMargin = GameOption.POINT_Y[i];
			iconStatus.setScaleType(ImageView.ScaleType.FIT_XY);
			iconStatus.setLayoutParams(layoutParams);
			iconStatus.bringToFront();
		}

		/**
		 * Inflates each seat's info panel once and caches its child views in a holder stored as
		 * the view's tag. When finished, the panel shows the 1-based rank plus the score, or "---"
		 * when the score equals EMPTY_SCORES; during play the rank is hidden and only the local
		 * seat shows the total-money line.
		 */
		private void drawNameOfPlayer(final int i, int color) {
			if (playerViews[i] == null) {
				playerViews[i] = LayoutInflater.from(getContext()).inflate(
						R.layout.view_player_info, null);
				PlayerInfoViewHolder holder = new PlayerInfoViewHolder();
				holder.nameView = playerViews[i]
						.findViewById(R.id.textViewName);
				holder.rankView = playerViews[i]
						.findViewById(R.id.textViewRank);
				holder.moneyView = playerViews[i]
						.findViewById(R.id.textViewMoney);
				holder.avatarView = playerViews[i]
						.findViewById(R.id.imageViewAvatar);
				holder.totalMoneyView = playerViews[i]
						.findViewById(R.id.textViewTotalMoney);
				playerViews[i].setTag(holder);
				addView(playerViews[i]);
			}
			PlayerInfoViewHolder holder = (PlayerInfoViewHolder) playerViews[i]
					.getTag();
			holder.nameView.setTextColor(color);
			// set player name
			holder.nameView.setText(players[i].getDisplayName());

			// set help money
			holder.totalMoneyView.setVisibility(View.GONE);

			if (isFinished) {
				// set player rank
				if (players[i].getScores() == GameOption.EMPTY_SCORES) {
					holder.rankView.setText(getContext().getString(
							R.string.result_rank, getRankOfPlayer(i) + 1, "---"));
				} else {
					holder.rankView
							.setText(getContext().getString(
									R.string.result_rank,
									getRankOfPlayer(i) + 1,
									String.format("x%d", players[i].getScores())));
				}
				holder.rankView.setVisibility(View.VISIBLE);
			} else {
				holder.rankView.setVisibility(View.GONE);
				if (i == getMyPosition()) {
					holder.totalMoneyView.setVisibility(View.VISIBLE);
				}
			}
			// set player money
			String sign = players[i].getMatchMoney() < 0 ? "-" : "+";
			// Money then signed round change; for example money 500 with match money -30 shows
			// "$500(-30)".
			holder.moneyView.setText(String.format("$%d(%s%d)",
					players[i].getMoney(), sign,
					Math.abs(players[i].getMatchMoney())));
			// set player avatar image
			GalrolixImageManager.getInstance().loadImage(
					players[i].getAvatarImageUrl(), holder.avatarView);

			LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = GameOption.PLAYER_NAME_X[i];
			layoutParams.topMargin = GameOption.PLAYER_NAME_Y[i];
			playerViews[i].setLayoutParams(layoutParams);
			playerViews[i].bringToFront();
		}

		/**
		 * Returns the place index for a seat, or rank.length when the seat is not listed, so the
		 * panel then shows PLAYER_NUM + 1 as its rank.
		 */
		private int getRankOfPlayer(int pos) {
			for (int i = 0; i < rank.length; i++) {
				if (rank[i] == pos) {
					return i;
				}
			}
			return rank.length;
		}

		/**
		 * Adds the card only when it has no parent, since adding a view that already has a parent
		 * throws IllegalStateException, then calls move on it.
		 */
		private void displayCard(CardView card) {
			if (card.getParent() == null) {
				addView(card);
			}
			card.move();
		}

		/**
		 * Lays taken cards face up in a row: x = MATCHES_X + COMMON_OFFSET_X * index; for example
		 * with MATCHES_X 100 and offset 20, the third card goes to x 140.
		 */
		private void drawMatches(int pos) {
			List<CardView> matches = players[pos].getMatches();
			synchronized (matches) {
				int i = 0;
				for (CardView card : matches) {
					cardManager.setCardSide(card, SideType.FrontSide);
					card.setPosition(GameOption.MATCHES_X[pos]
							+ GameOption.COMMON_OFFSET_X[pos] * i,
							GameOption.MATCHES_Y[pos]);
					removeView(card);
					displayCard(card);
					i++;
				}
			}
		}

		/**
		 * Adds a new image view on each call, which is why its caller guards it with
		 * wereArrowsAdded.
		 */
		private void drawBitmap(int resId, int x, int y) {
			ImageView bitmapImageView = new ImageView(getContext());
			bitmapImageView.setImageResource(resId);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = x;
			lp.topMargin = y;
			addView(bitmapImageView, lp);
		}

		/**
		 * Thrown cards are shown face up; a card still being dragged is skipped so the drag is not
		 * interrupted.
		 */
		private void drawCardThrown(int pos) {
			List<CardView> thrownCards = players[pos].getThrownCards();
			synchronized (thrownCards) {
				for (CardView card : thrownCards) {
					if (card.isMoving) {
						continue;
					}
					cardManager.setCardSide(card, SideType.FrontSide);
					removeView(card);
					displayCard(card);
				}
			}
		}

		/**
		 * Only re-adds cards; their face side is set elsewhere, by initializeView, pickUpCardUp
		 * and throwCard.
		 */
		private void drawPlayerCards(int pos) {
			Log.d("drawPlayerCards", "Player " + (pos + 1));
			List<CardView> cards = players[pos].getCards();
			synchronized (cards) {
				for (CardView card : cards) {
					if (card.isMoving) {
						continue;
					}
					removeView(card);
					displayCard(card);
				}
			}
		}

		/**
		 * Handles gestures only once card info exists, the game is not finished and it is the
		 * local seat's turn; otherwise returns false so the event passes on. When canContinue
		 * fails, a message is shown and default handling applies.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!canContinue()) {
				showCanNotContinueMessage();
				return super.onTouchEvent(event);
			}
			if (hadCardInfo && !isFinished
					&& GameOption.myID == GameOption.currentPlayingID) {
				int action = event.getAction();
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (action) {
				case MotionEvent.ACTION_UP:
					processActionUp(x, y);
					break;
				// Dragging only happens when touch-down selected a card; marking that card as
				// moving makes redraws skip it.
				case MotionEvent.ACTION_MOVE:
					isUpping = false;
					if (cardID >= 0 && !isFinished) {
						isMoving = true;
						currentCard.isMoving = true;
						currentCard.setPosition(x, y);
					}
					break;
				// Tries, in priority order, the top deck card, the previous seat's last thrown
				// card, an own card to throw and an own card to reorder; each helper sets
				// currentCard and cardID on success, and re-adding the view lifts it above every
				// other card.
				case MotionEvent.ACTION_DOWN:
					isUpping = false;
					isMoving = false;
					if (!players[GameOption.myID].isHuman()) {
						break;
					}
					cardID = -1;
					currentCard = null;
					if (GameOption.myID != GameOption.currentPlayingID) {
						break;
					}
					if (pickUpCard(x, y)) {
						currentCard.setClickedPosition(x, y);
						removeView(currentCard);
						addView(currentCard);
					} else if (getMatchDown(x, y)) {
						currentCard.setClickedPosition(x, y);
						removeView(currentCard);
						addView(currentCard);
					} else if (throwCardByHuman(x, y)) {
						currentCard.setClickedPosition(x, y);
						removeView(currentCard);
						players[GameOption.currentPlayingID].setArranging(true);
						addView(currentCard);
					} else if (isCustomizingArrangementOfCards(x, y,
							GameOption.myID)) {
						currentCard.setClickedPosition(x, y);
						removeView(currentCard);
						addView(currentCard);
					}
					break;
				// A cancelled gesture is settled the same way as a lift.
				case MotionEvent.ACTION_CANCEL:
					processActionUp(x, y);
					break;
				}

				// While dragging, the parent is stopped from stealing the gesture; after a lift
				// the card's grab point is reset to its current corner and the table is redrawn.
				if (isMoving) {
					requestDisallowInterceptTouchEvent(true);
					displayCard(currentCard);
				} else if (isUpping) {
					if (currentCard != null) {
						currentCard.setClickedPosition(currentCard.getLeft(),
								currentCard.getTop());
						drawBoard();
						requestDisallowInterceptTouchEvent(false);
					}
				}
				return true;
			}
			return false;
		}

		String getString(int resId) {
			return getContext().getString(resId);
		}

		/**
		 * Settles a drop in a fixed order: drag flags are cleared first, then a pending take from
		 * the previous seat's pile, then nothing-selected, then a throw in the ENOUGH stage, then
		 * a deck draw in the NEEDED stage, and finally a reorder. In the NEEDED stage, a card that
		 * is not from that pile fails getMatchUp and falls through to pickUpCardUp.
		 */
		private void processActionUp(int x, int y) {
			isMoving = false;
			isUpping = true;
			if (cardID >= 0) {
				currentCard.isMoving = false;
			}
			if (!players[GameOption.myID].isHuman()) {
				return;
			}
			if (playState == State.NEEDED && getMatchUp(x, y)) {
				Log.d(TAG, "getMatchUp:" + getStatusMessage());
				showMessageStatus(this, getStatusMessage(), true);
				return;
			}
			if (cardID < 0) {
				Log.d("BattleDeskView:onTouch", "INVALID");
				return;
			}
			if (playState == State.ENOUGH && throwCardUpByHuman()) {
				return;
			}
			if (playState == State.NEEDED && pickUpCardUp(x, y, cardID)) {
				return;
			}
			if (players[GameOption.myID].isArranging()) {
				customizeArrangementUp(GameOption.myID, cardID);
			}
		}

		/**
		 * A take is allowed only when the server reported isMatched and the turn is at the draw
		 * stage. The previous seat is (current - 1 + PLAYER_NUM) % PLAYER_NUM, so with current 0
		 * and four seats it is seat 3, and only its last thrown card can be grabbed.
		 */
		private boolean getMatchDown(int x, int y) {
			if (!isMatched || playState != State.THROWN) {
				return false;
			}
			List<CardView> thrownCards = players[(GameOption.currentPlayingID
					- 1 + GameOption.PLAYER_NUM)
					% GameOption.PLAYER_NUM].getThrownCards();
			if (thrownCards.size() > 0) {
				currentCard = thrownCards.get(thrownCards.size() - 1);
				if (currentCard.contains(x, y)) {
					cardID = currentCard.getCardID();
					playState = State.NEEDED;
					return true;
				}
			}
			return false;
		}

		/**
		 * Accepts the drop when x lies strictly between the first hand card's x and the last
		 * card's x plus CARD_X, and y is below the first card's y; the hand must not be empty. On
		 * success the card moves from the previous seat's pile to the current seat's taken cards,
		 * the stage becomes ENOUGH, isMatched clears and the server is told. Otherwise the
		 * selection is cleared and the stage returns to THROWN. Either way the pile is re-laid
		 * out, so a rejected card snaps back.
		 */
		private boolean getMatchUp(int posX, int posY) {
			if (!isMatched) {
				return false;
			}
			boolean moved = false;
			CardView card = cardManager.getCard(cardID);
			int lastPos = (GameOption.currentPlayingID - 1 + GameOption.PLAYER_NUM) % GameOption.PLAYER_NUM;
			if (!players[lastPos].getThrownCards().contains(card)) {
				return false;
			}
			List<CardView> cards = players[GameOption.currentPlayingID]
					.getCards();

			float firstX = cards.get(0).getX();
			float firstY = cards.get(0).getY();
			float lastX = cards.get(cards.size() - 1).getX() + GameOption.CARD_X;
			if (firstX < posX && posX < lastX && firstY < posY) {
				moved = true;
				this.showOffID = (this.showOffID + 1) % GameOption.PLAYER_NUM;
				players[GameOption.currentPlayingID].getMatches().add(card);
				playState = State.ENOUGH;
				players[lastPos].getThrownCards().remove(card);
				isMatched = false;
			} else {
				cardID = -1;
				playState = State.THROWN;
			}
			cardManager.arrangeCardsThrown(players[lastPos].getThrownCards(),
					lastPos, false);
			if (moved) {
				notifyEveryoneIHaveJustPickedUpMyMatchCard(lastPos, cardID,
						GameOption.currentPlayingID);
			}
			return moved;
		}

		/**
		 * A throw counts only when the dragged card covers the local seat's status point (POINT_X,
		 * POINT_Y); it also ends any pending reorder.
		 */
		private boolean throwCardUpByHuman() {
			if (GameOption.currentPlayingID != GameOption.myID) {
				return false;
			}
			CardView card = cardManager.getCard(cardID);
			if (card.contains(
					GameOption.POINT_X[GameOption.myID],
					GameOption.POINT_Y[GameOption.myID])) {
				throwCard(GameOption.currentPlayingID, card);
				if (players[GameOption.myID].isArranging()) {
					players[GameOption.myID].setArranging(false);
				}
				return true;
			}
			return false;
		}

		/**
		 * Only in the THROWN stage, and only the last deck card can be grabbed; a hit moves the
		 * stage to NEEDED, and any Throwable is logged and treated as a miss.
		 */
		private boolean pickUpCard(int x, int y) {
			synchronized (centerCards) {
				if (playState == State.THROWN) {
					try {
						int size = centerCards.size();
						currentCard = size > 0 ? centerCards.get(size - 1)
								: null;
						if (currentCard != null && currentCard.contains(x, y)) {
							cardID = currentCard.getCardID();
							playState = State.NEEDED;
							return true;
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				return false;
			}
		}

		/**
		 * Scans from the last card to the first so that, where cards overlap, the one drawn on top
		 * wins.
		 */
		private boolean throwCardByHuman(int x, int y) {
			List<CardView> cards = players[GameOption.currentPlayingID]
					.getCards();
			if (playState == State.ENOUGH) {
				for (int i = players[GameOption.currentPlayingID].getCards()
						.size() - 1; i >= 0; i--) {
					currentCard = cards.get(i);
					if (currentCard.contains(x, y)) {
						cardID = currentCard.getCardID();
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * The drop zone here is inclusive on x and uses the views' left and top edges. On success
		 * the card is appended to the current seat's hand, removed from the deck, turned face up
		 * for the local seat, the stage becomes ENOUGH and the server is told; otherwise the stage
		 * goes back to THROWN. The deck is re-laid out in both cases so a rejected card returns to
		 * it.
		 */
		private boolean pickUpCardUp(int x, int y, int cardID) {
			CardView card = cardManager.getCard(cardID);
			List<CardView> cards = players[GameOption.currentPlayingID]
					.getCards();
			boolean moved = false;
			int firstX = cards.get(0).getLeft();
			int firstY = cards.get(0).getTop();
			int lastX = cards.get(cards.size() - 1).getLeft() + card.getWidth();
			if (firstX <= x && x <= lastX && firstY < y) {
				// Locked like the server updates that change these lists on the client thread.
				synchronized (cards) {
					cards.add(card);
				}
				synchronized (centerCards) {
					centerCards.remove(card);
				}
				cardManager.arrangeCards(cards, GameOption.currentPlayingID);
				if (GameOption.currentPlayingID == GameOption.myID) {
					cardManager.setCardSide(card, SideType.FrontSide);
				}
				moved = true;
				playState = State.ENOUGH;
			} else {
				playState = State.THROWN;
			}
			cardManager.arrangeCenterCards(centerCards);
			if (moved) {
				notifyEveryoneIHaveJustPickedUpMyCard(
						GameOption.currentPlayingID, cardID);
			}
			return moved;
		}

		/**
		 * Picks the topmost own card under the touch, scanning from last to first, and flags the
		 * seat as reordering.
		 */
		private boolean isCustomizingArrangementOfCards(int x, int y, int pos) {
			int n = players[pos].getCards().size();
			boolean arranging = false;
			for (int i = n - 1; i >= 0; i--) {
				currentCard = players[pos].getCards().get(i);
				if (currentCard.contains(x, y)) {
					cardID = currentCard.getCardID();
					arranging = true;
					players[pos].setArranging(true);
					break;
				}
			}
			return arranging;
		}

		/**
		 * Moves the dropped card in front of the first other card whose x is greater than its own.
		 * Example with hand A,B,C,D at x 0,20,40,60 and D (index 3) dropped at x 5: B is the first
		 * larger, so i is 1; since k is after i it shifts to 4, giving A,D,B,C,D and then A,D,B,C
		 * after the remove. If no card lies to the right, the card is removed and put at the end.
		 */
		private void customizeArrangementUp(int pos, int cardID) {
			CardView card = cardManager.getCard(cardID);
			List<CardView> cards = players[pos].getCards();
			int n = cards.size(), k = cards.indexOf(card), i = 0;
			while (i < n) {
				if (!card.equals(cards.get(i)) && card.getX() < cards.get(i).getX()) {
					break;
				}
				i++;
			}
			if (i < n) {
				if (k > i) {
					k++;
				}
				cards.add(i, card);
				cards.remove(k);
			} else {
				cards.remove(k);
				i--;
				cards.add(i, card);
			}
			cardManager.arrangeCards(cards, pos);
			players[pos].setArranging(false);
		}

		/**
		 * Moves the card from hand to thrown pile face up and re-lays out all three lists, then
		 * passes the turn locally to the next seat modulo PLAYER_NUM (seat 3 of four goes to 0)
		 * before redrawing and telling the server.
		 */
		private void throwCard(int pos, CardView card) {
			players[pos].removeCards(card);
			players[pos].addThrown(card);
			cardManager.setCardSide(card, SideType.FrontSide);
			cardManager.arrangeCards(players[pos].getCards(), pos);
			cardManager.arrangeCardsThrown(players[pos].getThrownCards(), pos,
					false);
			cardManager.arrangeMatches(players[pos].getMatches(), pos);
			drawNameOfPlayer(showOffID, Color.RED);
			GameOption.currentPlayingID = (GameOption.currentPlayingID + 1)
					% GameOption.PLAYER_NUM;
			playState = State.THROWN;
			drawBoard();
			notifyEveryoneIHaveJustThrownMyCard(pos, card.getCardID());
		}

		/**
		 * Builds the title from each seat's money during play or "x" plus its score afterwards,
		 * omits the comma after seat index 3, and posts it as a MSG_CHANGE_TITLE message.
		 */
		private void showTitle(boolean isPlaying) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				sb.append(" ");
				sb.append(players[i].getDisplayName());
				sb.append(":");
				if (isPlaying) {
					sb.append(" $" + players[i].getMoney());
				} else {
					sb.append(" x" + players[i].getScores());
				}
				if (i != 3) {
					sb.append(",");
				}
			}
			BaseMessage msg = new BaseMessage(
					MessageManager.MessageType.MSG_CHANGE_TITLE.ordinal());
			msg.getData().putString(MessageManager.Data.ChangeTitle.name(), sb.toString());
			sendMessage(msg.buildMessage());
		}

		private void showOff() {
			// One row of card ids per seat, one slot per card the seat holds, taken cards included,
			// filled from the best groups. A seat that wins on a draw holds one card more than
			// CARD_NUM.
			int[][] poses = new int[GameOption.PLAYER_NUM][];
			// Sized from hand plus taken cards before showAllPlayersOnFinish adds taken cards into
			// the hand lists.
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				poses[i] = new int[players[i].getCards().size() + players[i].getMatches().size()];
			}
			showAllPlayersOnFinish(poses);
			// Each hand is then rebuilt in the grouped order from poses and the taken list
			// emptied, so taken cards are shown as part of the hand.
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				players[i].getCards().clear();
				for (int pos = 0; pos < poses[i].length; pos++) {
					players[i].getCards()
							.add(cardManager.getCard(poses[i][pos]));
				}
				players[i].getMatches().clear();
			}
			for (int i = 0; i < players.length; i++) {
				for (CardView card : players[i].getCards()) {
					cardManager.setCardSide(card, SideType.FrontSide);
				}
				for (CardView card : players[i].getThrownCards()) {
					cardManager.setCardSide(card, SideType.FrontSide);
				}
			}
			drawBoard();
		}

		/**
		 * For each seat, groups of three or more cards are laid left to right with offsetX spacing
		 * and two extra offsets between groups; taken cards in a group are moved to the taken
		 * row's y. Groups smaller than three are collected into one ascending set and placed after
		 * the groups. Example with offsetX 20 starting at 100: a three-card group sits at 100,
		 * 120, 140 and the next begins at 200.
		 */
		private void showAllPlayersOnFinish(int[][] pos) {
			int offsetX = GameOption.COMMON_OFFSET_X[0]; // common in all
			// players
			int posXCards[] = new int[GameOption.PLAYER_NUM]; // cards
			int posYCards[] = new int[GameOption.PLAYER_NUM];
			setOnFinishCoordinate(offsetX, posXCards, posYCards);
			TreeSet<Integer> orphanCards = new TreeSet<Integer>();
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				int n = players[i].getGroupBestList().size();
				int k = 0;
				for (int j = 0; j < n; j++) {
					TreeSet<Integer> cards = players[i].getGroupBestList().get(
							j);
					if (cards.size() >= 3) {
						for (int id : cards) {
							CardView card = cardManager.getCard(id);
							card.setX(posXCards[i]);
							posXCards[i] += offsetX;
							if (players[i].getMatches().contains(card)) {
								card.setY(GameOption.MATCHES_Y[i]);
								players[i].getCards().add(card);
							}
							pos[i][k++] = id;
						}
						posXCards[i] += offsetX * 2;
					} else {
						orphanCards.addAll(cards);
					}
				}
				for (int id : orphanCards) {
					CardView card = cardManager.getCard(id);
					card.setX(posXCards[i]);
					posXCards[i] += offsetX;
					pos[i][k++] = id;
				}
				orphanCards.clear();
			}
		}

		/**
		 * Each seat starts at its x position; every seat except the one before TEMP_MY_ID is
		 * shifted left by 2 * offsetX + 22, plus one offsetX per group of three or more, to leave
		 * room for the spread. Example with offsetX 20 and two groups: x - 62 - 40 = x - 102.
		 */
		private void setOnFinishCoordinate(int offsetX, int posXCards[],
				int posYCards[]) {
			int margin = 22;
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				posXCards[i] = GameOption.x[i];
				if (i == (GameOption.TEMP_MY_ID - 1 + GameOption.PLAYER_NUM) % GameOption.PLAYER_NUM) {

				} else {
					posXCards[i] -= offsetX * 4 / 2
							+ margin;
					for (TreeSet<Integer> cards : players[i]
							.getGroupBestList()) {
						if (cards.size() >= 3) {
							posXCards[i] -= offsetX;
						}
					}
				}
				posYCards[i] = GameOption.y[i];
			}
		}

		/**
		 * Lists the player names in finishing order; rank must already hold four valid seat
		 * indices.
		 */
		private void showNewGameDialog() {
			String msg = String.format("1: %s, 2: %s, 3: %s, 4: %s",
					players[rank[0]].getPlayerName(),
					players[rank[1]].getPlayerName(),
					players[rank[2]].getPlayerName(),
					players[rank[3]].getPlayerName());
			showDialogOverGame(msg);
		}

		/**
		 * Posts an empty MSG_SUBMIT_SCORE message to the handler.
		 */
		private void submitScore() {
			BaseMessage msg = new BaseMessage(
					MessageManager.MessageType.MSG_SUBMIT_SCORE.ordinal());
			sendMessage(msg.buildMessage());
		}

		/**
		 * Ignores results for any leaderboard other than the current one, and does nothing until
		 * the local seat's info panel exists.
		 */
		public void setTotalMoney(long totalMoney, String playingLeaderboard) {
			if (!getCurrentLeaderboard().equals(playingLeaderboard)) {
				return;
			}
			if (playerViews[getMyPosition()] != null) {
				PlayerInfoViewHolder holder = (PlayerInfoViewHolder) playerViews[getMyPosition()]
						.getTag();
				if (holder != null) {
					holder.totalMoneyView.setText(String.format("%s $%d",
							getContext().getString(R.string.total), totalMoney));
				}
			}
		}

		// Implement game client callback interface
		@Override
		public void onConnectedWithServerError(String cause) {

		}

		/**
		 * Connection events change nothing on the table; only card updates and kick-outs do.
		 */
		@Override
		public void onConnectedWithServerSuccess(GameClient client) {

		}

		/**
		 * Rebuilds all card lists from the server JSON on the calling thread, with per-list locks,
		 * and posts the view work with runOnUiThread. The deck and every listed seat's lists are
		 * cleared, then refilled by each entry's position along with name, human flag, id and
		 * score. hadCardInfo is set only when no JSONException was raised.
		 */
		@Override
		public void onUpdatedCardsInfo(GameClient client, JSONObject object) {
			mCardInfo = object.toString();
			JSONMatch jsonMatch = GSonBuilderHelper.getGSON().fromJson(
					mCardInfo, JSONMatch.class);
			Log.d("BattleDeskView", "onUpdatedCardsInfo:" + mCardInfo);
			try {
				synchronized (centerCards) {
					centerCards.clear();
				}
				// A null or empty deck string leaves the deck empty.
				if (!TextUtils.isEmpty(jsonMatch.getCenter_cards())) {
					String[] cardIds = jsonMatch.getCenter_cards().split(PhomEngineController.card_separator);
					addCards(centerCards, cardIds);
				}
				GameOption.currentPlayingID = jsonMatch
						.getCurrent_playing_id();
				List<JSONPlayer> jsonPlayers = jsonMatch.getPlayers();
				List<CardView> prevCards = new ArrayList<CardView>();
				// Snapshot of the local hand order, used below to keep the user's arrangement
				// across updates.
				prevCards.addAll(players[GameOption.myID].getCards());
				// Empty all cards
				for (int i = 0; i < jsonPlayers.size(); i++) {
					List<CardView> playerCards = players[i].getCards();
					List<CardView> thrownCards = players[i].getThrownCards();
					List<CardView> cacheCards = players[i].getMatches();
					synchronized (playerCards) {
						playerCards.clear();
					}
					synchronized (thrownCards) {
						thrownCards.clear();
					}
					synchronized (cacheCards) {
						cacheCards.clear();
					}
				}
				for (int i = 0; i < jsonPlayers.size(); i++) {
					JSONPlayer jsonPlayer = jsonPlayers.get(i);
					int position = jsonPlayer.getPosition();
					players[position].setPlayerName(jsonPlayer.getName());
					players[position].setHuman(jsonPlayer.isIs_human());
					players[position].setPlayerId(jsonPlayer.getPlayer_id());

					if (!TextUtils.isEmpty(jsonPlayer.getCards())) {
						String[] cardIds = jsonPlayer.getCards().split(PhomEngineController.card_separator);
						addCards(players[position].getCards(), cardIds);
					}

					if (!TextUtils.isEmpty(jsonPlayer.getAte_cards())) {
						String[] ateCardIds = jsonPlayer.getAte_cards().split(
								PhomEngineController.card_separator);
						addCards(players[position].getMatches(), ateCardIds);
					}
					if (!TextUtils.isEmpty(jsonPlayer.getThrown_cards())) {
						String[] thrownCardIds = jsonPlayer.getThrown_cards()
								.split(PhomEngineController.card_separator);
						addCards(players[position].getThrownCards(),
								thrownCardIds);
					}

					players[position].setScores(jsonPlayer.getScore());
					updateMoreLocalInfoForPlayer(players[position]);
				}
				// Whether the previous seat's last thrown card may be taken this turn.
				isMatched = jsonMatch.isIs_matched();
				// At the end of a game, money, round money, best groups and ranks are read before
				// the UI thread scores, spreads hands, retitles and shows the dialog.
				if (jsonMatch.isGame_finished()) {
					isFinished = true;
					getMoneyInfo(jsonMatch);
					getMatchMoneyInfo(jsonMatch);
					getBestGroupList(jsonMatch);
					getRankList(jsonMatch);
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							submitScore();
							showOff();
							showTitle(false);
							showNewGameDialog();
						}
					});
				} else if (jsonMatch.isGame_finished_by_player_won()) {
					// A win by a player runs the same end steps as a normal finish.
					isFinished = true;
					getMoneyInfo(jsonMatch);
					getMatchMoneyInfo(jsonMatch);
					getBestGroupList(jsonMatch);
					getRankList(jsonMatch);
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							submitScore();
							showOff();
							showTitle(false);
							showNewGameDialog();
						}
					});
				} else {
					// Keeps the user's order: cards still held keep their previous order and new
					// ones are appended in server order. Example: previous 5,9,12 and server
					// 12,5,20 give 5,12,20.
					List<CardView> newCards = new ArrayList<CardView>();
					newCards.addAll(players[GameOption.myID].getCards());
					List<CardView> myCards = players[GameOption.myID]
							.getCards();
					synchronized (myCards) {
						myCards.clear();
						for (CardView card : prevCards) {
							if (newCards.contains(card)) {
								newCards.remove(card);
								myCards.add(card);
							}
						}
						myCards.addAll(newCards);
					}
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initializeView(getContext());
						}
					});
				}
				hadCardInfo = true;
			} catch (JSONException e) {
				Log.d(TAG, "Error");
				e.printStackTrace();
			}
		}

		@Override
		public void onUpdatedHostInfo(GameClient client, ArrayList<OnlinePlayer> players) {

		}

		/**
		 * One money value per seat, in seat order, separated by money_separator.
		 */
		private void getMoneyInfo(JSONMatch jsonMatch) throws JSONException {
			String[] moneyInfos = jsonMatch.getMoney().split(PhomEngineController.money_separator);
			for (int i = 0; i < players.length; i++) {
				players[i].setMoney(Integer.parseInt(moneyInfos[i]));
			}
		}

		/**
		 * Same layout as the money list, holding each seat's change for this round.
		 */
		private void getMatchMoneyInfo(JSONMatch jsonMatch)
				throws JSONException {
			String[] pointInfos = jsonMatch.getMatch_money().split(PhomEngineController.money_separator);
			for (int i = 0; i < players.length; i++) {
				players[i].setMatchMoney(Integer.parseInt(pointInfos[i]));
			}
		}

		/**
		 * One group text per seat, separated by player_separator, each parsed into card-id groups.
		 */
		public void getBestGroupList(JSONMatch jsonMatch) throws JSONException {
			String[] bestCardGroups = jsonMatch.getBest_group_list().split(PhomEngineController.player_separator);
			for (int i = 0; i < players.length; i++) {
				players[i]
						.setGroupBestList(parseBestCardGroupList(bestCardGroups[i]));
			}

		}

		/**
		 * rank[i] becomes the seat that finished in place i.
		 */
		private void getRankList(JSONMatch jsonMatch) throws JSONException {
			String rankList[] = jsonMatch.getRank_list().split(PhomEngineController.player_separator);
			for (int i = 0; i < rankList.length; i++) {
				rank[i] = Integer.parseInt(rankList[i]);
			}
		}

		/**
		 * Parse best card group list info from text
		 */
		private LinkedList<TreeSet<Integer>> parseBestCardGroupList(
				String infos) {
			// Groups keep the server's order, while ids inside each group are sorted ascending and
			// deduplicated by TreeSet, which is the order showAllPlayersOnFinish lays them out in.
			LinkedList<TreeSet<Integer>> cardIdsList = new LinkedList<TreeSet<Integer>>();
			String[] cardIdsStrList = infos.split(PhomEngineController.best_group_separator);
			for (String str : cardIdsStrList) {
				TreeSet<Integer> cardIds = parseCardGroup(str);
				cardIdsList.add(cardIds);
			}
			return cardIdsList;
		}

		/**
		 * Parse card ids in string
		 */
		private TreeSet<Integer> parseCardGroup(String infos) {
			// Integer.parseInt throws NumberFormatException on an empty or non-numeric id.
			TreeSet<Integer> cardIds = new TreeSet<Integer>();
			String[] cards = infos.split(PhomEngineController.card_separator);
			for (String card : cards) {
				cardIds.add(Integer.parseInt(card));
			}
			return cardIds;
		}

		/**
		 * A null array is ignored; cards are appended in the given order under the list's lock.
		 */
		private void addCards(List<CardView> cards, String[] pCardIdtxt) {
			if (pCardIdtxt == null) {
				return;
			}
			synchronized (cards) {
				for (int i = 0; i < pCardIdtxt.length; i++) {
					cards.add(cardManager.getCard(Integer
							.parseInt(pCardIdtxt[i])));
				}
			}
		}

		@Override
		public void onJoined(GameClient client, String result, String message,
							 int roomId) {
	
		}

		/**
		 * Stops the client first, then shows the toast on the UI thread.
		 */
		@Override
		public void onKickout(GameClient client, JSONObject object) {
			client.stop();
			((Activity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showToast(R.string.you_have_just_kicked_out);					
				}
			});
			
		}
	}

	/**
	 * Handles a name change, a replay request and an option change (a redraw, which reapplies the
	 * theme), and always passes the message on to super.
	 */
	@Override
	protected void processMessage(Message msg) {
		MessageManager.MessageType type = MessageManager.MessageType.fromInteger(msg.what);
		switch (type) {
		case MSG_CHANGE_USER:
			String displayName = msg.getData().getString(
					MessageManager.Data.KEY_NAME_USER.name());
			onChangePlayerName(displayName);
			break;
		case MSG_PLAY_BACK:
			newAgain();
			break;
		case MSG_CHANGE_OPTION:
			mainView.drawBoard();
			break;
		default:
			break;
		}
		super.processMessage(msg);
	}

	/**
	 * Handle thing when user change his display name
	 * 
	 * @param newDisplayName
	 */
	private void onChangePlayerName(String newDisplayName) {
		// An unchanged name sends nothing to the server.
		if (newDisplayName.equals(players[GameOption.myID].getPlayerName())) {
			return;
		}
		// update display name in local data
		players[GameOption.myID].setPlayerName(newDisplayName);
		// send the new name to the server
		GameClient.getInstance().sendMessage(getUpdatePlayerInfoMessage());
		// update in title
		if (isFinished) {
			mainView.showTitle(false);
		} else {
			mainView.showTitle(true);
		}
	}

	/**
	 * Command and type are both "update_player_info"; if building the JSON fails, null is returned
	 * and passed on to sendMessage.
	 */
	private String getUpdatePlayerInfoMessage() {
		String updateMsg = null;
		JSONObject object = new JSONObject();
		try {
			object.put("command", "update_player_info");
			object.put("type", "update_player_info");
			object.put("player", getMyInformationMessage());
			updateMsg = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return updateMsg;
	}

	/**
	 * Get my player's information message in JSON format
	 * @throws JSONException
	 */
	private JSONObject getMyInformationMessage() throws JSONException {
		// Carries the local seat's name and position.
		JSONObject playerJSON = new JSONObject();
		playerJSON.put("name", players[GameOption.myID].getPlayerName());
		playerJSON.put("position", players[GameOption.myID].getPosition());
		return playerJSON;
	}

	@Override
	public void releaseResource() {
		super.releaseResource();
	}

	@Override
	public void newAgain() {
		GameClient.getInstance().sendMessage(getDealAgainMessage());
		((BaseActivity)mContext).displayInterstitial();
	}
	
	/**
	 * Returns null if building the JSON fails.
	 */
	private String getDealAgainMessage() {
		String dealMsg = null;
		JSONObject object = new JSONObject();
		try {
			object.put("command", "deal_again");
			object.put("type", "deal_again");
			dealMsg = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dealMsg;
	}		

	/**
	 * The msg argument is not used; the dialog gets the four names in finishing order from rank.
	 */
	@Override
	public GameOverDialog getGameOverDialog(String msg) {
		return new GameOverFor4PlayersDialog(getContext(),
				players[rank[0]].getPlayerName(),
				players[rank[1]].getPlayerName(),
				players[rank[2]].getPlayerName(),
				players[rank[3]].getPlayerName());
	}
	
	/**
	 * Lists each seat's name and money, with four spaces between entries and none after seat index
	 * 3.
	 */
	@Override
	public String getFacebookDescriptionToShare() {
		StringBuffer sb = new StringBuffer();
		sb.append(getContext().getString(R.string.i_am_ask, players[GameOption.myID].getPlayerName()));
		sb.append(". ");
		sb.append(getContext().getString(R.string.game_result));
		sb.append("->");
		for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
			sb.append(" ");
			sb.append(players[i].getPlayerName());
			sb.append(":");
			sb.append(" $" + players[i].getMoney());
			if (i != 3) {
				sb.append("    ");
			}
		}
		return sb.toString();
	}

	/**
	 * Only the card id goes into the message; the seat argument is not part of it.
	 */
	protected void notifyEveryoneIHaveJustThrownMyCard(int lastOne, int cardID) {
		GameClient.getInstance().sendMessage(getThrownCardMessage(cardID));
	}
	
	/**
	 * After someone picked up a card, social game need to notify other players with that message
	 *
	 */
	protected void notifyEveryoneIHaveJustPickedUpMyCard(int nextOne, int cardID) {
		// Only the card id goes into the message.
		GameClient.getInstance().sendMessage(getPickedUpCenterCardMessage(cardID));
	}

	protected String getThrownCardMessage(int cardId) {
		String message = null;
		JSONObject object = new JSONObject();
		try {
			object.put("command", "throw_a_card");
			object.put("type", "throw_a_card");
			object.put("card_id", cardId);
			message = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	
	private String getPickedUpCenterCardMessage(int cardId) {
		String message = null;
		JSONObject object = new JSONObject();
		try {
			object.put("command", "pickedup_a_center_card");
			object.put("type", "pickedup_a_center_card");
			object.put("card_id", cardId);
			message = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * After someone picked up a card, social game need to notify other players with that message
	 *
	 */
	protected void notifyEveryoneIHaveJustPickedUpMyMatchCard(int previousPlayerId, int cardID, int currentPlayerId) {
		// Sends the previous seat and the card id; the current seat is not included.
		GameClient.getInstance().sendMessage(getPickedUpMatchCardMessage(previousPlayerId, cardID));
	}
	
	private String getPickedUpMatchCardMessage(int previousPlayerId, int cardId) {
		String message = null;
		JSONObject object = new JSONObject();
		try {
			object.put("command", "pickedup_a_match_card");
			object.put("type", "pickedup_a_match_card");
			object.put("previous_player_id", previousPlayerId);
			object.put("card_id", cardId);
			message = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	
	
	/**
	 * Called for each server player entry after its lists and score are set; empty here and
	 * protected so a subclass can add per-player data.
	 */
	protected void updateMoreLocalInfoForPlayer(OfflinePlayer offlinePlayer) {
		
	}

	@Override
	public long getScore() {
		return players[GameOption.myID].getMoney();
	}

	@Override
	public long getMatchScore() {
		return players[GameOption.myID].getMatchMoney();
	}

	/**
	 * Every players entry must exist, so this is valid only after BattleDeskView has been built.
	 */
	@Override
	public int getHumanPlayerCount() {
		int count = 0;
		for(OfflinePlayer player : players) {
			if(player.isHuman()) {
				count ++;
			}
		}
		return count;
	}

	@Override
	public String getGameType() {
		return PhomEngine.EngineType.OnlineEngine.toString();
	}

	/**
	 * Null until the first card update arrives.
	 */
	@Override
	public String getCardInfos() {
		return mCardInfo;
	}

	@Override
	public int getMyPosition() {
		return GameOption.myID;
	}

	/**
	 * Needs mainView, so drawGameTable must have run first.
	 */
	@Override
	public void setTotalMoney(long totalMoney, String playingLeaderboard) {
		mainView.setTotalMoney(totalMoney, playingLeaderboard);
	}

	@Override
	public int getTitleId() {
		return R.string.wait_host_owner_start_game;
	}
}
