/*
 * Keeps one shared instance that builds the options menu and turns menu selections into dialogs or
 * launches of other apps. Menu group and item ids are MENU_ID_TYPE ordinals: loadMenu registers
 * them, and processAction maps them back through fromInteger. setup must run first, because every
 * method that opens something reads the activity from activityRef. At most one dialog opened from
 * the menu is tracked in mDialog, and each new selection cancels it. The Battle submenu offers
 * either joining a host or showing the connected one, chosen from GameClient's connection state.
 */
package com.galrolix.cardgame.app;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.GameClient;
import com.galrolix.cardgame.ui.base.BaseDialog;
import com.galrolix.cardgame.ui.client.ConnectHostDialog;
import com.galrolix.cardgame.ui.client.HostInfoDialog;
import com.galrolix.cardgame.ui.factory.GameFactory;
import com.galrolix.cardgame.ui.host.CreateHostDialog;
import com.galrolix.cardgame.util.AppUtil;

import java.lang.ref.WeakReference;

public class MenuManager {

    private Menu mMenu;
    /**
     * Weak, so the singleton does not keep the activity alive; get() returns null once the
     * activity is gone, and dialogs are then built with null.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Dialog opened by the last processAction call; it is cancelled before the next selection is
     * handled.
     */
    private BaseDialog mDialog = null;

    private MenuManager() {
    }

