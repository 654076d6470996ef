/*
 * Holds the views of one player's info panel — avatar, name, rank and money texts — inside an
 * animated border layout.
 */
package com.galrolix.cardgame.ui.phom;

import android.widget.ImageView;
import android.widget.TextView;

class PlayerInfoViewHolder {
        AnimationBorderLayout rootAnimationView;
        ImageView avatarView;
        TextView nameView;
        TextView rankView;
        TextView moneyView;
        TextView totalMoneyView;
}
