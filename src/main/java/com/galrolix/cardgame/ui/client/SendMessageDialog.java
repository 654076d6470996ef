/*
 * Dialog with one text field whose content is sent to the given GameClient as a raw message when
 * OK is pressed.
 */
package com.galrolix.cardgame.ui.client;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.GameClient;
import com.galrolix.cardgame.ui.base.BaseDialog;

public class SendMessageDialog extends BaseDialog {

    GameClient mGameClient;
    EditText mEditTextMessage;

    public SendMessageDialog(Context context, GameClient gameClient) {
        super(context, R.string.send_message);
        setContentView(R.layout.dialog_send_message);
        mGameClient = gameClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditTextMessage = findViewById(R.id.editTextMessage);
    }

    @Override
    public void OnOk() {
        // The text is not trimmed or checked, so an empty field sends an empty string.
        String msg = mEditTextMessage.getText().toString();
        mGameClient.sendMessage(msg);
    }
}
