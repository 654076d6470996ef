/*
 * Dialog that asks for a new user name and, on OK, sends a change-user message that carries the
 * chosen name.
 */
package com.galrolix.cardgame.app;

import android.content.Context;
import android.widget.EditText;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.ui.base.BaseDialog;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.base.MessageManager;

public class DialogChangeUser extends BaseDialog {
	private EditText mUserName;
	public DialogChangeUser(Context context) {
		super(context, R.string.form_change_user_name_title);
		setContentView(R.layout.form_change_user_name);
		bindControls();
	}
	
	public void OnOk(){
		super.OnOk();
		OnApply();
	}
	private void bindControls(){
		mUserName = findViewById(R.id.txtUserName);
	}
	public void OnApply() {
		String userName = mUserName.getText().toString().trim();
		// A name that is empty or made only of spaces trims to length zero, so the default user
		// name string replaces it.
		if(userName.length() < 1) userName = getContext().getResources().getString(R.string.user_name_default);
		BaseMessage msg = new BaseMessage(MessageManager.MessageType.MSG_CHANGE_USER.ordinal());
		msg.getData().putString(MessageManager.Data.KEY_NAME_USER.name(), userName);
		sendMessage(msg.buildMessage());
	}
}
