/*
 * Robolectric tests of the dialogs that MenuManager.processAction opens: change user name, game
 * options, exit and save, and new game. A fresh CardGameActivity is set up before each test and
 * torn down after it. open fires a menu item whose id is the MENU_ID_TYPE ordinal, idles the
 * looper and returns the latest dialog shown. type and click act on dialog views by id, and click
 * idles the looper so that work posted by the button has run before the asserts.
 */
package com.galrolix.cardgame.app;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.db.GameAdapter;
import com.galrolix.cardgame.ui.phom.GameOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The dialogs that MenuManager.processAction opens on the offline table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuDialogsTest {
    private ActivityController<CardGameActivity> controller;
    private CardGameActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(CardGameActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void closeApp() {
        controller.pause().stop().destroy();
    }

    @Test
    public void changeUserNameRenamesSeatTwo() {
        Dialog dialog = open(MenuManager.MENU_ID_TYPE.MID_CHANGE_USER);
        // The padded input is trimmed before use, and seat two's label then reads "3. Lan", its
        // number one above the seat index.
        type(dialog, R.id.txtUserName, "  Lan ");
        click(dialog, R.id.btnOk);
        assertFalse(dialog.isShowing());
        assertNotNull(findText(activity.findViewById(R.id.ModuleContainer), "3. Lan"));
        assertTrue(activity.getFacebookDescriptionToShare().startsWith(activity.getString(R.string.i_am_ask, "Lan")));

        dialog = open(MenuManager.MENU_ID_TYPE.MID_CHANGE_USER);
        // Input of spaces only falls back to the user_name_default string instead of giving an
        // empty name.
        type(dialog, R.id.txtUserName, "   ");
        click(dialog, R.id.btnOk);
        String blank = activity.getString(R.string.user_name_default);
        assertNotNull(findText(activity.findViewById(R.id.ModuleContainer), "3. " + blank));
    }

    @Test
    public void optionsApplyValidNumbersAndToastOnAnInvalidOne() {
        Dialog dialog = open(MenuManager.MENU_ID_TYPE.MID_OPTION);
        ((TabHost) dialog.findViewById(R.id.th_set_menu_tabhost)).setCurrentTab(1);
        type(dialog, R.id.pending, "40");
        type(dialog, R.id.second, "6");
        type(dialog, R.id.third, "11");
        type(dialog, R.id.fourth, "16");
        type(dialog, R.id.empty, "21");
        type(dialog, R.id.win, "26");
        // The toast count is taken before OK, so toasts from earlier steps are not counted; valid
        // input must add none.
        int toasts = ShadowToast.shownToastCount();
        click(dialog, R.id.btnOk2);
        assertFalse(dialog.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(40, GameOption.PENDING);
        assertEquals(6, GameOption.SECOND);
        assertEquals(11, GameOption.THIRD);
        assertEquals(16, GameOption.FOURTH);
        assertEquals(21, GameOption.EMPTY);
        assertEquals(26, GameOption.WIN);

        // Fields before the bad one are applied, the ones after it keep their values.
        dialog = open(MenuManager.MENU_ID_TYPE.MID_OPTION);
        ((TabHost) dialog.findViewById(R.id.th_set_menu_tabhost)).setCurrentTab(1);
        type(dialog, R.id.second, "7");
        type(dialog, R.id.third, "ten");
        type(dialog, R.id.fourth, "17");
        click(dialog, R.id.btnOk2);
        // Worked through: SECOND takes 7, "ten" is rejected for THIRD so it stays 11, and FOURTH
        // is never read so it keeps 16 instead of 17.
        assertEquals(activity.getString(R.string.please_check_your_text), ShadowToast.getTextOfLatestToast());
        assertEquals(7, GameOption.SECOND);
        assertEquals(11, GameOption.THIRD);
        assertEquals(16, GameOption.FOURTH);
    }

    @Test
    public void exitNoClosesTheApp() {
        Dialog dialog = open(MenuManager.MENU_ID_TYPE.MID_EXIT);
        // The No button still finishes the activity, so the app closes without the save step.
        click(dialog, R.id.btnNo);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitYesSavesTheGameThenClosesTheApp() {
        Dialog exit = open(MenuManager.MENU_ID_TYPE.MID_EXIT);
        click(exit, R.id.btnYes);
        // Yes does not close at once; it opens DialogSaveGame, and the activity keeps running
        // until that dialog is confirmed.
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save instanceof DialogSaveGame);
        assertTrue(save.isShowing());
        assertFalse(activity.isFinishing());

        type(save, R.id.gameName, "Sunday game ");
        click(save, R.id.btnYes);
        assertTrue(activity.isFinishing());
        // The name is read back from GameAdapter's table with its trailing space trimmed, and
        // exactly one row must exist.
        GameAdapter games = new GameAdapter(activity);
        games.open();
        Cursor rows = games.fetchAll();
        assertEquals(1, rows.getCount());
        assertEquals("Sunday game", rows.getString(rows.getColumnIndexOrThrow(GameAdapter.KEY_NAME)));
        rows.close();
    }

    @Test
    public void newGameLoadSavedGameKeepsTheCurrentGame() {
        ViewGroup container = activity.findViewById(R.id.ModuleContainer);
        View module = container.getChildAt(0);
        activity.findViewById(R.id.buttonRightMenu).performClick();
        findText(activity.findViewById(R.id.nav_view_right), activity.getString(R.string.menu_item_new_game)).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogNewGame);

        // Load saved game with OK closes the dialog but leaves the same module instance in place,
        // which assertSame checks.
        dialog.findViewById(R.id.rdoLoadSavedGame).performClick();
        click(dialog, R.id.btnOk);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertSame(module, container.getChildAt(0));
    }

    private Dialog open(MenuManager.MENU_ID_TYPE id) {
        // RoboMenuItem carries only the item id, so processAction is reached without inflating a
        // menu.
        MenuManager.getInstance().processAction(new RoboMenuItem(id.ordinal()));
        ShadowLooper.idleMainLooper();
        // The dialog is taken as ShadowDialog's latest, so the action must show a new one;
        // otherwise an older dialog is the one asserted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; the first match in
     * child order is returned, and null means none.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
