/*
 * Runs the card game screen. It shows one game module at a time in a container, plus a toolbar and
 * a right-side drawer whose entries depend on Google Play Games sign-in, and it hosts a local TCP
 * game server for multi-device play. Modules talk back through a message manager whose Handler
 * feeds processMessage, which switches modules, saves, or starts a score submission. Each finished
 * match is stored locally as an HMatch row marked as not yet counted; while signed in, an upload
 * loop adds each pending match's money into a snapshot named after the current leaderboard, one
 * match at a time, then reads the total back, shows it in the module and submits it to the
 * leaderboard. mIsSignedInViaGoogle gates toolbar visibility, menu entries and the online steps,
 * and the two "after signed in" flags replay a request once sign-in succeeds.
 */
package com.galrolix.cardgame.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.navigation.NavigationView;
import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.backend.server.ClientSession;
import com.galrolix.cardgame.backend.server.GameServerListener;
import com.galrolix.cardgame.backend.server.TCPIPPhomServerController;
import com.galrolix.cardgame.db.DatabaseHelper;
import com.galrolix.cardgame.db.model.HMatch;
import com.galrolix.cardgame.db.model.HSaveGame;
import com.galrolix.cardgame.engine.googleplay.GooglePlayPhomController;
import com.galrolix.cardgame.ui.base.BaseModule;
import com.galrolix.cardgame.ui.base.ErrorMsgDialog;
import com.galrolix.cardgame.ui.base.MessageManager;
import com.galrolix.cardgame.ui.base.ShareToFacebookActivity;
import com.galrolix.cardgame.ui.factory.GameFactory;
import com.galrolix.cardgame.ui.phom.GameOption;
import com.galrolix.cardgame.ui.support.PreferenceHelper;
import com.galrolix.cardgame.util.AnalyticsTrackers;
import com.galrolix.cardgame.util.PrefHelper;
import com.galrolix.library.image.GalrolixImageManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

