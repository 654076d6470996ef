/*
 * Abstract base for the Phom game screens. It keeps the turn state in `playState`, `isFinished`
 * and `isMatched`, which `getStatusMessage` reads to pick the instruction text. It builds a status
 * box and a game-over overlay inside a caller's `RelativeLayout`, placing them with `GameOption`
 * coordinates for the local seat `GameOption.myID`. Tapping the overlay hides it and starts
 * `newAgain`. Subclasses can change whether play may continue and whether the table is drawn on
 * init.
 */
package com.galrolix.cardgame.ui.phom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.PhomLeaderBoards;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.base.BaseModule;
import com.galrolix.cardgame.ui.base.MessageManager;

public abstract class GameBaseModule extends BaseModule {
    private View overGameControlView;
    private TextView messageTextView;
    private View messageBoxView;
    protected final int TOAST_GRAVITY = Gravity.CENTER;

    /**
     * Starts as `NEEDED` in the constructor; only the `ENOUGH` value changes the status text, so
     * `NEEDED` and `THROWN` both give the pick-up prompts.
     */
    protected State playState;
    protected boolean isFinished = false;
    protected boolean isMatched = false;

    public GameBaseModule(Context context, int appMode, Bundle savedInstanceState) {
        super(context, appMode, savedInstanceState);
        playState = State.NEEDED;
    }
    protected void submitScore() {
        sendMessage(new BaseMessage(MessageManager.MessageType.MSG_SUBMIT_SCORE.ordinal()).buildMessage());
    }
    protected void resetDefaultPlayer() {
        // The chained assignment sets the local seat, the seat whose turn it is and the temporary
        // seat all to seat 2.
        GameOption.myID = GameOption.currentPlayingID = GameOption.TEMP_MY_ID = GameOption.DEFAULT_PLAYER_ID;
    }
    /**
     * `titleId` is not shown; only the message appears, as a short toast centered on screen, the
     * same as `showToast`.
     */
    protected void showAlert(int titleId, int messageId){
        Toast toast = Toast.makeText( getContext(), messageId, Toast.LENGTH_SHORT);
        toast.setGravity(TOAST_GRAVITY, 0, 0); toast.show();
    }
    protected void showToast(int messageId){
        Toast toast = Toast.makeText( getContext(), messageId, Toast.LENGTH_SHORT);
        toast.setGravity(TOAST_GRAVITY, 0, 0); toast.show();
    }
    protected void showCanNotContinueMessage(){
        showToast(R.string.can_not_continue_play);
    }
    protected void showMessageStatus(RelativeLayout layout, String message, boolean canPlay) {
        // The box is inflated and added only on the first call. Later calls reuse it and ignore
        // `layout`, so its position is fixed by `myID` at that moment.
        if (messageBoxView == null) {
            messageBoxView = inflate(getContext(), R.layout.view_status_message_info, null);
            layout.addView(messageBoxView);
            RelativeLayout.LayoutParams controlsViewParams = (RelativeLayout.LayoutParams) messageBoxView.getLayoutParams();
            controlsViewParams.leftMargin = 0;
            // The top margin is taken from the seat two places round the table. With `myID` 2 this
            // is index 0, giving 32, and the width is `PLAYER_NAME_X[2] - 5`, which is 215 - 5 =
            // 210.
            controlsViewParams.topMargin = GameOption.PLAYER_NAME_Y[(GameOption.myID + 2) % GameOption.PLAYER_NUM];
            controlsViewParams.width =  GameOption.PLAYER_NAME_X[GameOption.myID] - 5;
            messageTextView = messageBoxView.findViewById(R.id.messageTextView);
        }
        messageTextView.setText(message);
        // An empty or null message, or `canPlay` being false, hides the box instead of showing
        // blank text. `bringToFront` keeps it above cards added later.
        if (!TextUtils.isEmpty(message) && canPlay) {
            messageBoxView.setVisibility(View.VISIBLE);
            messageBoxView.bringToFront();
        } else {
            messageBoxView.setVisibility(View.GONE);
        }
    }
    protected void drawGameOverControls(RelativeLayout layout, boolean show) {
        // Created once and kept. The overlay sits at x 220 (`CENTER_CARD_X`) and y 100
        // (`ARROW_RIGHT_Y`).
        if (overGameControlView == null) {
            overGameControlView = inflate(getContext(), R.layout.view_game_over, null);
            layout.addView(overGameControlView);
            RelativeLayout.LayoutParams controlsViewParams = (RelativeLayout.LayoutParams) overGameControlView.getLayoutParams();
            controlsViewParams.leftMargin = GameOption.CENTER_CARD_X;
            controlsViewParams.topMargin = GameOption.ARROW_RIGHT_Y;

            overGameControlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The overlay is hidden before `newAgain` runs, so a new deal starts without
                    // it covering the table.
                    overGameControlView.setVisibility(View.GONE);
                    newAgain();
                }
            });
        }
        if (show) {
            overGameControlView.setVisibility(View.VISIBLE);
            overGameControlView.bringToFront();
        } else {
            overGameControlView.setVisibility(View.GONE);
        }
    }

    protected String getCurrentLeaderboard(){
        // The leaderboard id depends on how many seats are human, as counted by the subclass's
        // `getHumanPlayerCount`.
        return PhomLeaderBoards.getInstance().getLeaderBoardId(getContext(), getHumanPlayerCount());
    }
    protected String getStatusMessage() {
        // The checks run in priority order: game over first, then someone else's turn, then the
        // local player's throw or pick-up prompt. For example, `myID` 2 with `currentPlayingID` 0
        // gives the wait message whatever `playState` is.
        if (isFinished) {
            return getContext().getString(R.string.gameover);
        } else if(GameOption.myID != GameOption.currentPlayingID){
            return  getContext().getString(R.string.please_wait_your_friends);
        } else {
            if (playState == State.ENOUGH) {
                return getContext().getString(R.string.please_throw_your_card_to_the_right);
            } else {
                // When a match is possible, the player may take the previous player's card on the
                // left instead of a center card.
                if (isMatched) {
                    return getContext().getString(R.string.please_pick_up_a_match_card_on_the_left_or_a_center_card);
                } else {
                    return getContext().getString(R.string.please_pick_up_a_center_card);
                }
            }
        }
    }

    protected enum State {
        NEEDED, ENOUGH, THROWN
    }
    protected boolean canContinue() {
        return true;
    }
    protected boolean shouldDrawTableOnInit() {
        return true;
    }
}
