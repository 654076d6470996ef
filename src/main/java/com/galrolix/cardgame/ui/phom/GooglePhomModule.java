/*
 * Runs an online Phom game through the `GooglePlayPhomController` singleton, and registers itself
 * as that controller's listener when constructed. Incoming match data goes to the controller, and
 * the decoded card state is handed to `mainView` for display. Local throws and pick-ups are
 * forwarded to the controller through the `notifyEveryone` overrides. After the player-selection
 * screen returns, the local player is seated at seat 2 and invitees at seats 0, 1 and 3, and only
 * then is the table drawn. `mCanContinue` is cleared on a version mismatch or sign-out and gates
 * whether play may go on.
 */
package com.galrolix.cardgame.ui.phom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.RequestCodes;
import com.galrolix.cardgame.backend.client.model.OfflinePlayer;
import com.galrolix.cardgame.engine.PhomEngine;
import com.galrolix.cardgame.engine.PhomEngineController;
import com.galrolix.cardgame.engine.googleplay.GooglePlayPhomController;
import com.galrolix.cardgame.ui.base.BaseActivity;
import com.galrolix.cardgame.ui.base.BaseGameActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePhomModule extends OnlinePhomModule implements GooglePlayPhomController.GooglePlayPhomControllerListener {
    private static final String TAG = GooglePhomModule.class.getSimpleName();
    private static final String SUBMIT_TAG = "SubmitDataToGoogle";
    private static final int DELAY_TIME_FOR_EACH_SUBMIT_REQUEST = 3000;
    private boolean isDoingTurn;
    private AlertDialog mAlertDialog;

    String matchData = null;
    private boolean mCanContinue = true;

    /**
     * A queue of outgoing submissions. Only its first entry is looked at, and its `isProcessing`
     * flag stops the same entry being started twice.
     */
    ArrayList<SubmitData> mSubmitRequestList = new ArrayList<SubmitData>();
    private class SubmitData{
        String data;
        String matchId;
        String nextPlayerId;
        boolean isProcessing;
    }
    public GooglePhomModule(Context context, Bundle savedInstanceState) {
        super(context, savedInstanceState);
        mCanContinue = true;
        GooglePlayPhomController.getInstance().setGooglePlayPhomControllerListener(this);
    }
    @Override
    public String getInitData() {
        // Deals a fresh hand before serializing, so the starting data always holds a new deal.
        GooglePlayPhomController.getInstance().dealAgain();
        return GooglePlayPhomController.getInstance().getCardInfos();
    }

    @Override
    public void updateGameplayData(String matchData) {
        try {
            // The raw string is stored first. A `JSONException` from the controller calls is
            // printed and skips the remaining steps, so the display and version check do not run.
            this.matchData = matchData;

            GooglePlayPhomController.getInstance().setCardsInfo(matchData);
            displayCards();

            // The version check runs after the cards are shown. Clearing `mCanContinue` makes
            // `canContinue` false and lets `showCanNotContinueMessage` show its toast.
            if(!GooglePlayPhomController.getInstance().areAllPlayersUsingTheSameAppVersion()) {
                mCanContinue = false;
                showWarning(R.string.wrong_version_title, R.string.wrong_version_message);
                if (canTakeTurn()) {
                    takeTurn();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void displayCards() {
        try {
            mainView.onUpdatedCardsInfo(null, new JSONObject(GooglePlayPhomController.getInstance().getCardInfos()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void notifyEveryoneIHaveJustThrownMyCard(int playerId, int cardId) {
        GooglePlayPhomController.getInstance().throwCard(cardId, playerId);
    }

    @Override
    protected void notifyEveryoneIHaveJustPickedUpMyCard(int playerId, int cardId) {
        GooglePlayPhomController.getInstance().pickUpCenterCard(cardId, playerId);
    }

    @Override
    protected void notifyEveryoneIHaveJustPickedUpMyMatchCard(int previousPlayerId, int cardId, int currentPlayerId) {
        GooglePlayPhomController.getInstance().pickUpMatchCard(previousPlayerId, cardId, currentPlayerId);
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        if(request == RequestCodes.REQUEST_CODE_SHOW_INVITATIONS.ordinal()){
        } else if(request == RequestCodes.REQUEST_CODE_LOOK_AT_MATCHES.ordinal()){
        } else if(request == RequestCodes.REQUEST_CODE_SELECT_PLAYERS.ordinal()) {
            // A cancelled selection leaves the current seating untouched.
            if (response != Activity.RESULT_OK) {
                return;
            }
            GooglePlayPhomController.getInstance().reset();
            // Only `myID` and `TEMP_MY_ID` become 2; `currentPlayingID` is not changed here.
            setMyPosition(GameOption.DEFAULT_PLAYER_ID);
            GooglePlayPhomController.getInstance().getPlayer(GameOption.myID).setHuman(true);
            // seats of the invited players around the local player
            int[] positionArray = new int[] {0, 1, 3};

            ArrayList<String> invitees = data.getStringArrayListExtra("players");
            GooglePlayPhomController.getInstance().getPlayer(GameOption.myID).setPlayerId(getMyPlayerID());

            // Up to three invitees fill seats 0, 1 and 3 in order, and any extra ones are ignored.
            // For example, two invitees make seats 0 and 1 human and leave seat 3 as the reset
            // left it.
            for (int i = 0; i < 3; i++) {
                if (i >= invitees.size()) {
                    break;
                }
                GooglePlayPhomController.getInstance().getPlayer(positionArray[i]).setHuman(true);
                GooglePlayPhomController.getInstance().getPlayer(positionArray[i]).setPlayerId(invitees.get(i));
            }

            drawGameTable();
        }
    }

    private void setMyPosition(int i) {
        GameOption.myID = i;
        GameOption.TEMP_MY_ID = i;
    }

    private GoogleSignInAccount getApiClient() {
        // The context must be a `BaseGameActivity`, or the cast throws `ClassCastException`.
        return ((BaseGameActivity)getContext()).getApiClient();
    }

    public void showWarning(int titleId, int messageId) {
        String title = getResources().getString(titleId);
        String message = getResources().getString(messageId);
        showWarning(title, message);
    }
    public void showWarning(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(title).setMessage(message);
        // The dialog cannot be dismissed with Back; the OK button only closes it.
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }
    public void askForRematch() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(R.string.do_you_want_a_rematch);
        // Accepting calls `rematch`, which clears `isDoingTurn`; declining just closes the dialog.
        alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.sure_rematch, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                rematch();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialogBuilder.show();
    }

    public void rematch() {
        isDoingTurn = false;
    }

    @Override
    public void takeTurn() {
        processPendingSubmitRequest();
    }

    private void processPendingSubmitRequest() {
        // Returns when the queue is empty or its first entry is already marked as processing.
        if(mSubmitRequestList.size() <= 0) return;
        final SubmitData submitData = mSubmitRequestList.get(0);
        if (submitData.isProcessing) return;

        submitData.isProcessing = true;

    }

    private String getMyPlayerID() {
        return getApiClient().getId();
    }

    @Override
    public void newAgain() {
        // A new deal happens only when `canTakeTurn` allows it. The interstitial is shown either
        // way, which requires `mContext` to be a `BaseActivity`.
        if (canTakeTurn()) {
            GooglePlayPhomController.getInstance().dealAgain();
        }
        ((BaseActivity)mContext).displayInterstitial();
    }
    @Override
    protected void updateMoreLocalInfoForPlayer(OfflinePlayer offlinePlayer) {
        super.updateMoreLocalInfoForPlayer(offlinePlayer);
        if (offlinePlayer.isHuman()) {
            final String playerID = offlinePlayer.getPlayerId();
            // A human seat without a player id returns right after the base update.
            if (TextUtils.isEmpty(playerID)) {
                return;
            }
        }
    }


    @Override
    protected boolean canContinue() {
        return mCanContinue;
    }
    @Override
    public void onSignedOut() {
        mCanContinue = false;
    }

    @Override
    protected void showCanNotContinueMessage() {
        // Unlike the base version, the toast appears only after a version mismatch or sign-out has
        // cleared `mCanContinue`.
        if(!mCanContinue) {
            showToast(R.string.can_not_continue_play);
        }
    }

    @Override
    public int getHumanPlayerCount() {
        int count = 0;
        // Counts the human seats among the controller's players; the base class uses this count to
        // choose the leaderboard.
        for(OfflinePlayer player:GooglePlayPhomController.getInstance().getPlayers()) {
            if (player.isHuman()) count++;
        }
        return count;
    }

    @Override
    public boolean canTakeTurn() {
        return false;
    }

    @Override
    public String getCardInfos() {
        return GooglePlayPhomController.getInstance().getCardInfos();
    }

    @Override
    public void sendCardsInfo(PhomEngineController.SendInfoRequestCode requestCode) {

    }

    @Override
    public String getGameType() {
        return PhomEngine.EngineType.GoogleEngine.toString();
    }

    @Override
    protected boolean shouldDrawTableOnInit() {
        return false;
    }
}