public class CardGameActivity extends ShareToFacebookActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "CardGameActivity";

    /**
     * Set to true only in onSignInSucceeded, and set to false by the sign-out menu item,
     * onSignInFailed and onDisconnected. It decides which toolbar buttons and drawer entries
     * appear, and whether invitations, leaderboards and score uploads go ahead or first ask for
     * sign-in.
     */
    private boolean mIsSignedInViaGoogle;
    /**
     * The module currently shown. It is first set by the showModule call in onCreate, and most
     * methods below call it without a null check, so they rely on that first module having been
     * created.
     */
    private BaseModule mCurModule;

    private ActionBarHolder actionBarHolder;
    /**
     * Set when invitations are asked for while signed out; onSignInSucceeded clears it and replays
     * the request, but only if no leaderboard request is pending, since that one takes priority.
     */
    private boolean mShouldShowInvitationsAfterSignedIn;
    private int mCurrentInvitationCount;
    /**
     * Kept in a field so that onDestroy can unregister the same instance it registered.
     */
    private GameServerListener mMyGameClientListener;
    /**
     * Set when the leaderboard is asked for while signed out; onSignInSucceeded clears it and
     * opens the leaderboard once sign-in completes.
     */
    private boolean mShouldShowMyLeaderboardAfterSignedIn;

    private LinearLayout mModuleContainer;

    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    /**
     * Created in onCreate and set to null in onDestroy; showLatestScore checks it for null before
     * posting, so a score that arrives after destruction is dropped.
     */
    private Handler mUIHandler;

    /**
     * Set at the start of onDestroy so that late asynchronous callbacks (leaderboard loads, score
     * submissions, host events) skip their UI work.
     */
    private boolean mIsDestroying;
    /**
     * True while an upload loop runs; it is read and written only inside synchronized(this)
     * blocks, so at most one loop runs at a time.
     */
    private boolean mIsUploadingScores;
    /**
     * Records that another loop was requested while one was running. Several such requests
     * collapse into one: two submissions during a loop still cause a single rerun.
     */
    private boolean mShouldUploadScoresAgain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any module is created, because modules send their messages through
        // BaseModule.MSGManager. The manager's Handler is built now, on the main thread, so
        // processMessage runs on that thread.
        BaseModule.MSGManager = new CardGameMessageManager();

        setContentView(R.layout.main);

        // Connection on start is requested only when an earlier session recorded a Google login,
        // which onSignInSucceeded stores.
        mHelper.setConnectOnStart(PreferenceHelper.wasLoggedInByGooglePlus(this));

        MenuManager.getInstance().setup(this);

        // setupActionBar must run before refreshActionBar below, because refreshActionBar does
        // nothing while actionBarHolder is null.
        setupActionBar();
        setupSlideMenu();

        mModuleContainer = findViewById(R.id.ModuleContainer);

        // The offline game is the first module. The sign-in notification in showModule does not
        // fire here, because mIsSignedInViaGoogle is still false at this point.
        this.showModule(GameFactory.ModuleType.MODULE_OFFLINE_PHOM, null);

        //Host game for multiple devices
        TCPIPPhomServerController.getInstance().init(this, GameOption.PLAYER_NUM, PrefHelper.getIntPrefKey(this, PrefHelper.KEYS.SERVER_GAME_PORT));
        // Registered before start() so that the host's callbacks reach this listener.
        // onCreatedHostSuccess stores the port that the init call above reads back on the next
        // launch.
        mMyGameClientListener = new MyGameClientListener();
        TCPIPPhomServerController.getInstance().registerListener(mMyGameClientListener);
        TCPIPPhomServerController.getInstance().start();

        GooglePlayPhomController.getInstance().init(this, GameOption.PLAYER_NUM);

        refreshActionBar();

        mUIHandler = new Handler();

        mIsDestroying = false;
    }

    private void setupSlideMenu() {
        mDrawer = findViewById(R.id.drawer_layout);
        mNavigationView = this.findViewById(R.id.nav_view_right);
        mNavigationView.setNavigationItemSelectedListener(this);
    }

    private void setupActionBar() {
        // The holder must exist before either branch below, since both fill it through
        // setEventForToolbar. With no ActionBar, the toolbar view inside the layout is wired
        // instead of an inflated custom view.
        this.actionBarHolder = new ActionBarHolder();
        ActionBar actionBar = this.getActionBar();
        if (actionBar == null) {
            this.setEventForToolbar(this.findViewById(R.id.gameControllerToolbar));
            return;
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);  // hide the icon

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.view_game_controller, null);
        this.setEventForToolbar(v);
        actionBar.setCustomView(v);
    }

    /**
     * Looks up every toolbar control by id in the given view and routes all clicks to this
     * activity's onClick. If the view lacks one of the clickable ids, findViewById returns null
     * and the setOnClickListener call throws.
     */
    private void setEventForToolbar(View view) {
        this.actionBarHolder.loginView = view.findViewById(R.id.buttonLoginViaGoogle);
        this.actionBarHolder.loginView.setOnClickListener(this);
        this.actionBarHolder.playWithFriendView = view.findViewById(R.id.buttonPlayWithFriend);
        this.actionBarHolder.playWithFriendView.setOnClickListener(this);
        this.actionBarHolder.invitationsContainerView = view.findViewById(R.id.buttonInvitations);
        this.actionBarHolder.invitationsContainerView.setOnClickListener(this);
        this.actionBarHolder.invitationsTextView = view.findViewById(R.id.buttonInvitationsText);
        this.actionBarHolder.invitationsHintView = view.findViewById(R.id.buttonInvitationsHint);
        this.actionBarHolder.topPlayersContainerView = view.findViewById(R.id.buttonTopPlayersContainer);
        this.actionBarHolder.topPlayersContainerView.setOnClickListener(this);
        this.actionBarHolder.topPlayersHintView = view.findViewById(R.id.buttonTopPlayerName);
        this.actionBarHolder.topPlayersImageView = view.findViewById(R.id.buttonTopPlayerImage);
        this.actionBarHolder.divider0 = view.findViewById(R.id.divider0);
        this.actionBarHolder.divider1 = view.findViewById(R.id.divider1);
        this.actionBarHolder.divider2 = view.findViewById(R.id.divider2);
        this.actionBarHolder.rightMenuButton = view.findViewById(R.id.buttonRightMenu);
        this.actionBarHolder.rightMenuButton.setOnClickListener(this);
    }

    /**
     * Signed in: the login button is hidden and the friend, invitations and top-player buttons are
     * shown with dividers 1 and 2. Signed out: only the login button remains. divider0 is hidden
     * in both cases.
     */
    private void refreshActionBar() {
        if (this.actionBarHolder == null) return;
        if (this.mIsSignedInViaGoogle) {
            this.actionBarHolder.loginView.setVisibility(View.GONE);
            this.actionBarHolder.divider0.setVisibility(View.GONE);
            this.actionBarHolder.playWithFriendView.setVisibility(View.VISIBLE);
            this.actionBarHolder.invitationsContainerView.setVisibility(View.VISIBLE);
            this.actionBarHolder.topPlayersContainerView.setVisibility(View.VISIBLE);
            this.actionBarHolder.divider1.setVisibility(View.VISIBLE);
            this.actionBarHolder.divider2.setVisibility(View.VISIBLE);
        } else {
            this.actionBarHolder.loginView.setVisibility(View.VISIBLE);
            this.actionBarHolder.playWithFriendView.setVisibility(View.GONE);
            this.actionBarHolder.invitationsContainerView.setVisibility(View.GONE);
            this.actionBarHolder.topPlayersContainerView.setVisibility(View.GONE);
            this.actionBarHolder.divider0.setVisibility(View.GONE);
            this.actionBarHolder.divider1.setVisibility(View.GONE);
            this.actionBarHolder.divider2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only when it is already closed does Back fall through to
        // the default behaviour.
        if (mDrawer.isDrawerOpen(mNavigationView)) {
            mDrawer.closeDrawer(mNavigationView);
        } else {
            super.onBackPressed();
        }
    }

    private void showGooglePhom() {
        this.showModule(GameFactory.ModuleType.MODULE_GOOLGE_PHOM, null);
    }

    /**
     * The new module is created before anything is torn down, so a null from the factory leaves
     * the current module and its views untouched. Otherwise the old module's resources are
     * released before it is replaced, and the new root view is added at the display's pixel width.
     */
    void showModule(GameFactory.ModuleType moduleType, Bundle extras) {

        BaseModule baseModule = GameFactory.create(moduleType, this, extras);
        if (baseModule == null) {
            return;
        }
        // The views are removed outside the try block, so if a step below throws, the container
        // stays empty while mCurModule may already point at the new module; the error is shown in
        // a dialog.
        this.mModuleContainer.removeAllViews();
        try {
            if (this.mCurModule != null) this.mCurModule.releaseResource();
            this.mCurModule = baseModule;
            Display display = getWindowManager().getDefaultDisplay();
            mModuleContainer.addView(this.mCurModule.getRootView(), new LinearLayout.LayoutParams(display.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            setTitle(this.mCurModule.getTitleId());

            // A module created after sign-in would otherwise never hear of it, because
            // onSignInSucceeded fires only on sign-in events.
            if (this.mIsSignedInViaGoogle) {
                this.mCurModule.onSignInSucceeded();
            }

        } catch (Exception e) {
            ErrorMsgDialog.showError(e, this);
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        // Drawer items go through the same switch as options-menu items. Returning true tells
        // NavigationView that the selection was handled.
        this.onOptionsItemSelected(item);
        mDrawer.closeDrawer(mNavigationView);
        return true;
    }

    /**
     * Runs on the main thread through CardGameMessageManager's Handler. msg.what is mapped to a
     * MessageType, and values in the Bundle are keyed by the names of MessageManager.Data
     * constants.
     */
    void processMessage(Message msg) {
        Bundle data = msg.getData();
        MessageManager.MessageType myMessageType = MessageManager.MessageType.fromInteger(msg.what);
        switch (myMessageType) {
            case MSG_TURN_ON_MODULE:
                // Without a module name (load saved game) the current game stays; valueOf throws
                // if the name does not match a ModuleType.
                if (!data.containsKey(MessageManager.Data.KEY_MODULE.name())) break;
                // The Bundle holds the module name as a string; the whole Bundle is passed on as
                // extras to the new module.
                GameFactory.ModuleType moduleName = GameFactory.ModuleType.valueOf(data.getString(MessageManager.Data.KEY_MODULE.name()));
                this.showModule(moduleName, data);
                // The best player is reloaded because the leaderboard id depends on the new
                // module's human player count.
                this.loadBestPlayer();
                break;
            case MSG_EXIT_APPLICATON:
                this.finish();
                break;
            case MSG_SAVE:
                new DialogSaveGame(this, data).show();
                break;
            case MSG_CHANGE_TITLE:
                // Builds a title of the form "app name - text", but setTitle is overridden below
                // to do nothing, so nothing visible changes.
                setTitle(String.format("%s - %s", getString(R.string.app_name), data.getString(MessageManager.Data.ChangeTitle.name())));
                break;
            case MSG_SUBMIT_SCORE:
                // submitScores stores the finished match locally first, then uploads it only when
                // signed in.
                this.submitScores();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item title is sent as both the action and the label of the analytics event.
        AnalyticsTrackers.getInstance().trackAction("Menu", item.getTitle().toString(), item.getTitle().toString());
        // Game action items are added in loadGoogleGameMenu with MENU_ID_TYPE ordinals as their
        // ids; items that are not game actions are handled in the default branch by their resource
        // id.
        MenuManager.MENU_ID_TYPE menuIdType = MenuManager.MENU_ID_TYPE.fromInteger(item.getItemId());
        switch (menuIdType) {
            case MID_SAVE_GAME:
                this.mCurModule.save(null);
                break;
            case MID_PLAY_AGAIN:
                this.mCurModule.newAgain();
                break;
            case MID_SIGN_IN_BY_GOOGLE_ACCOUNT:
                this.beginUserInitiatedSignIn();
                break;
            case MID_SIGN_OUT_GOOGLE_ACCOUNT:
                // After signing out, the flag, the toolbar and the module are updated directly
                // here rather than through a callback.
                this.signOut();
                this.mIsSignedInViaGoogle = false;
                this.refreshActionBar();
                this.mCurModule.onSignedOut();
                break;
            case MID_INVITE_PLAYER:
                this.onInvitePlayerClicked();
                break;
            case MID_ACCEPT_INVITATION:
                break;
            case MID_INVITATIONS:
                //invitations
                this.showInvitations();
                break;
            case MID_TAKE_TURN:
                this.onTakeTurnClicked();
                break;
            default:
                // Ids of other apps open those apps, the share item posts through Facebook, and
                // any remaining id goes to MenuManager.processAction. Every path still ends in
                // super.onOptionsItemSelected.
                switch (item.getItemId()) {
                    case R.id.app_chinese_chess:
                    case R.id.app_teamwall:
                    case R.id.app_callyou:
                    case R.id.app_abc_english:
                    case R.id.app_whatsthis:
                    case R.id.app_expense_manager:
                    case R.id.app_specialday:
                        MenuManager.getInstance().openNewApp(item);
                        return super.onOptionsItemSelected(item);
                    case R.id.shareResultOnFacebook:
                        shareAppViaFacebook();
                        break;
                    default:
                        MenuManager.getInstance().processAction(item);
                        return super.onOptionsItemSelected(item);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onTakeTurnClicked() {
        this.mCurModule.takeTurn();
    }

    private void onInvitePlayerClicked() {
        MenuManager.getInstance().showPlayWithFriend();
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Request codes are RequestCodes ordinals, as used by startActivityForResult in
        // showMyLeaderboard. A cancelled player selection does nothing. On RESULT_OK, the Google
        // module replaces the current one first, so the new module receives the result.
        if (request == RequestCodes.REQUEST_CODE_SELECT_PLAYERS.ordinal()) {
            if (response != Activity.RESULT_OK) {
                // user canceled
                return;
            }
            this.showGooglePhom();
            this.mCurModule.onActivityResult(request, response, data);
            this.loadBestPlayer();
        } else if (request == RequestCodes.REQUEST_CODE_SHOW_INVITATIONS.ordinal()) {
            // Invitations are reloaded whether the screen was cancelled or not. Only an accepted
            // result switches to the Google module and forwards the result to it.
            if (response != Activity.RESULT_OK) {
                // user canceled
                this.loadInvitations();
                return;
            }
            this.loadInvitations();
            this.showGooglePhom();
            this.mCurModule.onActivityResult(request, response, data);
        } else {
            // Any other request, including REQUEST_CODE_LEADERBOARD, goes to the current module
            // unchanged.
            this.mCurModule.onActivityResult(request, response, data);
        }
    }

    @Override
    protected String getFacebookDescriptionToShare() {
        if (this.mCurModule != null) {
            return this.mCurModule.getFacebookDescriptionToShare();
        }
        return super.getFacebookDescriptionToShare();
    }

    /**
     * Rebuilds the drawer menu from scratch each time it opens. The order is Google entries, then
     * MenuManager's entries, then the items from R.menu.menu_game, so the entries reflect the
     * current sign-in state and module.
     */
    private void loadMenus(android.view.Menu menu) {
        menu.clear();
        this.loadGoogleGameMenu(menu);
        MenuManager.getInstance().loadMenu(menu);
        // Inflate your menu.
        final MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_game, menu);
    }

    /**
     * Signed in adds sign-out and invitations; signed out adds only sign-in. Take-turn is added
     * whenever the current module allows it. Every entry uses order 0, so they keep the order in
     * which they were added.
     */
    private void loadGoogleGameMenu(android.view.Menu menu) {
        if (this.mIsSignedInViaGoogle) {
            MenuItem menuItem = menu.add(0, MenuManager.MENU_ID_TYPE.MID_SIGN_OUT_GOOGLE_ACCOUNT.ordinal(), 0, R.string.menu_item_sign_out_google_account);
            menuItem.setIcon(R.drawable.ic_exit_to_app_black_24dp);
            menuItem = menu.add(0, MenuManager.MENU_ID_TYPE.MID_INVITATIONS.ordinal(), 0, R.string.invitations);
            menuItem.setIcon(R.drawable.ic_mail_outline_black_24dp);
        } else {
            menu.add(0, MenuManager.MENU_ID_TYPE.MID_SIGN_IN_BY_GOOGLE_ACCOUNT.ordinal(), 0, R.string.menu_item_sign_in_by_google_account);
        }
        if (this.mCurModule.canTakeTurn()) {
            menu.add(0, MenuManager.MENU_ID_TYPE.MID_TAKE_TURN.ordinal(), 0, R.string.menu_item_take_turn);
        }
    }

    @Override
    protected void onStop() {
        // The module stays in mCurModule after its resources are released here, so the next
        // showModule calls releaseResource on it again before replacing it.
        if (this.mCurModule != null) {
            this.mCurModule.releaseResource();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the host is stopped, so listener callbacks and pending tasks that
        // arrive during teardown see isClosing() or mIsDestroying and skip their work.
        this.mIsDestroying = true;
        mUIHandler = null;
        TCPIPPhomServerController.getInstance().unregisterListener(mMyGameClientListener);
        TCPIPPhomServerController.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles are intentionally not shown
    }

    /**
     * isFinishing() covers the time between finish() and onDestroy; mIsDestroying covers onDestroy
     * and later.
     */
    private boolean isClosing() {
        return this.isFinishing() || mIsDestroying;
    }

    /**
     * No items are added here; the app's menu lives in the right drawer and is filled by loadMenus
     * when the drawer opens.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return true;
    }

    /**
     * Clears the signed-in state so the toolbar shows only the login button, then tells the
     * module.
     */
    @Override
    public void onSignInFailed() {
        this.mIsSignedInViaGoogle = false;
        this.refreshActionBar();
        this.mCurModule.onSignInFailed();
    }

    @Override
    public void onDisconnected() {
        // Handled the same way as a failed sign-in: the flag is cleared, the toolbar is refreshed
        // and the module is told.
        this.mIsSignedInViaGoogle = false;
        this.refreshActionBar();
        this.mCurModule.onDisconnected();
    }

    @Override
    public void onSignInSucceeded() {
        // The player id is fetched asynchronously and stored; loadBestPlayer compares it with the
        // top scorer. Until the fetch completes, that comparison uses the id stored by an earlier
        // sign-in.
        Games.getPlayersClient(this, this.getApiClient())
                .getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        if (!task.isSuccessful()) return;
                        Player player = task.getResult();
                        PrefHelper.saveString(CardGameActivity.this, PrefHelper.KEYS.current_google_player_id, player.getPlayerId());
                    }
                });
        // The flag is set without waiting for the player fetch, and the login is saved so the next
        // launch connects on start.
        this.mIsSignedInViaGoogle = true;
        PreferenceHelper.setLoggedInByGooglePlus(this, true);
        this.refreshActionBar();

        // Only one pending request is replayed. If both flags were set, the leaderboard opens and
        // the invitations flag stays set until a later sign-in.
        if (this.mShouldShowMyLeaderboardAfterSignedIn) {
            this.mShouldShowMyLeaderboardAfterSignedIn = false;
            this.showMyLeaderboard();
        } else if (this.mShouldShowInvitationsAfterSignedIn) {
            this.mShouldShowInvitationsAfterSignedIn = false;
            this.showInvitations();
        }

        this.loadInvitations();
        this.loadBestPlayer();
        this.mCurModule.onSignInSucceeded();

        // Starting the upload on every sign-in pushes matches that were saved while signed out.
        doLoopSubmitScoreInBackground();
    }

    /**
     * Any count above zero shows the invitations button with "+count" (3 gives "+3") and divider1;
     * zero or a negative count hides both and clears the text.
     */
    private void updateInvitationsTab(int currentInvitationCount) {
        if (currentInvitationCount > 0) {
            this.actionBarHolder.invitationsHintView.setText(String.format("+%d", currentInvitationCount));
            this.actionBarHolder.invitationsContainerView.setVisibility(View.VISIBLE);
            this.actionBarHolder.divider1.setVisibility(View.VISIBLE);
        } else {
            this.actionBarHolder.invitationsContainerView.setVisibility(View.GONE);
            this.actionBarHolder.divider1.setVisibility(View.GONE);
            this.actionBarHolder.invitationsHintView.setText(null);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonInvitations:
                this.showInvitations();
                break;
            case R.id.buttonLoginViaGoogle:
                this.beginUserInitiatedSignIn();
                break;
            case R.id.buttonPlayWithFriend:
                this.onInvitePlayerClicked();
                break;
            case R.id.buttonTopPlayersContainer:
                this.showMyLeaderboard();
                break;
            case R.id.buttonRightMenu:
                this.showRightMenu();
                break;
        }
    }


    /**
     * Toggles the drawer. The menu is rebuilt only when opening, so it matches the current sign-in
     * state and module. rootLayout is the same nav_view_right view as mNavigationView.
     */
    private void showRightMenu() {
        View rootLayout = this.findViewById(R.id.nav_view_right);
        if (mDrawer.isDrawerOpen(mNavigationView)){
            mDrawer.closeDrawer(rootLayout);
        }else {
            loadMenus(mNavigationView.getMenu());
            mDrawer.openDrawer(rootLayout);
        }
    }

    /**
     * When signed out, the request is remembered and sign-in starts; onSignInSucceeded opens the
     * invitations afterwards.
     */
    private void showInvitations() {
        if (!this.mIsSignedInViaGoogle) {
            this.mShouldShowInvitationsAfterSignedIn = true;
            this.beginUserInitiatedSignIn();
            return;
        }

        MenuManager.getInstance().showMyHost();
    }

    /**
     * Uses the same deferral as showInvitations. Only the success path is handled: the leaderboard
     * screen starts with REQUEST_CODE_LEADERBOARD, and its result is forwarded to the module.
     */
    private void showMyLeaderboard() {
        if (!this.mIsSignedInViaGoogle) {
            this.mShouldShowMyLeaderboardAfterSignedIn = true;
            this.beginUserInitiatedSignIn();
            return;
        }
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getLeaderboardIntent(this.getCurrentLeaderboard())
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        CardGameActivity.this.startActivityForResult(intent, RequestCodes.REQUEST_CODE_LEADERBOARD.ordinal());
                    }
                });
    }

    /**
     * The id depends on the current module's human player count, so it changes when modules are
     * switched. The same id also names the saved-game snapshot and tags locally stored matches.
     */
    private String getCurrentLeaderboard() {
        return PhomLeaderBoards.getInstance().getLeaderBoardId(this, this.mCurModule.getHumanPlayerCount());
    }

    private void showToast(int contentId) {
        Toast.makeText(this, contentId, Toast.LENGTH_LONG).show();
    }

    /**
     * Receives events from the local TCP host. Each callback first checks isClosing() so that
     * nothing is done for an activity that is going away.
     */
    public class MyGameClientListener implements GameServerListener {

        @Override
        public void onCreatedHostSuccess(TCPIPPhomServerController instance) {
            if (isClosing()) {
                return;
            }
            // Stores the port the host actually bound, so the next onCreate passes it to init
            // again. The application context is used because this may run outside the activity's
            // lifecycle calls.
            PrefHelper.saveInt(getApplicationContext(), PrefHelper.KEYS.SERVER_GAME_PORT, instance.getPort());
        }

        @Override
        public void onCreatedHostError(final String message) {
            if (isClosing()) {
                return;
            }
        }

        @Override
        public void onConnectedClient(ClientSession clientSession) {
            if (isClosing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onJoinedPlayer(OnlinePlayer snapShot) {
            if (isClosing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Routes module messages onto the main thread. Its Handler is created when this manager is
     * constructed in onCreate, so it uses the main looper.
     */
    class CardGameMessageManager implements MessageManager {
        Handler mMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CardGameActivity.this.processMessage(msg);
            }
        };

        @Override
        public void sendMessage(Message msg) {
            // Message.obtain(msg) queues a copy, so the caller's Message is not the one the
            // Handler delivers and later recycles.
            mMessageHandler.sendMessage(Message.obtain(msg));
        }
    }

    private static final long MIN_MONEY_TO_SUBMIT = 30L;
    /**
     * Scores are multiplied by this before submission, so 45 money is sent as 45,000,000, which
     * fits Play Games' micro-unit currency format. Money above about 9.2e12 would overflow a long
     * after this multiplication.
     */
    private static final long CURRENCY_MICRO_UNIT = 1000000;

    /**
     * With this limit, resolveConflict runs for retryCount 0 through 5, six calls. After the call
     * at 5, the chain ends with an exception instead of looking at that call's result.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 5;

    /**
     * Conflict resolution for when Snapshots are opened.
     *
     * @param result The DataOrConflict result from a {@link SnapshotsClient#open} call
     * @return The opened Snapshot
     */
    Task<Snapshot> processSnapshotOpenResult(SnapshotsClient.DataOrConflict<Snapshot> result, final int retryCount) {

        // Wrapping the data in an already completed task lets both paths return Task<Snapshot>.
        if (!result.isConflict()) {
            // There was no conflict, so return the result of the source.
            TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
            source.setResult(result.getData());
            return source.getTask();
        }

        // There was a conflict.  Try resolving it.
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();


        // Resolve between conflicts by selecting the newest of the conflicting snapshots.
        Snapshot resolvedSnapshot = snapshot;

        // The snapshot with the later last-modified time wins: with 1000 against 2000, the
        // conflicting one is kept. On a tie, conflict.getSnapshot() is kept.
        if (snapshot.getMetadata().getLastModifiedTimestamp() <
                conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
            resolvedSnapshot = conflictSnapshot;
        }

        return Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .resolveConflict(conflict.getConflictId(), resolvedSnapshot)
                .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                    @Override
                    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        // task.getResult() throws if resolveConflict failed, which fails the whole
                        // chain returned to getLatestSnapshot.
                        if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                            // Recursively attempt again
                            return processSnapshotOpenResult(task.getResult(), retryCount + 1);
                        } else {
                            // Too many retries, give up
                            throw new Exception("Could not resolve snapshot conflicts");
                        }
                    }
                });
    }

    /**
     * Adds the money of the given match to the saved game of its leaderboard and commits it.
     */
    private Task<SnapshotMetadata> saveOnlineForMatch(final HMatch match) {
        // The snapshot is opened by the match's own leaderboard string. The matches passed in were
        // queried by the current leaderboard, so that is the same snapshot the total is read from
        // later.
        Log.d("saveOnlineForMatch", "Begin");
        return getLatestSnapshot(match.getLeaderboardStringType()).continueWithTask(task -> {
            // getResult() throws if opening failed, so the returned task fails and the upload loop
            // only logs it, leaving the match pending.
            Snapshot snapshot = task.getResult();
            HSaveGame hSaveGame = new HSaveGame(snapshot.getSnapshotContents().readFully());
            if (TextUtils.isEmpty(hSaveGame.getLeaderboardStringType())) {
                // No saved data yet, fill it from the match
                hSaveGame.populateData(match);
            }
            // Each match must be added only once. That is guaranteed by the includeInTotal flag,
            // which is set only after a successful commit, and by one upload loop at a time.
            hSaveGame.totalMoney += match.getMoney();
            // The saved game is written as the bytes of HSaveGame.toString(); getLatestSavedScore
            // parses it back with the HSaveGame constructor. With a stored 120 and a match worth
            // 45, 165 is written.
            snapshot.getSnapshotContents().writeBytes(hSaveGame.toString().getBytes());
            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                    .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                    .build();
            return Games.getSnapshotsClient(CardGameActivity.this, GoogleSignIn.getLastSignedInAccount(this))
                    .commitAndClose(snapshot, metadataChange);
        });
    }

    /**
     * Open saved game data from the Snapshots API
     *
     * @param leaderboardId The id of the leaderboard, used as the snapshot name
     * @return Snapshot
     */
    private Task<Snapshot> getLatestSnapshot(String leaderboardId) {
        // createIfNotFound is true, so the first use creates an empty snapshot, which HSaveGame
        // reads as having no leaderboard type. Any conflict the open call still reports is
        // resolved by processSnapshotOpenResult.
        return Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .open(leaderboardId, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .continueWithTask(task -> processSnapshotOpenResult(task.getResult(), 0));
    }

    /**
     * Collects this leaderboard's matches that are not yet counted. The database query runs on the
     * calling thread before the Observable is built. No matches, or a query error, yields an empty
     * Observable that completes at once. Each match becomes an inner Observable that completes
     * when its save finishes, whether it succeeded or not; no items are ever emitted.
     */
    private Observable<HMatch> doLoopSaveScoreToGoogleDrive() {
        if (!this.mIsSignedInViaGoogle) {
            return Observable.empty();
        }
        try {
            TreeMap<String, Object> map = new TreeMap<>();
            map.put("includeInTotal", false);
            map.put("leaderboardStringType", getCurrentLeaderboard());
            // The map keys are column names, and queryForFieldValues matches rows on all of them
            // at once.
            List<HMatch> hMatches = DatabaseHelper.getGlobalInstance().getHMatchDao().queryForFieldValues(map);
            if (hMatches != null && hMatches.size() > 0) {
                // concatMap starts each save after the one before has finished. Each one reads, adds
                // to and writes the same snapshot, so saves that overlap would overwrite each other.
                return Observable.fromIterable(hMatches).concatMap(match -> {
                    return Observable.<HMatch>fromPublisher(subscriber -> {
                        // Sign-in is checked again for each match, because the user may sign out
                        // while the loop runs; a skipped match stays pending.
                        if (mIsSignedInViaGoogle) {
                            saveOnlineForMatch(match)
                                    .addOnFailureListener(e1 -> {
                                        Log.d(TAG, "error:" + e1.getLocalizedMessage());
                                    }).addOnSuccessListener(metadata -> {
                                // The match is marked as counted only after the commit succeeds,
                                // so a failed save leaves it pending for the next loop.
                                match.setIncludeInTotal(true);
                                try {
                                    DatabaseHelper.getGlobalInstance().getHMatchDao().update(match);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    //Can't save score to drive
                                    Log.d(TAG, "doLoopSubmitScore:can not save score to drive", e1);
                                }
                            }).addOnCompleteListener(task -> {
                                // Completion on every outcome lets concatMap move on to the next
                                // match, so one failed save does not stop the rest.
                                subscriber.onComplete();
                            });
                        } else {
                            subscriber.onComplete();
                        }
                    });
                }).subscribeOn(Schedulers.io());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.empty();
    }

    /**
     * The match is saved locally even while signed out, so it can be counted by a later loop, for
     * example the one started on sign-in.
     */
    private void submitScores() {
        this.saveScoreInLocal();

        if (!this.mIsSignedInViaGoogle) {
            return;
        }
        doLoopSubmitScoreInBackground();
    }

    /**
     * Callers reach this only while signed in. onComplete fires after every pending upload has
     * finished, so the total read afterwards includes them. One loop runs at a time, since a second
     * one would read the same pending matches and add them again; a loop asked for meanwhile runs
     * after it.
     */
    private void doLoopSubmitScoreInBackground() {
        // The check and the set happen under one lock, so two callers cannot both start a loop; a
        // caller who arrives during a loop only sets the rerun flag.
        synchronized (this) {
            if (this.mIsUploadingScores) {
                this.mShouldUploadScoresAgain = true;
                return;
            }
            this.mIsUploadingScores = true;
        }
        // subscribeOn moves subscription to the io scheduler. The callbacks then run on whatever
        // thread completes the last save: usually the Task listener thread, or an io thread when
        // nothing needed uploading.
        this.doLoopSaveScoreToGoogleDrive()
                .subscribe(new Observer<HMatch>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                    }

                    @Override
                    public void onNext(@NonNull HMatch match) {
                        Log.d(TAG, "match: " + match.getMoney());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // An error still ends the loop and starts any requested rerun, but the
                        // total is not shown or submitted.
                        e.printStackTrace();
                        CardGameActivity.this.uploadAgainIfAsked();
                    }

                    @Override
                    public void onComplete() {
                        // The total is shown and submitted only when no rerun started; otherwise
                        // the rerun does it when it finishes, with the newer matches included.
                        if (!CardGameActivity.this.uploadAgainIfAsked()) {
                            CardGameActivity.this.showLatestScore();
                        }
                    }
                });
    }

    /**
     * Ends the running upload loop and starts the one asked for while it ran, if any. Returns true
     * when it started one.
     */
    private boolean uploadAgainIfAsked() {
        // Clearing the running flag and taking the rerun request happen under the lock; the new
        // loop is started after the lock is released and sets the running flag again itself.
        synchronized (this) {
            this.mIsUploadingScores = false;
            if (!this.mShouldUploadScoresAgain) {
                return false;
            }
            this.mShouldUploadScoresAgain = false;
        }
        this.doLoopSubmitScoreInBackground();
        return true;
    }

    private void showLatestScore() {
        // Reads the snapshot total, then on the main thread hands it to the module and submits it
        // to the leaderboard.
        this.getLatestSavedScore()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) return;
                    long money = task.getResult();
                    if (this.mUIHandler != null) {
                        this.mUIHandler.post(() -> {
                            // The leaderboard id is read when the post runs, so if the module
                            // changed in the meantime, the total goes to the new module's
                            // leaderboard.
                            String leaderboardId = getCurrentLeaderboard();
                            if (!mIsDestroying){
                                // The module gets the total even if the leaderboard submission
                                // below fails.
                                this.mCurModule.setTotalMoney(money, leaderboardId);
                                try{
                                    this.submitScore(money, leaderboardId);
                                }catch (Exception e){
                                    //can not submit score
                                    Log.d(TAG, "submitScore: can not submit score", e);

                                }
                            }
                        });
                    }
                });
    }

    private Task<Long> getLatestSavedScore(){
        return this.getLatestSnapshot(this.getCurrentLeaderboard())
                .continueWith(task -> {
                    Snapshot snapshot = task.getResult();
                    // Only totalMoney from the saved game is used as the score. The snapshot is
                    // only read, so it is closed without a commit.
                    byte[] data = snapshot.getSnapshotContents().readFully();
                    // The snapshot was only read, so it is closed without a commit.
                    Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this)).discardAndClose(snapshot);
                    return new HSaveGame(data).totalMoney;
                });
    }

    private void submitScore(long score, final String leaderboardId) {
        if (mIsDestroying){
            return;
        }
        // The submission is skipped when getApiClient() returns null or reports isExpired().
        if (this.getApiClient() == null || this.getApiClient().isExpired()) {
            return;
        }
        // The money is converted to micro units here. A new all-time best only logs a message; in
        // both cases the best player is reloaded afterwards.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .submitScoreImmediate(leaderboardId, score * CURRENCY_MICRO_UNIT)
                .addOnSuccessListener(scoreSubmissionData -> {
                    if (mIsDestroying) return;
                    ScoreSubmissionData.Result scoreResult = scoreSubmissionData.getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME);
                    if (scoreResult.newBest) {
                        Log.d(TAG, CardGameActivity.this.getString(R.string.congratulation_you_are_best_player));
                    } else {
                        Log.d(TAG, "Come one. You are not best one!");
                    }
                    this.loadBestPlayer();
                }).addOnFailureListener(e -> {
                    Log.d("submitScores", "failt:" + e.getLocalizedMessage());
                    // A failed submission is shown to the user; the total stays in the snapshot
                    // and is submitted again after the next loop.
                    this.showToast(R.string.can_not_submit_your_scores);
                });
    }

    /**
     * Stores the current module's match as a row not yet counted, tagged with the current
     * leaderboard so that a loop for that leaderboard picks it up. If create throws SQLException,
     * the match is only logged and is not uploaded.
     */
    private void saveScoreInLocal() {
        HMatch match = new HMatch();
        match.setMatchInfo(this.mCurModule.getCardInfos());
        match.setMoney(this.mCurModule.getMatchScore());
        match.setIncludeInTotal(false);
        match.setMyPosition(this.mCurModule.getMyPosition());
        match.setLeaderboardType(this.mCurModule.getHumanPlayerCount());
        match.setLeaderboardStringType(this.getCurrentLeaderboard());
        match.setGameType(this.mCurModule.getGameType());
        try {
            DatabaseHelper.getGlobalInstance().getHMatchDao().create(match);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadBestPlayer() {
        // Does nothing while signed out, during destruction, or when GoogleSignIn has no last
        // account.
        if (!this.mIsSignedInViaGoogle || this.mIsDestroying) return;
        if (GoogleSignIn.getLastSignedInAccount(this) == null) return;
        // Requests only the top public all-time score, with forceReload true, so the toolbar shows
        // the current leader rather than a cached one.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadTopScores(this.getCurrentLeaderboard(), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 1, true)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                        if (mIsDestroying || !task.isSuccessful()) return;
                        // get() may return null; that case and an empty page both clear the name
                        // and show the default icon.
                        LeaderboardsClient.LeaderboardScores scores = task.getResult().get();
                        if (scores != null && scores.getScores() != null && scores.getScores().getCount() > 0) {
                            int count = scores.getScores().getCount();
                            if (count > 0) {
                                LeaderboardScore scoreInfo = scores.getScores().get(0);
                                Log.d("loadTopScores", "score:" + scoreInfo.getRawScore() + ", rank:" + scoreInfo.getRank());
                                String displayname = scoreInfo.getScoreHolderDisplayName();
                                Uri imageUri = scoreInfo.getScoreHolderHiResImageUri();
                                String imageUrl = imageUri != null ? imageUri.toString() : null;
                                actionBarHolder.topPlayersHintView.setText(displayname);
                                GalrolixImageManager.getInstance().loadImage(imageUrl, actionBarHolder.topPlayersImageView);
                                // The id stored by onSignInSucceeded is compared with the top
                                // score holder's; a match shows the congratulation toast.
                                String playerId = PrefHelper.getStringPrefKey(CardGameActivity.this, PrefHelper.KEYS.current_google_player_id);
                                if (playerId != null && playerId.equals(scoreInfo.getScoreHolder().getPlayerId())) {
                                    showToast(R.string.congratulation_you_are_best_player);
                                }
                            }
                        } else {
                            actionBarHolder.topPlayersHintView.setText(null);
                            actionBarHolder.topPlayersImageView.setImageResource(R.drawable.icon_profile_default);
                        }
                    }
                });
    }


    private void loadInvitations() {
    }

}
