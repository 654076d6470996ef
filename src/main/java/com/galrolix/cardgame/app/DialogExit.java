/*
 * Exit confirmation dialog: Yes sends a save request that carries a follow-up exit instruction,
 * and No sends the exit message at once.
 */
package com.galrolix.cardgame.app;

import android.content.Context;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.ui.base.BaseDialog;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.base.MessageManager;

public class DialogExit extends BaseDialog {
	public DialogExit(Context context) {
		super(context, R.string.form_exit_title);
		setContentView(R.layout.form_exit_game);
	}
	@Override
	public void OnYes() {
		super.OnYes();
		BaseMessage message = new BaseMessage(MessageManager.MessageType.MSG_SAVE.ordinal());
		// The follow-up is stored as the exit type's ordinal; DialogSaveGame reads an After key
		// like this and sends that message type after it saves.
		message.getData().putInt(MessageManager.Data.After.name(), MessageManager.MessageType.MSG_EXIT_APPLICATON.ordinal());
		sendMessage(message.buildMessage());
	}
	@Override
	public void OnNo() {
		super.OnNo();
		BaseMessage message = new BaseMessage(MessageManager.MessageType.MSG_EXIT_APPLICATON.ordinal());
		sendMessage(message.buildMessage());
	}

}
