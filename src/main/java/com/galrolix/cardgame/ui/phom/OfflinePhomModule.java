/*
 * Runs an offline four-seat Phom card table. The module scales and rotates the shared GameOption
 * layout tables so the local seat sits in front, then builds a BattleDeskView. That view deals the
 * cards, draws the desk and turns touch gestures into pickups, takes, throws and reorders for the
 * human seat. Computer seats are driven by the offline PhomEngine, which calls back into
 * MyCardDummyEngine; each callback animates a card, updates the player lists, redraws and then
 * asks the engine for the next move. Turn order and seat positions live in static GameOption
 * fields, and the players and rank arrays are shared by the module and the view.
 */
package com.galrolix.cardgame.ui.phom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.model.OfflinePlayer;
import com.galrolix.cardgame.engine.PhomEngine;
import com.galrolix.cardgame.engine.PhomEngineController;
import com.galrolix.cardgame.ui.base.BaseActivity;
import com.galrolix.cardgame.ui.base.BaseGameActivity;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.base.GameOverDialog;
import com.galrolix.cardgame.ui.base.MessageManager;
import com.galrolix.library.image.GalrolixImageManager;

import java.util.List;
import java.util.TreeSet;

public class OfflinePhomModule extends GameBaseModule {
	/**
	 * Default seat names; the constructor replaces them with localized strings before the view is
	 * built, keeping the seat order cow, dog, human, pig.
	 */
	private String[] names = new String[] { "Cow", "Dog", "Human", "Pig" };
	private BattleDeskView mainView;
	private Context context;

	/**
	 * One flag per seat for the seat a person plays; moveMyCardsToFrontOfMe rewrites it so only
	 * the entry at GameOption.TEMP_MY_ID is true.
	 */
	private boolean[] human = new boolean[] { false, false, true, false };
	/**
	 * Seat indices in finishing order, first place at index 0. identifyWinner fills it; the
	 * game-over dialog, the new-game text and replayNewGame read it.
	 */
	private int[] rank = new int[] { 0, 0, 0, 0 };
	/**
	 * Gesture state shared with BattleDeskView: isMoving is set while a grabbed card is dragged
	 * and isUpping once the finger lifts. onTouchEvent uses them to choose between redrawing the
	 * dragged card and settling it.
	 */
	private boolean isMoving = false;
	private boolean isUpping = false;

	/**
	 * Durations in milliseconds. Throws and computer takes travel for 1200; a computer pickup from
	 * the center stack uses 0, so it has no visible travel. The engine is asked for the next move
	 * 1000 after a take or pickup ends.
	 */
	private final int TIME_ANIMATION_THROW_CARD = 1200;
	private final int TIME_ANIMATION_PICKUP_CENTER_CARD = 0;
	private final int TIME_DELAY_TO_SELECT_CARD = 1000;

	/**
	 * Filled by the BattleDeskView constructor with one OfflinePlayer per seat, so its entries
	 * stay null until mainView has been created.
	 */
	private OfflinePlayer[] players = new OfflinePlayer[GameOption.PLAYER_NUM];

