/*
 * New-game dialog with two radio buttons, load saved game or start new. OK sends a turn-on-module
 * message and adds the game type's name only when the load option is not checked.
 */
package com.galrolix.cardgame.app;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.ui.base.BaseDialog;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.base.MessageManager;
import com.galrolix.cardgame.ui.factory.GameFactory;

public class DialogNewGame extends BaseDialog {
	private RadioButton mrdoLoadSavedGame;
	private RadioButton mrdoNewGame;
	private GameFactory.ModuleType mGameType;
	public DialogNewGame(Context context, GameFactory.ModuleType GameType) {
		super(context, R.string.form_new_game_title);
		setContentView(R.layout.form_new_game);
		mGameType = GameType;
		bindControls();
	}
	// Keeps the two radio buttons mutually exclusive
	class OnRadioClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == mrdoLoadSavedGame.getId()){
				mrdoNewGame.setChecked(false);
			}
			else if(id == mrdoNewGame.getId())
			{
				mrdoLoadSavedGame.setChecked(false);
			}
		}
	}
	public void OnOk(){
		super.OnOk();
		BaseMessage message = new BaseMessage(MessageManager.MessageType.MSG_TURN_ON_MODULE.ordinal());
		// The module key is left out only when the load button is checked, so a dialog with
		// neither button checked still sends the game type name.
		if(mrdoLoadSavedGame.isChecked() == false){
			message.getData().putString(MessageManager.Data.KEY_MODULE.name(), mGameType.name());
		}
		sendMessage(message.buildMessage());
	}
	private void bindControls(){
		mrdoLoadSavedGame = findViewById(R.id.rdoLoadSavedGame);
		mrdoNewGame = findViewById(R.id.rdoNewGame);
		// One listener instance serves both buttons and tells them apart by view id.
		OnRadioClickListener listener = new OnRadioClickListener();
		mrdoLoadSavedGame.setOnClickListener(listener);
		mrdoNewGame.setOnClickListener(listener);
	}
}