    /**
     * Must be called before processAction, showPlayWithFriend, showMyHost or openNewApp, which
     * otherwise dereference a null activityRef; a later call replaces the earlier activity.
     */
    public void setup(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static MenuManager getInstance() {
        return MenuManagerHolder.INSTANCE;
    }

    public void processAction(MenuItem item) {
        // The item id is taken as an ordinal: an id of 10 gives MID_NEW_GAME and 13 gives
        // MID_MY_HOST.
        MENU_ID_TYPE id = MENU_ID_TYPE.fromInteger(item.getItemId());

        // The old dialog is cancelled even when the new id opens nothing; for example,
        // MID_PLAY_AGAIN falls to default and leaves mDialog null.
        if (mDialog != null) {
            mDialog.onCancel();
            mDialog = null;
        }
        Activity activity = activityRef.get();
        switch (id) {
            case MID_NEW_GAME:
                // A new game here always uses the offline phom module.
                mDialog = new DialogNewGame(activity, GameFactory.ModuleType.MODULE_OFFLINE_PHOM);
                break;
            case MID_CHANGE_USER:
                mDialog = new DialogChangeUser(activity);
                break;
            case MID_OPTION:
                mDialog = new DialogOption(activity);
                break;
            case MID_HELP:
                mDialog = new DialogHelp(activity);
                break;
            case MID_EXIT:
                mDialog = new DialogExit(activity);
                break;
            case MID_MY_HOST:
                mDialog = new CreateHostDialog(activity);
                break;
            case MID_JOIN_HOST:
                mDialog = new ConnectHostDialog(activity);
                break;
            case MID_SHOW_CONNECTED_HOST:
                mDialog = new HostInfoDialog(activity, GameClient.getInstance());
                break;
            default:
                break;
        }
        // Stays null for ids without a case, so nothing is shown.
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Chooses by the connection state at call time; dialogs opened here are not stored in mDialog,
     * so processAction does not cancel them.
     */
    public void showPlayWithFriend() {
        if (GameClient.getInstance().wasConnected()) {
            new HostInfoDialog(activityRef.get(), GameClient.getInstance()).show();
        } else {
            new ConnectHostDialog(activityRef.get()).show();
        }
    }

    public void showMyHost() {
        new CreateHostDialog(activityRef.get()).show();
    }

    /**
     * Ordinals serve as menu ids, so inserting or reordering constants changes every later id;
     * MID_END doubles as the fallback for unknown ids.
     */
    public enum MENU_ID_TYPE {
        MGD_BEGIN,
        MGID_ACTIONS, MID_NEW, MID_CHANGE_USER, MID_SAVE_GAME, MID_PLAY_AGAIN, MID_OPTION, MID_HELP, MID_EXIT, MID_UNDO, MID_NEW_GAME,
        MGID_BATTLE, MID_JOIN_HOST, MID_MY_HOST, MID_SHOW_CONNECTED_HOST, MID_SIGN_IN_BY_GOOGLE_ACCOUNT, MID_SIGN_OUT_GOOGLE_ACCOUNT,
        MID_INVITE_PLAYER, MID_ACCEPT_INVITATION, MID_TAKE_TURN, MID_INVITATIONS,

        MID_END;

        public static MENU_ID_TYPE fromInteger(int x) {
            // Ids outside 0..21 map to MID_END, which processAction ignores. For example, -1 and
            // 22 both give MID_END.
            return (x >= 0 && x < MENU_ID_TYPE.values().length) ? MENU_ID_TYPE.values()[x] : MID_END;
        }
    }

    /**
     * Connection state is read only here, so the Battle entry reflects it as of this call.
     */
    public void loadMenu(Menu menu) {
        mMenu = menu;
        mMenu.add(MENU_ID_TYPE.MID_NEW.ordinal(), MENU_ID_TYPE.MID_NEW_GAME.ordinal(), 0, R.string.menu_item_new_game).setIcon(R.drawable.ic_open_in_new_black_24dp);
        // Placed in group 0, unlike the other items, which use ordinals for groups.
        mMenu.add(0, MENU_ID_TYPE.MID_PLAY_AGAIN.ordinal(), 0, R.string.menu_item_play_again).setIcon(R.drawable.undo);
        // The submenu uses the MGID_BATTLE ordinal for both its group and its id.
        SubMenu battleMenu = mMenu.addSubMenu(MENU_ID_TYPE.MGID_BATTLE.ordinal(), MENU_ID_TYPE.MGID_BATTLE.ordinal(), 0, R.string.menu_item_battle).setIcon(R.drawable.group);
        if (GameClient.getInstance().wasConnected()) {
            battleMenu.add(MENU_ID_TYPE.MID_SHOW_CONNECTED_HOST.ordinal(), MENU_ID_TYPE.MID_SHOW_CONNECTED_HOST.ordinal(), 0, R.string.menu_item_connected_host);
        } else {
            battleMenu.add(MENU_ID_TYPE.MID_JOIN_HOST.ordinal(), MENU_ID_TYPE.MID_JOIN_HOST.ordinal(), 0, R.string.menu_item_join_host);
        }
        battleMenu.add(MENU_ID_TYPE.MID_MY_HOST.ordinal(), MENU_ID_TYPE.MID_MY_HOST.ordinal(), 0, R.string.menu_item_my_host);
    }

    /**
     * Maps resource ids from a separate menu to package names passed to AppUtil.openApplication;
     * any other id does nothing.
     */
    public void openNewApp(MenuItem menuItem) {
        Activity activity = activityRef.get();
        switch (menuItem.getItemId()) {
            case R.id.app_expense_manager:
                AppUtil.openApplication(activity, "com.galrolix.financemanager");
                break;
            case R.id.app_chinese_chess:
                AppUtil.openApplication(activity, "com.galrolix.chessboard");
                break;
            case R.id.app_abc_english:
                AppUtil.openApplication(activity,"com.galrolix.school");
                break;
            case R.id.app_whatsthis:
                AppUtil.openApplication(activity,"com.galrolix.whatsthis");
                break;
            case R.id.app_callyou:
                AppUtil.openApplication(activity,"com.galrolix.callyou");
                break;
            case R.id.app_teamwall:
                AppUtil.openApplication(activity,"com.galrolix.teamwall");
                break;
            case R.id.app_specialday:
                AppUtil.openApplication(activity,"com.galrolix.specialday");
                break;
        }
    }

    /**
     * The instance is created when getInstance first touches this holder class, and JVM class
     * initialisation makes that creation happen exactly once.
     */
    private static class MenuManagerHolder {
        private static final MenuManager INSTANCE = new MenuManager();
    }
}
