/*
 * Save dialog that reads its fields from a Bundle, shows the incoming game name for editing and,
 * on Yes, writes one record through a GameAdapter. If the Bundle has an After key, it then sends a
 * message of that type with the whole Bundle minus After, so callers can chain an action such as
 * exit after the save.
 */
package com.galrolix.cardgame.app;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.db.GameAdapter;
import com.galrolix.cardgame.ui.base.BaseDialog;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.base.MessageManager;
import com.galrolix.cardgame.ui.factory.AdapterFactory;

public class DialogSaveGame extends BaseDialog {
	private EditText mGameNameEditText;
	private GameAdapter mDbHelper;
    private Bundle mData;

     String mGameName;
     String date;
    /**
     * Hours and minutes are always stored as 0; only the seconds come from the Bundle.
     */
    int mHH = 0;
    int mMM = 0;
     int mSS;
     String mPlayer1;
     String mPlayer2;
     int mGameMode;
     int mGameType;
     int mColNum;
     int mRowNum;
     int mLevel;
     String mFilledBox ;
	public DialogSaveGame(Context context, Bundle data) {
		super(context, R.string.form_save_game_title);
		setContentView(R.layout.form_save_game);
		mData = data;
		bindControls();
		getDataFromInput();
		showDataFromInput();
	}
	private void bindControls(){
		mGameNameEditText = findViewById(R.id.gameName);
	}
	public void OnYes(){
		super.OnYes();
		mGameName = mGameNameEditText.getText().toString().trim();
		saveGame();
		// The follow-up message gets every input entry except After, so the forwarded data carries
		// no follow-up instruction of its own.
		if(mData.containsKey(MessageManager.Data.After.name())){
			BaseMessage msg = new BaseMessage(mData.getInt(MessageManager.Data.After.name()));
			msg.getData().putAll(mData);
			msg.getData().remove(MessageManager.Data.After.name());
			sendMessage(msg.buildMessage());
		}
	}
	private void saveGame(){
     	// DEFAULT_LAYOUT yields a GameAdapter, and the cast relies on that.
     	mDbHelper = (GameAdapter) AdapterFactory.create(AdapterFactory.DEFAULT_LAYOUT, this.getContext());
     	// Writes every value read by getDataFromInput, with the name taken from the edit box at
     	// the moment Yes is pressed.
     	mDbHelper.create(mGameName, date, mHH, mMM, mSS, mPlayer1, mPlayer2, mGameMode, mGameType,mColNum, mRowNum, mLevel,mFilledBox);
    }
	void showDataFromInput(){
		mGameNameEditText.setText(mGameName);
	}
	private void getDataFromInput(){
		 date = mData.getString(MessageManager.Data.Date.name());
		
		
		 mHH = 0;
		 mMM = 0;
		
			 mSS =  mData.getInt(MessageManager.Data.ss.name(), 0);
		
		
		
		 mPlayer1 = mData.getString(MessageManager.Data.Player1.name());
		 mPlayer2 = mData.getString(MessageManager.Data.Player2.name());
		 mGameMode = mData.getInt(MessageManager.Data.GameMode.name(), 0);
		 mGameType = mData.getInt(MessageManager.Data.GameType.name(), 0);
		 // When a key is missing, the defaults are 25 columns, 18 rows, level 1, and 0 for
		 // seconds, mode and type; string entries stay null.
		 mColNum = mData.getInt(MessageManager.Data.ColNum.name(), 25);
		 mRowNum = mData.getInt(MessageManager.Data.RowNum.name(), 18);
		 mLevel = mData.getInt(MessageManager.Data.Level.name(), 1);
		 mFilledBox = mData.getString(MessageManager.Data.FilledBox.name());
		 mGameName = mData.getString(MessageManager.Data.GameName.name());
	}
}
