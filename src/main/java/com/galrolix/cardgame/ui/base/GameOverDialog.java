/*
 * Game-over dialog that shows a message; choosing Yes closes it and asks the current module to
 * play back.
 */
package com.galrolix.cardgame.ui.base;

import android.content.Context;
import android.widget.TextView;

import com.galrolix.cardgame.R;

public class GameOverDialog extends BaseDialog {
    private TextView mMessage;

    public GameOverDialog(Context context, String pMessage) {
        super(context, R.string.form_overgame_title);
        setContentView(R.layout.form_over_game);
        mMessage = findViewById(R.id.txtMessage);
        if(mMessage !=null){
            mMessage.setText(pMessage);
        }
    }

    /**
     * Dismisses first, then sends MSG_PLAY_BACK, which reaches the current module's playBack.
     */
    @Override
    public void OnYes() {
        super.OnYes();
        sendMessage(new BaseMessage(MessageManager.MessageType.MSG_PLAY_BACK.ordinal()).buildMessage());
    }
}