	/**
	 * The order of steps matters. The layout tables are scaled to the screen first, then rotated
	 * to the local seat while the human flags are set. Only then is the view built, because its
	 * constructor deals and draws using those tables and flags.
	 */
	public OfflinePhomModule(Context context, Bundle bundle) {
		super(context, R.layout.dummy_module, bundle);
		this.context = context;
		resetDefaultPlayer();
		adjustSizes();
		moveMyCardsToFrontOfMe();
		names = new String[] { getContext().getString(R.string.cow), getContext().getString(R.string.dog),
				getContext().getString(R.string.human), getContext().getString(R.string.pig), };
		mainView = new BattleDeskView(context, names, PhomEngineController.defaultAvatars, human);
		addView(mainView, -1, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// Rotates seat-indexed values by the change of the local player's seat.
	private void moveMyPositionToFrontOfMe(int[] src) {
		// Rotates by the change since the last rotation, not from a fixed origin; a change of 0
		// leaves the array as is. Example: with offset 1, src[1] takes copyArr[0] and src[0] takes
		// copyArr[3]. Only indices 0 to 3 are read, so each array holds one value per seat.
		int offset = GameOption.TEMP_MY_ID - GameOption.PREVIOUS_TEMP_MY_ID;
		int[] copyArr = src.clone();
		if (offset < 0) {
			for (int i = 0; i < src.length; i++) {
				src[i] = copyArr[(i - offset + GameOption.PLAYER_NUM) % GameOption.PLAYER_NUM];
			}
		} else if (offset > 0) {
			for (int i = 0; i < src.length; i++) {
				src[i] = copyArr[(i - offset + GameOption.PLAYER_NUM) % GameOption.PLAYER_NUM];
			}
		}
	}

	/**
	 * Rotates every seat-indexed layout table by the same offset so all positions follow the local
	 * seat. Each OFFSET_X entry is a table of its own and is rotated separately. Recording
	 * PREVIOUS_TEMP_MY_ID at the end makes a later call with an unchanged seat rotate by 0.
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
	 * Scales the static layout tables from the default design size to the screen once per process.
	 * The wasConverted flag prevents already scaled values from being scaled again when another
	 * module is built. Horizontal values use a and vertical ones use b, while the card offset
	 * tables use the display density.
	 */
	private void adjustSizes() {
		if (GameOption.wasConverted) {
			return;
		}
		GameOption.wasConverted = true;

		float ratio = getResources().getDisplayMetrics().density;

		// Example: a screen 1920 pixels wide with a DEFAULT_WIDTH_X of 960 gives a = 2, so an x of
		// 100 becomes 200.
		float a = getContext().getResources().getDisplayMetrics().widthPixels * 1.0f / GameOption.DEFAULT_WIDTH_X;
		float b = getContext().getResources().getDisplayMetrics().heightPixels * 1.0f / GameOption.DEFAULT_HEIGHT_Y;

		// Multiplying the default by its own ratio gives back the display size in pixels,
		// truncated to an int.
		GameOption.WIDTH_X = (int) (GameOption.DEFAULT_WIDTH_X * a);
		GameOption.HEIGHT_Y = (int) (GameOption.DEFAULT_HEIGHT_Y * b);

		convertSizeForPoints(GameOption.x, a);
		convertSizeForPoints(GameOption.y, b);
		for (int i = 0; i < GameOption.OFFSET_X.length; i++) {
			convertSizeForPoints(GameOption.OFFSET_X[i], ratio);
		}

		convertSizeForPoints(GameOption.PLAYER_NAME_X, a);
		convertSizeForPoints(GameOption.PLAYER_NAME_Y, b);

		convertSizeForPoints(GameOption.POINT_Y, b);
		convertSizeForPoints(GameOption.POINT_X, a);
		convertSizeForPoints(GameOption.MATCHES_X, a);
		convertSizeForPoints(GameOption.MATCHES_Y, b);
		convertSizeForPoints(GameOption.THROWN_X, a);
		convertSizeForPoints(GameOption.THROWN_Y, b);

		convertSizeForPoints(GameOption.COMMON_OFFSET_X, a);
		convertSizeForPoints(GameOption.COMMON_OFFSET_Y, b);

		GameOption.CENTER_CARD_X = (int) (GameOption.DEFAULT_CENTER_CARD_X * a);
		GameOption.CENTER_CARD_Y = (int) (GameOption.DEFAULT_CENTER_CARD_Y * b);

		// The arrow coordinates are ints, so each compound assignment narrows the float product
		// back to int and drops the fraction.
		GameOption.ARROW_LEFT_X *= a;
		GameOption.ARROW_LEFT_Y *= b;

		GameOption.ARROW_RIGHT_X *= a;
		GameOption.ARROW_RIGHT_Y *= b;
	}

	/**
	 * Scales each entry in place. The compound assignment truncates the float product toward zero,
	 * so 15 scaled by 1.5 becomes 22.
	 */
	private void convertSizeForPoints(int[] points, float ratio) {
		for (int i = 0; i < points.length; i++) {
			points[i] *= ratio;
		}
	}

	/**
	 * Handles the few message types this module reacts to, then always hands the message on to the
	 * base module. A user change renames the local seat and resends the title: scores after the
	 * game, money while playing. A play-back restarts the deal, and an option change redraws the
	 * desk, which reapplies the theme background.
	 */
	@Override
	protected void processMessage(Message message) {
		MessageManager.MessageType type = MessageManager.MessageType.fromInteger(message.what);
		switch (type) {
		case MSG_CHANGE_USER:
			String name = message.getData().getString(MessageManager.Data.KEY_NAME_USER.name());
			// Indexes players by GameOption.myID, so it needs the view to exist, because the view
			// fills the array.
			players[GameOption.myID].setPlayerName(name);
			mainView.invalidatePlayer(GameOption.myID);
			if (isFinished) {
				mainView.showTitle(false);
			} else {
				mainView.showTitle(true);
			}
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
		super.processMessage(message);
	}

	/**
	 * Stops the shared offline engine instance before the base class releases its own resources.
	 */
	@Override
	public void releaseResource() {
		PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine).stopAll();
		super.releaseResource();
	}

	/**
	 * Clears each seat's cards, takes, thrown and original-throw lists, then deals again through
	 * initializeView, which hands the engine new players, a new callback and a new center stack.
	 * The context must be a BaseActivity, since an interstitial is shown after every restart even
	 * when mainView is null.
	 */
	@Override
	public void newAgain() {
		if (mainView != null) {
			mainView.resetPlayers();
			mainView.initializeView(context);
		}
		((BaseActivity) context).displayInterstitial();
	}

	/**
	 * Names the seats in finishing order from rank, so the names follow the result only after
	 * identifyWinner has filled that array.
	 */
	@Override
	public GameOverDialog getGameOverDialog(String message) {
		return new GameOverFor4PlayersDialog(getContext(), players[rank[0]].getPlayerName(),
				players[rank[1]].getPlayerName(), players[rank[2]].getPlayerName(),
				players[rank[3]].getPlayerName());
	}

	/**
	 * Builds the share text from the local seat's name and every seat's money. The wide separator
	 * is skipped after index 3, the last of the four seats.
	 */
	@Override
	public String getFacebookDescriptionToShare() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getContext().getString(R.string.i_am_ask, players[GameOption.myID].getPlayerName()));
		buffer.append(". ");
		buffer.append(getContext().getString(R.string.game_result));
		buffer.append("->");
		for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
			buffer.append(" ");
			buffer.append(players[i].getPlayerName());
			buffer.append(":");
			buffer.append(" $" + players[i].getMoney());
			if (i != 3) {
				buffer.append("    ");
			}
		}
		return buffer.toString();
	}

	/**
	 * Asks the Play Games players client for the signed-in player. On success, it puts that
	 * player's display name and icon URI on the default seat and refreshes that seat's panel; a
	 * failed task leaves the seat unchanged. The context must be a BaseGameActivity.
	 */
	@Override
	public void onSignInSucceeded() {
		Games.getPlayersClient((BaseGameActivity) getContext(), ((BaseGameActivity) getContext()).getApiClient())
				.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
					@Override
					public void onComplete(Task<Player> task) {
						if (!task.isSuccessful()) return;
						Player player = task.getResult();
						players[GameOption.DEFAULT_PLAYER_ID].setPlayerName(player.getDisplayName());
						Uri iconUri = player.getIconImageUri();
						// A player without an icon gets a null avatar URL instead of keeping the
						// default avatar.
						players[GameOption.DEFAULT_PLAYER_ID].setAvatarImageUrl(iconUri != null ? iconUri.toString() : null);
						mainView.invalidatePlayer(GameOption.DEFAULT_PLAYER_ID);
					}
				});
	}

	/**
	 * Both score getters read the default seat, not GameOption.myID. getMatchScore returns the
	 * money change set by the last onWin or onFinish.
	 */
	@Override
	public long getScore() {
		return players[GameOption.DEFAULT_PLAYER_ID].getMoney();
	}

	@Override
	public long getMatchScore() {
		return players[GameOption.DEFAULT_PLAYER_ID].getMatchMoney();
	}

	@Override
	public String getGameType() {
		return PhomEngine.EngineType.OfflineEngine.toString();
	}

	/**
	 * Passes straight to the view, which shows the total only when the leaderboard id matches the
	 * current leaderboard.
	 */
	@Override
	public void setTotalMoney(long money, String leaderboardId) {
		mainView.setTotalMoney(money, leaderboardId);

	}

	/**
	 * Layout that holds every card, info panel and status icon as child views placed by margins
	 * taken from the GameOption tables. The turn follows the inherited playState. THROWN means the
	 * current seat must pick up or take, NEEDED means a card is being pulled in, and ENOUGH means
	 * the seat must throw.
	 */
	class BattleDeskView extends RelativeLayout {
		/**
		 * Seat whose name is drawn in red. It starts at the dealer, moves one seat on with each
		 * take, and is the starting point for tie-breaks in identifyWinner.
		 */
		private int showOffID = 0;
		/**
		 * When true, computer hands are dealt, picked up and shown face up.
		 */
		private boolean isTesting = false;
		/**
		 * Id of the card grabbed on touch-down, or -1 when the touch hit nothing usable; the move
		 * and up handlers check it first.
		 */
		private int cardID = -1;
		private CardManager cardManager;
		/**
		 * Center stack whose top is its last element; pickUpCard, pickUpCardUp and drawCenterCards
		 * read it.
		 */
		private List<CardView> centerCards;
		private CardView currentCard = null;
		/**
		 * Panels and status icons are created lazily per seat, added once, and then only
		 * repositioned on each draw.
		 */
		private View[] playerViews = new View[GameOption.PLAYER_NUM];
		private ImageView[] playerStatusViews = new ImageView[GameOption.PLAYER_NUM];
		private boolean isRedrawn = true;
		/**
		 * The turn arrows are added only once per view, because drawBitmap adds a new ImageView on
		 * every call.
		 */
		private boolean wereArrowsAdded = false;
		private View remainCenterCardInfoView;

		/**
		 * Creates the four players from the given names, avatars and human flags, then builds and
		 * deals the deck. It writes into the module's players array, so the module methods that
		 * read players work only after this runs.
		 */
		public BattleDeskView(Context context, String[] name, String[] avatars, boolean[] isHuman) {
			super(context);
			showOffID = GameOption.currentPlayingID;
			setFocusable(true);
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				players[i] = new OfflinePlayer(i);
				players[i].setPlayerName(name[i]);
				players[i].setHuman(isHuman[i]);
				players[i].setAvatarImageUrl(avatars[i]);
			}
			cardManager = new CardManager(context);
			cardManager.initializeCards();
			initializeView(context);
		}

		/**
		 * Deals a new game starting from the current seat. Hands and the center stack come from
		 * the CardManager, each hand is arranged for its seat, and card faces are set so only the
		 * local seat's hand shows. It then gives the engine the players, a fresh callback and the
		 * center stack, redraws, and lets a computer seat that holds the extra card open the game.
		 */
		private void initializeView(Context context) {
			isFinished = false;

			cardManager.distributeCard(GameOption.currentPlayingID);

			centerCards = cardManager.getCenterCards();
			cardManager.arrangeCenterCards(centerCards);

			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				players[i].setCards(cardManager.getPlayerCards(players[i].getPosition()));

				List<CardView> cards = players[i].getCards();

				cardManager.arrangeCards(cards, i);

				if (!isTesting) {
					if (i != GameOption.TEMP_MY_ID) {
						for (CardView card : players[i].getCards()) {
							cardManager.setCardSide(card, CardManager.SideType.BackSide);
						}
					}
				}
				// Kept outside the isTesting check, so the local seat faces up in either mode.
				if (i == GameOption.TEMP_MY_ID) {
					for (CardView card : players[i].getCards()) {
						cardManager.setCardSide(card, CardManager.SideType.FrontSide);
					}
				}
			}

			// The game opens in the throw state; throwCardIfNeed asks the engine to move only when
			// the current seat holds CARD_NUM + 1 cards.
			playState = State.ENOUGH;

			showOffID = GameOption.currentPlayingID;

			PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine).setPlayer(players);

			PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine).setEngineCallback(new MyCardDummyEngine());
			PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine).setCenterCards(cardManager.getCenterCards());
			showTitle(true);
			drawBoard();
			throwCardIfNeed();
		}

		/**
		 * Redraws the whole desk. It draws the center stack, then for each seat the name panel,
		 * thrown, held and taken cards, status icon and border animation, then the center count,
		 * arrows and status message. Each card view is removed and added again, which places it
		 * above earlier children. The local seat draws its takes first and other seats draw theirs
		 * last, which decides what lies on top. Synchronized on the view, so two calls never
		 * interleave.
		 */
		public synchronized void drawBoard() {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			if (isRedrawn) {
				// A theme value of 0 keeps the current background.
				if (GameOption.theme > 0x00) {
					setBackgroundResource(GameOption.theme);
				}
				Log.d("drawBoard", "set theme");
			}

			drawCenterCards();
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				// Red marks showOffID and blue marks every other seat; the run and wait icons mark
				// whose turn it is.
				drawNameOfPlayer(i, showOffID == i ? Color.RED : Color.BLUE);
				int resID = GameOption.currentPlayingID == i ? R.drawable.run : R.drawable.wait;
				if (i == GameOption.myID) {
					drawMatches(i);
					drawCardThrown(i);
					drawPlayerCards(i);
				} else {
					drawCardThrown(i);
					drawPlayerCards(i);
					drawMatches(i);
				}
				drawStatusOfPlayer(i, resID);

				PlayerInfoViewHolder holder = (PlayerInfoViewHolder) playerViews[i].getTag();
				if (i == GameOption.currentPlayingID) {
					holder.rootAnimationView.startBorderAnimation();
				} else {
					holder.rootAnimationView.stopBorderAnimation();
				}
			}

			// Drawn after all cards and panels, so the counter, the arrows and the status overlays
			// sit above them.
			drawRemainCardCenterInfo(centerCards.size());
			bringNamesOfPlayerToFront();
			addArrowsOnDesk();
			drawGameOverControls(this, isFinished);
			showMessageStatus(this, getStatusMessage(), true);
		}

		/**
		 * Turns every center card face down and re-adds it. A card being dragged is skipped so it
		 * keeps its place under the finger.
		 */
		private void drawCenterCards() {
			for (CardView card : centerCards) {
				cardManager.setCardSide(card, CardManager.SideType.BackSide);
				if (!card.isMoving) {
					removeView(card);
					displayCard(card);
				}
			}
		}

		/**
		 * Creates the counter once, at the midpoint of the first center card, and then only
		 * updates its text on later draws. It is hidden when the stack is empty. The first call
		 * reads centerCards.get(0), so it needs a non-empty stack.
		 */
		@SuppressLint("InflateParams")
		private void drawRemainCardCenterInfo(int cenSize) {
			if (remainCenterCardInfoView == null) {
				remainCenterCardInfoView = LayoutInflater.from(getContext()).inflate(R.layout.view_center_card_info,
						null);
				addView(remainCenterCardInfoView);

				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = GameOption.CENTER_CARD_X + centerCards.get(0).getWidth() / 2;
				params.topMargin = GameOption.CENTER_CARD_Y + centerCards.get(0).getHeight() / 2;
				remainCenterCardInfoView.setLayoutParams(params);
			}

			TextView tv = remainCenterCardInfoView.findViewById(R.id.textValue);
			if (centerCards.size() > 0) {
				tv.setText(String.format("%d", centerCards.size()));
				remainCenterCardInfoView.setVisibility(View.VISIBLE);
			} else {
				remainCenterCardInfoView.setVisibility(View.GONE);
			}

			remainCenterCardInfoView.bringToFront();
		}

		private void bringNamesOfPlayerToFront() {
			for (int i = 0; i < playerViews.length; i++) {
				if (playerViews[i] != null) {
					playerViews[i].bringToFront();
				}
			}
		}

		/**
		 * A computer seat holding CARD_NUM + 1 cards, one more than a full hand, has the engine
		 * choose its throw. A human seat waits for touch input instead.
		 */
		private void throwCardIfNeed() {
			if (!players[GameOption.currentPlayingID].isHuman()) {
				if (players[GameOption.currentPlayingID].getCards().size() == GameOption.CARD_NUM + 1) {
					PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine).selectSuit(GameOption.currentPlayingID);
				}
			}
		}

		private void addArrowsOnDesk() {
			if (wereArrowsAdded) {
				return;
			}
			wereArrowsAdded = true;
			drawBitmap(R.drawable.arrow_turn, GameOption.ARROW_LEFT_X, GameOption.ARROW_LEFT_Y);
			drawBitmap(R.drawable.arrow2_turn, GameOption.ARROW_RIGHT_X, GameOption.ARROW_RIGHT_Y);
		}

		/**
		 * Each status icon sits at the seat's POINT_X and POINT_Y. The local seat's point is also
		 * the spot a dragged card must cover in throwCardUpByHuman to be thrown.
		 */
		private void drawStatusOfPlayer(int pos, int resID) {
			if (playerStatusViews[pos] == null) {
				playerStatusViews[pos] = new ImageView(getContext());
				addView(playerStatusViews[pos]);
			}
			ImageView imageView = playerStatusViews[pos];
			imageView.setImageResource(resID);
			int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.status_wait_icon_size);
			LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
			layoutParams.leftMargin = GameOption.POINT_X[pos];
			layoutParams.topMargin = GameOption.POINT_Y[pos];
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(layoutParams);
			imageView.bringToFront();
		}

		/**
		 * Refreshes only the name and avatar; the seat's panel must already exist, which it does
		 * once drawBoard has run.
		 */
		protected void invalidatePlayer(int pos) {
			PlayerInfoViewHolder holder = (PlayerInfoViewHolder) playerViews[pos].getTag();
			holder.nameView.setText(players[pos].getDisplayName());
			GalrolixImageManager.getInstance().loadImage(players[pos].getAvatarImageUrl(), holder.avatarView);
		}

		/**
		 * Builds the seat's info panel on first use and caches its child views in a
		 * PlayerInfoViewHolder tag. It then fills in name, avatar and money and places the panel.
		 * After the game it shows rank and score, with --- for the empty score. During play it
		 * shows the running total only for the local seat.
		 */
		@SuppressLint("InflateParams")
		private void drawNameOfPlayer(int pos, int color) {
			if (playerViews[pos] == null) {
				playerViews[pos] = LayoutInflater.from(getContext()).inflate(R.layout.view_player_info, null);
				PlayerInfoViewHolder holder = new PlayerInfoViewHolder();
				holder.nameView = playerViews[pos].findViewById(R.id.textViewName);
				holder.rankView = playerViews[pos].findViewById(R.id.textViewRank);
				holder.moneyView = playerViews[pos].findViewById(R.id.textViewMoney);
				holder.totalMoneyView = playerViews[pos].findViewById(R.id.textViewTotalMoney);
				holder.avatarView = playerViews[pos].findViewById(R.id.imageViewAvatar);
				holder.rootAnimationView = playerViews[pos]
						.findViewById(R.id.rootAnimationView);
				playerViews[pos].setTag(holder);

				addView(playerViews[pos]);
			}
			PlayerInfoViewHolder holder = (PlayerInfoViewHolder) playerViews[pos].getTag();
			holder.nameView.setTextColor(color);
			holder.nameView.setText(players[pos].getDisplayName());
			GalrolixImageManager.getInstance().loadImage(players[pos].getAvatarImageUrl(), holder.avatarView);
			holder.totalMoneyView.setVisibility(View.GONE);

			if (isFinished) {
				if (players[pos].getScores() == GameOption.EMPTY_SCORES) {
					// Rank is shown one-based, so first place reads 1; getRankOfPlayer gives 4 for
					// a seat missing from rank, which reads 5.
					holder.rankView.setText(getContext().getString(R.string.result_rank, getRankOfPlayer(pos) + 1, "---"));
				} else {
					holder.rankView.setText(getContext().getString(R.string.result_rank, getRankOfPlayer(pos) + 1,
							String.format("x%d", players[pos].getScores())));
				}
				holder.rankView.setVisibility(View.VISIBLE);
			} else {
				holder.rankView.setVisibility(View.GONE);
				if (pos == getMyPosition()) {
					holder.totalMoneyView.setVisibility(View.VISIBLE);
				}
			}

			// Example: money 500 and match money -20 give $500(-20); a match money of zero gets a
			// plus sign.
			String sign = players[pos].getMatchMoney() < 0 ? "-" : "+";
			holder.moneyView.setText(String.format("$%d(%s%d)", players[pos].getMoney(), sign,
					Math.abs(players[pos].getMatchMoney())));

			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = GameOption.PLAYER_NAME_X[pos];
			layoutParams.topMargin = GameOption.PLAYER_NAME_Y[pos];
			playerViews[pos].setLayoutParams(layoutParams);
			playerViews[pos].bringToFront();
		}

		/**
		 * Index of the seat in rank, or rank.length when the seat is not there.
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
		 * Adds the card only when it has no parent. After removeView this always re-adds it as the
		 * last child, and then the card's move is called.
		 */
		private void displayCard(CardView card) {
			if (card == null) {
				return;
			}
			if (card.getParent() == null) {
				addView(card);
			}
			card.move();
		}

		/**
		 * Lays the takes out in a row from MATCHES_X, stepping by the seat's COMMON_OFFSET_X.
		 * Example: a start of 100 and a step of 30 put the third take at 160.
		 */
		private void drawMatches(int playerPosition) {
			List<CardView> cards = players[playerPosition].getMatches();
			int i = 0;
			for (CardView card : cards) {
				card.setPosition(GameOption.MATCHES_X[playerPosition] + GameOption.COMMON_OFFSET_X[playerPosition] * i,
						GameOption.MATCHES_Y[playerPosition]);
				removeView(card);
				displayCard(card);
				i++;
			}
		}

		/**
		 * Adds a new image on every call, so callers must call it only once per image, as
		 * addArrowsOnDesk does.
		 */
		private void drawBitmap(int id, int x, int y) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(id);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			addView(imageView, layoutParams);
		}

		/**
		 * Re-adds thrown cards in list order so the newest throw ends on top; cards being dragged
		 * are left in place.
		 */
		private void drawCardThrown(int playerPosition) {
			for (CardView card : players[playerPosition].getThrownCards()) {
				if (!card.isMoving) {
					removeView(card);
					displayCard(card);
				}
			}
		}

		private void drawPlayerCards(int playerPosition) {
			int j = 0;
			Log.d("drawPlayerCards", "Player " + (playerPosition + 1));
			for (CardView card : players[playerPosition].getCards()) {
				if (!card.isMoving) {
					removeView(card);
					displayCard(card);
					Log.d("Card " + card.getCardID() + "; index " + (j + 1),
							"X=" + card.getLeft() + "; Y=" + card.getTop());
					j++;
				}
			}
		}

		/**
		 * Ignores touches after the game ends or while the local seat is computer-controlled. Down
		 * grabs what lies under the finger, move drags it, and up or cancel settles it. A drag
		 * then redraws only the dragged card and stops parents intercepting. A release stamps the
		 * card's position, redraws the board and lets a computer seat move if it now holds the
		 * extra card.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (isFinished) {
				return false;
			}
			
			if (!players[GameOption.myID].isHuman()) {
				return false;
			}

			int action = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				processDownAction(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				processUpAction(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				processMoveAction(x, y);
				break;
			default:
				break;
			}
			if (isMoving) {
				requestDisallowInterceptTouchEvent(true);
				displayCard(currentCard);
			} else if (isUpping) {
				if (currentCard != null) {
					currentCard.setClickedPosition(currentCard.getLeft(), currentCard.getTop());
					drawBoard();
					requestDisallowInterceptTouchEvent(false);
					throwCardIfNeed();
				}
			}
			return true;
		}

		/**
		 * Resets the gesture and, only on the local seat's turn, tries targets in a fixed order.
		 * These are the top center card, the previous seat's last throw when a take is offered, a
		 * hand card to throw, and a hand card to reorder. The first hit sets cardID and
		 * currentCard and is re-added so it draws above everything else. The first two checks need
		 * THROWN and the throw check needs ENOUGH; the reorder check runs in any state.
		 */
		private void processDownAction(int x, int y) {
			isUpping = false;
			isMoving = false;
			cardID = -1;
			if (!players[GameOption.myID].isHuman()) {
				return;
			}
			currentCard = null;
			if (GameOption.myID == GameOption.currentPlayingID) {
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
					// Marks the seat as arranging, so a release that misses the throw point
					// reorders the hand instead.
					players[GameOption.currentPlayingID].setArranging(true);
					addView(currentCard);
				} else if (isCustomizingArrangementOfCards(x, y, GameOption.myID)) {
					currentCard.setClickedPosition(x, y);
					removeView(currentCard);
					addView(currentCard);
				}
			}
		}

		/**
		 * Settles the gesture in order: a take drop in NEEDED, then a throw in ENOUGH, then a
		 * center pickup in NEEDED, then a reorder if the seat is arranging. Any handler returning
		 * true ends the release. A release with cardID below 0 stops after the take check.
		 */
		private void processUpAction(int x, int y) {
			isMoving = false;
			isUpping = true;
			// Clears the card's drag flag first, so later redraws treat it as resting.
			if (cardID >= 0) {
				currentCard.isMoving = false;
			}
			if (!players[GameOption.myID].isHuman()) {
				return;
			}
			if (playState == State.NEEDED) {
				if (getMatchUp(x, y)) {
					return;
				}
			}
			if (cardID < 0) {
				Log.d("BattleDeskView:onTouch", "INVALID");
				return;
			}
			if (playState == State.ENOUGH) {
				if (throwCardUpByHuman()) {
					return;
				}

			}
			if (playState == State.NEEDED) {
				if (pickUpCardUp(x, y, cardID)) {
					return;
				}
			}

			if (players[GameOption.myID].isArranging()) {
				customizeArrangementUp(GameOption.myID, cardID);
			}
		}

		/**
		 * Offers the previous seat's newest thrown card only while the engine has flagged a match
		 * and the seat must still pick up. Grabbing it moves play to NEEDED with that card's id in
		 * cardID.
		 */
		private boolean getMatchDown(int x, int y) {
			if (isMatched) {
				if (playState == State.THROWN) {
					// Example: with four seats and seat 0 to play, the previous seat is (0 - 1 +
					// 4) % 4 = 3.
					List<CardView> cards = players[(GameOption.currentPlayingID - 1 + GameOption.PLAYER_NUM) % GameOption.PLAYER_NUM]
							.getThrownCards();
					if (cards.size() > 0) {
						currentCard = cards.get(cards.size() - 1);
						if (currentCard.contains(x, y)) {
							cardID = currentCard.getCardID();
							playState = State.NEEDED;
							return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * Completes a take when the grabbed card is still the previous seat's newest throw. It
		 * must be dropped right of the hand's first card, left of the last card's x plus CARD_X,
		 * and below the first card's top. The card then joins the current seat's takes, play moves
		 * to ENOUGH and the match flag clears. Any other drop goes back to THROWN with cardID -1
		 * and returns false, so the caller stops at its cardID check.
		 */
		private boolean getMatchUp(int x, int y) {
			if (isMatched) {
				CardView currentCard = cardManager.getCard(cardID);
				int index = (GameOption.currentPlayingID - 1 + GameOption.PLAYER_NUM) % GameOption.PLAYER_NUM;
				if (players[index].getThrownCards().contains(currentCard)) {
					List<CardView> currentPlayerCards = players[GameOption.currentPlayingID].getCards();
					float min_x = currentPlayerCards.get(0).getX();
					float min_y = currentPlayerCards.get(0).getY();
					float max_x = currentPlayerCards.get(currentPlayerCards.size() - 1).getX() + GameOption.CARD_X;
					if (min_x < x && x < max_x && min_y < y) {
						showOffID = (showOffID + 1) % GameOption.PLAYER_NUM;
						players[GameOption.currentPlayingID].getMatches().add(currentCard);
						playState = State.ENOUGH;
						players[index].getThrownCards().remove(currentCard);
						isMatched = false;

					} else {
						cardID = -1;
						playState = State.THROWN;
					}
					cardManager.arrangeCardsThrown(players[index].getThrownCards(), index, false);
				}
				if (!isMatched) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Throws the grabbed card only on the local seat's turn and only when the card's area
		 * covers that seat's status point. throwCard then passes the turn. Otherwise it returns
		 * false so a pickup or reorder can handle the release.
		 */
		private boolean throwCardUpByHuman() {
			boolean isOwn = false;
			if (GameOption.currentPlayingID == GameOption.myID) {
				CardView card = cardManager.getCard(cardID);
				boolean isContains = card.contains(GameOption.POINT_X[GameOption.myID],
						GameOption.POINT_Y[GameOption.myID]);
				if (isContains) {
					throwCard(GameOption.currentPlayingID, card);
					isOwn = true;
					if (players[GameOption.myID].isArranging()) {
						players[GameOption.myID].setArranging(false);
					}
				}
			}
			if (isOwn) {
				return true;
			}
			return false;
		}

		/**
		 * Only the top center card, the last element, can be grabbed, and only in THROWN; a hit
		 * moves play to NEEDED.
		 */
		private boolean pickUpCard(int x, int y) {
			// Pick up card
			if (playState == State.THROWN) {
				currentCard = centerCards.get(centerCards.size() - 1);
				if (currentCard.contains(x, y)) {
					cardID = currentCard.getCardID();
					playState = State.NEEDED;
					return true;
				}
			}
			return false;

		}

		/**
		 * Scans the hand from the end of the list, so where cards overlap the later card in the
		 * list is tried first.
		 */
		private boolean throwCardByHuman(int x, int y) {
			List<CardView> cards = players[GameOption.currentPlayingID].getCards();
			if (playState == State.ENOUGH) {
				// Throw card
				int len = players[GameOption.currentPlayingID].getCards().size();
				for (int i = len - 1; i >= 0; i--) {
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
		 * Completes a pickup when the drop lies within the hand's horizontal span and below its
		 * top. The card then moves from the center stack into the hand, the hand is rearranged,
		 * the card turns face up for the local seat, and play moves to ENOUGH. Any other drop goes
		 * back to THROWN. The center stack is rearranged in both cases. It returns true only when
		 * the pickup is cancelled. cardId is a local copy, so resetting it leaves the field cardID
		 * unchanged.
		 */
		private boolean pickUpCardUp(int x, int y, int cardId) {
			CardView card = cardManager.getCard(cardId);
			List<CardView> cards = players[GameOption.currentPlayingID].getCards();
			int xMinCards = cards.get(0).getLeft();
			int yMinCards = cards.get(0).getTop();
			int posX = x;
			int posY = y;
			int xMaxCards = cards.get(cards.size() - 1).getLeft() + card.getWidth();
			if (xMinCards <= posX && posX <= xMaxCards && yMinCards < posY) {
				cards.add(card);
				centerCards.remove(card);
				cardManager.arrangeCards(cards, GameOption.currentPlayingID);
				if (GameOption.currentPlayingID == GameOption.myID) {
					cardManager.setCardSide(card, CardManager.SideType.FrontSide);
				}
				playState = State.ENOUGH;
			} else {
				cardId = -1;
				playState = State.THROWN;
			}
			cardManager.arrangeCenterCards(centerCards);

			if (cardId < 0) {
				return true;
			}
			return false;
		}

		/**
		 * Picks the hand card under the point for reordering, trying the end of the list first,
		 * and marks the seat as arranging. On a miss, cardID is unchanged and currentCard is left
		 * at the first card.
		 */
		private boolean isCustomizingArrangementOfCards(int x, int y, int playerId) {
			boolean select = false;
			int lastCard = players[playerId].getCards().size() - 1;
			for (int i = lastCard; i >= 0; i--) {
				currentCard = players[playerId].getCards().get(i);
				if (currentCard.contains(x, y)) {
					cardID = currentCard.getCardID();
					select = true;
					players[playerId].setArranging(true);
					break;
				}
			}
			return select;
		}

		/**
		 * Reinserts the dropped card before the first other card whose x lies to its right, so the
		 * list order follows the order on screen. Inserting first shifts indices, so the old copy
		 * is at from + 1 when it lay after the insert point and at from otherwise. Example: moving
		 * index 4 in front of index 1 adds at 1 and then removes at 5. With no card to its right,
		 * the card moves to the end.
		 */
		private void customizeArrangementUp(int playerId, int cardId) {
			CardView card = cardManager.getCard(cardId);
			int from = 0;
			List<CardView> listCards = players[playerId].getCards();
			from = listCards.indexOf(card);

			boolean done = false;
			for (int i = 0; i < listCards.size(); i++) {
				if (card.equals(listCards.get(i))) {
					continue;
				}
				if (card.getX() < listCards.get(i).getX()) {
					if (from > i) {
						listCards.add(i, card);
						listCards.remove(from + 1);
					} else {
						listCards.add(i, card);
						listCards.remove(from);
					}
					done = true;
					break;
				}
			}
			if (!done) {
				listCards.remove(from);
				listCards.add(listCards.size(), card);
			}
			cardManager.arrangeCards(listCards, playerId);
			players[playerId].setArranging(false);
		}

		/**
		 * Drags only when touch-down grabbed a card. Setting the card's own isMoving makes the
		 * draw methods skip re-adding it mid-drag.
		 */
		private void processMoveAction(int x, int y) {
			isUpping = false;
			if (cardID < 0) {
				return;
			}

			if (isFinished) {
				return;
			}

			if (currentCard == null) {
				return;
			}

			isMoving = true;
			currentCard.isMoving = true;
			currentCard.setPosition(x, y);
		}

		/**
		 * Moves the card from the hand to the seat's thrown pile face up and rearranges the hand,
		 * thrown pile and takes. It then passes the turn to the next seat in circular order, sets
		 * THROWN and redraws. The engine is notified only after the turn index and state have
		 * moved on.
		 */
		private void throwCard(int playerId, CardView currentCard) {
			players[playerId].removeCards(currentCard);
			players[playerId].addThrown(currentCard);
			cardManager.setCardSide(currentCard, CardManager.SideType.FrontSide);
			cardManager.arrangeCards(players[playerId].getCards(), playerId);
			cardManager.arrangeCardsThrown(players[playerId].getThrownCards(), playerId, false);
			cardManager.arrangeMatches(players[playerId].getMatches(), playerId);
			drawNameOfPlayer(showOffID, Color.RED);
			// Example: seat 3 throws and (3 + 1) % 4 makes seat 0 current.
			GameOption.currentPlayingID = (GameOption.currentPlayingID + 1) % GameOption.PLAYER_NUM;
			playState = State.THROWN;
			drawBoard();
			PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine).notifyHavingJustMovedSuit(playerId,
					currentCard.getCardID());
		}

		/**
		 * Sends the title text through the message channel rather than setting it directly. It
		 * lists each seat's money while playing and each seat's score after the game.
		 */
		private void showTitle(boolean playing) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				buffer.append(" ");
				buffer.append(players[i].getDisplayName());
				buffer.append(":");
				if (playing) {
					buffer.append(" $" + players[i].getMoney());
				} else {
					buffer.append(" x" + players[i].getScores());
				}
				if (i != 3) {
					buffer.append("  ");
				}
			}
			BaseMessage message = new BaseMessage(MessageManager.MessageType.MSG_CHANGE_TITLE.ordinal());
			message.getData().putString(MessageManager.Data.ChangeTitle.name(), buffer.toString());
			sendMessage(message.buildMessage());
		}

		private void showOff() {
			// Each row holds one id per card the seat holds, taken cards included, and every slot is
			// read back. A seat that wins on a draw holds one card more than CARD_NUM.
			int[][] cardsIndex = new int[GameOption.PLAYER_NUM][];
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				cardsIndex[i] = new int[players[i].getCards().size() + players[i].getMatches().size()];
			}
			showAllPlayersOnFinish(cardsIndex);
			if (!isTesting) {
				for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
					if (i != GameOption.TEMP_MY_ID) {
						for (CardView card : players[i].getCards()) {
							cardManager.setCardSide(card, CardManager.SideType.FrontSide);
						}
					}
				}
			}
			// Runs after showAllPlayersOnFinish has collected the ids, because the hands and takes
			// are cleared here and each hand is rebuilt from those ids in layout order.
			for (int k = 0; k < GameOption.PLAYER_NUM; k++) {
				players[k].getCards().clear();
				for (int i = 0; i < cardsIndex[k].length; i++) {
					players[k].getCards().add(cardManager.getCard(cardsIndex[k][i]));
				}
				players[k].getMatches().clear();
			}
			drawBoard();
		}

		/**
		 * Lays out each seat's final hand. Groups of three or more from the seat's best grouping
		 * come first, each followed by a gap of two extra steps. The leftover cards follow in
		 * ascending id order, since a TreeSet collects them. Ids go into cardsIndex in the same
		 * order. Taken cards in a group are moved to the takes row and also appended to the hand
		 * list.
		 */
		private void showAllPlayersOnFinish(int[][] cardsIndex) {
			int offsetX = GameOption.COMMON_OFFSET_X[0];
			int[] posXCards = new int[GameOption.PLAYER_NUM];
			int[] posYCards = new int[GameOption.PLAYER_NUM];
			setOnFinishCoordinate(offsetX, posXCards, posYCards);
			TreeSet<Integer> list = new TreeSet<Integer>();
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				int baseNum = players[i].getGroupBestList().size();
				int d = 0;
				for (int k = 0; k < baseNum; k++) {
					TreeSet<Integer> baseData = players[i].getGroupBestList().get(k);
					if (baseData.size() >= 3) {
						for (int j : baseData) {
							CardView card = cardManager.getCard(j);
							card.setX(posXCards[i]);
							posXCards[i] += offsetX;
							if (players[i].getMatches().contains(card)) {
								card.setY(GameOption.MATCHES_Y[i]);
								players[i].getCards().add(card);
							}
							// d counts the cards placed so far, so cardsIndex[i] fills from left
							// to right; each group's ids come out ascending from its TreeSet.
							cardsIndex[i][d] = j;
							d++;
						}
						// Example: with a step of 30, a three-card group starting at 100 uses 100,
						// 130 and 160, and the next group starts at 250.
						posXCards[i] += 2 * offsetX;
					} else {
						list.addAll(baseData);
					}
				}
				for (int j : list) {
					CardView card = cardManager.getCard(j);
					card.setX(posXCards[i]);
					posXCards[i] += offsetX;
					cardsIndex[i][d++] = j;
				}
				// Cleared for each seat so leftovers do not carry over into the next seat's row.
				list.clear();
			}
		}

		/**
		 * Starts each seat at its hand x. Every seat except the one just before the local seat is
		 * shifted left by two steps plus 22, and by one more step for each group of three or more.
		 * Example: a step of 30 and two such groups turn 100 into 100 - 82 - 60 = -42.
		 */
		private void setOnFinishCoordinate(int offsetX, int[] posXCards, int[] posYCards) {
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				posXCards[i] = GameOption.x[i];
				if (i != (GameOption.TEMP_MY_ID - 1 + GameOption.PLAYER_NUM) % GameOption.PLAYER_NUM) {
					posXCards[i] -= (offsetX * 4) / 2 + 22;
					for (TreeSet<Integer> in : players[i].getGroupBestList()) {
						if (in.size() >= 3) {
							posXCards[i] -= offsetX;
						}
					}
				}
				posYCards[i] = GameOption.y[i];
			}
		}

		/**
		 * Lists the seat names in rank order and opens the game-over dialog with them.
		 */
		private void showNewGameDialog() {
			String msg = String.format("1: %s, 2: %s, 3: %s, 4: %s", players[rank[0]].getPlayerName(),
					players[rank[1]].getPlayerName(), players[rank[2]].getPlayerName(),
					players[rank[3]].getPlayerName());
			showDialogOverGame(msg);
		}

		/**
		 * The winner starts the next game, and the local seat goes back to the default seat.
		 */
		private void replayNewGame() {
			GameOption.currentPlayingID = rank[0];
			GameOption.myID = GameOption.DEFAULT_PLAYER_ID;
		}

		/**
		 * Fills the module's rank array in place and returns it. Seats are sorted by ascending
		 * score in three passes that swap rank, tie key and score together. The tie key is each
		 * seat's distance after showOffID around the table, so on equal scores the seat nearer
		 * after showOffID ranks higher, with showOffID itself first.
		 */
		private int[] identifyWinner() {
			int[] other = new int[GameOption.PLAYER_NUM];
			int[] score = new int[GameOption.PLAYER_NUM];
			boolean check = false;
			Log.d("iden", "------------------------");
			for (int i = showOffID; i < showOffID + GameOption.PLAYER_NUM; i++) {
				rank[i - showOffID] = i - showOffID;
				other[i % GameOption.PLAYER_NUM] = i - showOffID;
				score[i - showOffID] = players[i - showOffID].getScores();
			}

			// Example: with showOffID 2 and all scores equal, other is [2, 3, 0, 1] and rank ends
			// as [2, 3, 0, 1].
			for (int i = 0; i < 3; i++) {
				int min = i;
				for (int j = i + 1; j < GameOption.PLAYER_NUM; j++) {
					check = score[j] < score[min] || ((score[j] == score[min]) && (other[j] < other[min]));
					if (check) {
						int temp = rank[i];
						int temp1 = other[i];
						int temp2 = score[i];

						rank[i] = rank[j];
						other[i] = other[j];
						score[i] = score[j];

						rank[j] = temp;
						other[j] = temp1;
						score[j] = temp2;
					}
				}
			}
			Log.d("identifyWinner",
					String.format("Rank: %d, %d, %d, %d", rank[0], rank[1], rank[2], rank[3]));
			return rank;
		}

		/**
		 * Empties every list of each seat but keeps names, money and human flags, so the totals
		 * carry into the next deal.
		 */
		private void resetPlayers() {
			for (int i = 0; i < GameOption.PLAYER_NUM; i++) {
				players[i].getCards().clear();
				players[i].getMatches().clear();
				players[i].getThrownCards().clear();
				players[i].getOriginalThrow().clear();
			}
		}

		/**
		 * Shows the local seat's running total only when the id matches the current leaderboard
		 * and that seat's panel and holder exist.
		 */
		public void setTotalMoney(long money, String leaderboardId) {
			if (getCurrentLeaderboard().equals(leaderboardId)) {
				if (playerViews[getMyPosition()] != null) {
					PlayerInfoViewHolder holder = (PlayerInfoViewHolder) playerViews[getMyPosition()].getTag();
					if (holder != null) {
						holder.totalMoneyView.setText(String.format("%s $%d", getContext().getString(R.string.total),
								money));
					}
				}
			}
		}

		/**
		 * Callback the offline engine uses to move computer seats and to end the game. Each move
		 * animates a card with a TranslateAnimation and changes the model only when the animation
		 * ends.
		 */
		class MyCardDummyEngine implements PhomEngine.ICardDummyEngine {

			/**
			 * Turns the chosen card face up and slides it toward the next free spot on the seat's
			 * thrown pile. The real throw happens in onAnimationEnd, which passes the turn and
			 * notifies the engine; there the card is looked up again by id.
			 */
			@Override
			public void onSelectSuit(final int idPlayer, final int idCard) {
				Log.d("MyCardDummyEngine", "onSelectSuit:player:" + idPlayer + "; card:" + idCard);
				CardView card = cardManager.getCard(idCard);
				cardManager.setCardSide(card, CardManager.SideType.FrontSide);
				card.bringToFront();
				float srcX = card.getX();
				float srcY = card.getY();
				Point destWithScale = cardManager.getNextCardThrownPosition(players[idPlayer].getThrownCards(),
						idPlayer, false);
				// TranslateAnimation takes offsets from the card's current place, so each delta is
				// the destination minus the card's current x or y.
				float deltaX = destWithScale.x - srcX;
				float deltaY = destWithScale.y - srcY;
				final TranslateAnimation animation = new TranslateAnimation(0, deltaX, 0, deltaY);
				animation.setDuration(TIME_ANIMATION_THROW_CARD);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						throwCard(idPlayer, cardManager.getCard(idCard));
					}
				});

				card.startAnimation(animation);
			}

			/**
			 * Raised when player present he has enough suit to match.
			 * 
			 * @param idPlayer
			 * @param idCard
			 *            :has just thrown card
			 * @param scores
			 *            :a computer player whose score is below it does not match
			 */
			@Override
			public void onMatch(final int idPlayer, final int idCard, final int scores) {
				// isMatched is set before the branch, so a human seat's status message and touch
				// handling see the pending take; a computer that takes clears it at once.
				Log.d("onMatch:", "" + idPlayer);
				isMatched = true;
				if (players[idPlayer].isHuman()) {
					showMessageStatus(BattleDeskView.this, getStatusMessage(), true);
				} else {
					// A computer seat whose own score is below the given threshold declines the
					// take and picks from the center instead.
					if (players[idPlayer].getScores() < scores) {
						onNotMatch(idPlayer, idCard);
					} else {
						isMatched = false;
						final CardView card = cardManager.getCard(idCard);
						card.bringToFront();
						float srcX = card.getX();
						float srcY = card.getY();
						Point destWithScale = cardManager.getNextCardPosition(players[idPlayer].getCards(), idPlayer);
						float deltaX = destWithScale.x - srcX;
						float deltaY = destWithScale.y - srcY;
						TranslateAnimation animation = new TranslateAnimation(0, deltaX, 0, deltaY);
						animation.setDuration(TIME_ANIMATION_THROW_CARD);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// After the take, the board is redrawn and the engine notified.
								// After TIME_DELAY_TO_SELECT_CARD, the engine is asked to choose
								// the throw for whichever seat is current at that moment.
								eatCardOfFriend(idPlayer);
								drawBoard();
								PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine)
										.notifyHavingJustEatenSuit(idPlayer, idCard);

								PlayerInfoViewHolder holder = (PlayerInfoViewHolder) playerViews[GameOption.currentPlayingID]
										.getTag();

								card.postDelayed(new Runnable() {
									@Override
									public void run() {
										PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine)
												.selectSuit(GameOption.currentPlayingID);
									}
								}, TIME_DELAY_TO_SELECT_CARD);
							}

							private int getPreviousID(int index) {
								return (index - 1 + GameOption.PLAYER_NUM) % GameOption.PLAYER_NUM;
							}

							// Moves the previous seat's newest thrown card onto this seat's takes
							// and advances showOffID by one seat.
							private void eatCardOfFriend(int idPlayer) {
								int indexTmp = getPreviousID(idPlayer);
								showOffID = (showOffID + 1) % GameOption.PLAYER_NUM;
								List<CardView> cards = players[indexTmp].getThrownCards();
								players[idPlayer].getMatches().add(cards.get(cards.size() - 1));
								Log.d("onMatch:", "SIZE:" + cards.size());
								cards.remove(cards.size() - 1);
							}
						});

						card.startAnimation(animation);
					}
				}
			}

			/**
			 * Raised when player does not enough cards to pick up.
			 * 
			 * @param idPlayer
			 * @param cardID
			 */
			@Override
			public void onNotMatch(final int idPlayer, final int cardID) {
				// Clears the take offer. A human seat then picks up by touch, while a computer
				// seat takes the top center card right away.
				Log.d("MyCardDummyEngine", "onNotMatch:player:" + idPlayer + "; card:" + cardID);
				isMatched = false;
				if (players[idPlayer].isHuman()) {
					showMessageStatus(BattleDeskView.this, getStatusMessage(), true);
				} else {
					final CardView card = cardManager.getCenterCards().get(cardManager.getCenterCards().size() - 1);
					card.bringToFront();
					float srcX = card.getX();
					float srcY = card.getY();
					Point destWithScale = cardManager.getNextCardPosition(players[idPlayer].getCards(), idPlayer);
					float deltaX = destWithScale.x - srcX;
					float deltaY = destWithScale.y - srcY;
					TranslateAnimation animation = new TranslateAnimation(0, deltaX, 0, deltaY);
					animation.setDuration(TIME_ANIMATION_PICKUP_CENTER_CARD);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							int cardPickup = pickupCenterCard(idPlayer);
							drawBoard();
							PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine)
									.notifyHavingJustPickedUpSuit(idPlayer, cardPickup);

							PlayerInfoViewHolder holder = (PlayerInfoViewHolder) playerViews[idPlayer].getTag();

							card.postDelayed(new Runnable() {
								@Override
								public void run() {
									PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine)
											.selectSuit(GameOption.currentPlayingID);
								}
							}, TIME_DELAY_TO_SELECT_CARD);
						}

						// Moves the top center card into the seat's hand, face up only in testing
						// mode or on the local seat's turn, and returns its id for the engine
						// notice.
						private int pickupCenterCard(int idPlayer) {
							List<CardView> cards2 = cardManager.getCenterCards();
							players[idPlayer].getCards().add(cards2.get(cards2.size() - 1));
							if (isTesting) {
								cardManager.setCardSide(cards2.get(cards2.size() - 1), CardManager.SideType.FrontSide);
							} else {
								if (GameOption.myID != GameOption.currentPlayingID) {
									cardManager.setCardSide(cards2.get(cards2.size() - 1), CardManager.SideType.BackSide);
								} else {
									cardManager.setCardSide(cards2.get(cards2.size() - 1), CardManager.SideType.FrontSide);
								}
							}
							int index = cards2.remove(cards2.size() - 1).getCardID();
							cardManager.arrangeCards(players[idPlayer].getCards(), idPlayer);
							return index;
						}
					});
					card.startAnimation(animation);
				}
			}

			/**
			 * The first-ranked seat takes WIN from each of the other three, gaining 3 × WIN. The
			 * steps run in this order: ranking, money, score submission, title, revealed hands,
			 * dialog, then next-game setup. replayNewGame comes last so the display still uses the
			 * finished game's turn state.
			 */
			@Override
			public void onWin(int idPlayer, int score) {
				isFinished = true;
				rank = identifyWinner();
				for (int i = 1; i < GameOption.PLAYER_NUM; i++) {
					int deltaMoney = -1 * GameOption.WIN;
					players[rank[i]].setMatchMoney(deltaMoney);
					players[rank[i]].addMoney(deltaMoney);
				}
				int deltaMoney = 3 * GameOption.WIN;
				players[rank[0]].setMatchMoney(deltaMoney);
				players[rank[0]].addMoney(deltaMoney);

				submitScore();

				showTitle(false);
				showOff();
				showNewGameDialog();
				replayNewGame();
			}

			/**
			 * Each lower seat pays by place, SECOND, THIRD or FOURTH, or pays EMPTY when its score
			 * equals EMPTY_SCORES, and the first seat receives the total. Example: payments of 10,
			 * 20 and 30 make sum -60, so the winner gains 60.
			 */
			@Override
			public void onFinish(int score) {
				isFinished = true;
				rank = identifyWinner();
				final int[] moneyLost = new int[] { GameOption.SECOND, GameOption.THIRD, GameOption.FOURTH };
				int sum = 0;
				for (int i = 1; i < GameOption.PLAYER_NUM; i++) {
					Log.d("onFinished", String.format("rank:%d; player:%d, score:%d", i, rank[i], players[rank[i]].getScores()));
					if (players[rank[i]].getScores() == GameOption.EMPTY_SCORES) {
						int deltaMoney = -1 * GameOption.EMPTY;
						sum += deltaMoney;
						players[rank[i]].setMatchMoney(deltaMoney);
						players[rank[i]].addMoney(deltaMoney);
					} else {
						int deltaMoney = -1 * moneyLost[i - 1];
						sum += deltaMoney;
						players[rank[i]].setMatchMoney(deltaMoney);
						players[rank[i]].addMoney(deltaMoney);
					}
				}
				int deltaMoney = -1 * sum;
				players[rank[0]].setMatchMoney(deltaMoney);
				players[rank[0]].addMoney(deltaMoney);

				submitScore();

				showTitle(false);
				showOff();
				showNewGameDialog();
				replayNewGame();
			}
		}
	}

	/**
	 * Always the default seat, whatever GameOption.myID or TEMP_MY_ID hold.
	 */
	@Override
	public int getMyPosition() {
		return GameOption.DEFAULT_PLAYER_ID;
	}

	@Override
	public int getTitleId() {
		return R.string.title_dummy_game;
	}

	/**
	 * This offline game reports no card information and returns null.
	 */
	@Override
	public String getCardInfos() {
		return null;
	}
}
