/*
 * Plain holder of action-bar view references: login, right menu button, play-with-friend,
 * top-players and invitations widgets, and three dividers.
 */
package com.galrolix.cardgame.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ActionBarHolder {
	View loginView;
    View rightMenuButton;
    
    View playWithFriendView;
    View topPlayersContainerView;
	View invitationsContainerView;
	TextView invitationsHintView;
	ImageView topPlayersImageView;
    TextView topPlayersHintView;
    View divider0, divider1, divider2;
    View invitationsTextView;
}
