/*
 * Builds the main activity, has ErrorMsgDialog.showError display an exception, and checks that the
 * message appears in the dialog's content field and that the close button dismisses it.
 */
package com.galrolix.cardgame.ui.base;

import android.app.Dialog;
import android.widget.EditText;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.CardGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The error dialog shows the exception's message and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ErrorMsgDialogTest {
    @Test
    public void showErrorShowsTheExceptionMessage() {
        ActivityController<CardGameActivity> controller = Robolectric.buildActivity(CardGameActivity.class).setup();
        try {
            ErrorMsgDialog.showError(new IllegalStateException("Deck is empty"), controller.get());
            // Runs whatever showError posted to the paused main looper before the latest dialog is
            // fetched.
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The content view is read as an EditText, and its text must equal the exception's
            // message exactly.
            assertEquals("Deck is empty", ((EditText) dialog.findViewById(R.id.error_msg_dialog_content)).getText().toString());

            dialog.findViewById(R.id.error_msg_dialog_close).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        } finally {
            // The activity is torn down in finally, so a failed assertion still leaves no live
            // activity behind.
            controller.pause().stop().destroy();
        }
    }
}
