/*
 * A game-over dialog that lists four player names. The name-based constructor passes a null title
 * and swaps in the four-player layout, filling the four name fields in the order given.
 */
package com.galrolix.cardgame.ui.phom;

import android.content.Context;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.ui.base.GameOverDialog;

public class GameOverFor4PlayersDialog extends GameOverDialog {
    public GameOverFor4PlayersDialog(Context context, String title) {
        super(context, title);
    }

    public GameOverFor4PlayersDialog(Context context, String player1Name, String player2Name, String player3Name, String player4Name) {
        super(context, null);
        // The content view must be set before `findViewById`, so the name fields exist when they
        // are looked up.
        this.setContentView(R.layout.form_over_game_for_4_players);
        ((TextView)this.findViewById(R.id.textViewPlayer1)).setText(player1Name);
        ((TextView)this.findViewById(R.id.textViewPlayer2)).setText(player2Name);
        ((TextView)this.findViewById(R.id.textViewPlayer3)).setText(player3Name);
        ((TextView)this.findViewById(R.id.textViewPlayer4)).setText(player4Name);
    }
}
