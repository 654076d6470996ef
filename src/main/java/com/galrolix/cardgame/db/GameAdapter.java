/*
 * Stores saved games in the GAME table and reads them back through the VIEW_GAME view. create and
 * update write all thirteen data columns, delete and fetch pick one row by _id, and the inherited
 * query methods read from the view. The database handle comes from HSBaseAdapter, so open() must
 * be called before any of these methods.
 */
package com.galrolix.cardgame.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.CursorAdapter;

public class GameAdapter extends HSBaseAdapter {
	
	private static final String DATABASE_TABLE = "GAME";
	private static final String DATABASE_VIEW_TABLE = "VIEW_GAME";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "GameName";	//Tên ván
	public static final String KEY_DATE = "Date";
	public static final String KEY_HH = "hh";		//Thời điểm choi
	public static final String KEY_MM = "mm";
	public static final String KEY_SS = "ss";
	public static final String KEY_PLAYERNAME1 = "playerName1";
	public static final String KEY_PLAYERNAME2 = "playerName2";
	public static final String KEY_GAMEMODE = "GameMode";
	public static final String KEY_GAMETYPE = "GameType";
	public static final String KEY_COLNUMBER = "ColNumber";
	public static final String KEY_ROWNUMBER = "RowNumber";
	public static final String KEY_LEVEL = "Level";
	public static final String KEY_FILLEDBOX = "FilledBox";
	
	/**
	 * Column list for queries; its order sets the cursor column indexes, and _id is included
	 * because CursorAdapter needs that column.
	 */
	private static final String[] FIELDS = new String[]{KEY_ID, KEY_NAME, 
		KEY_DATE, KEY_HH, KEY_MM, KEY_SS, KEY_PLAYERNAME1, KEY_PLAYERNAME2, KEY_GAMEMODE, KEY_GAMETYPE, 
		KEY_COLNUMBER, KEY_ROWNUMBER, KEY_LEVEL, KEY_FILLEDBOX};
	
	public GameAdapter(Context context)	{
		super(context, DATABASE_TABLE, FIELDS);
	}
	
	public long create(String gameName, String date, int hh, int mm, int ss, 
			String playerName1, String playerName2, int gameMode, int gameType, int colNumber, int rowNumber, int level, String filledBox) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, gameName);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_HH, hh);
		initialValues.put(KEY_MM, mm);
		initialValues.put(KEY_SS, ss);
		initialValues.put(KEY_PLAYERNAME1, playerName1);
		initialValues.put(KEY_PLAYERNAME2, playerName2);
		initialValues.put(KEY_GAMEMODE, gameMode);
		initialValues.put(KEY_GAMETYPE, gameType);
		initialValues.put(KEY_COLNUMBER, colNumber);
		initialValues.put(KEY_ROWNUMBER, rowNumber);
		initialValues.put(KEY_LEVEL, level);
		initialValues.put(KEY_FILLEDBOX, filledBox);
		// Returns the new row id, or -1 if the insert fails.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public boolean update(long id, String gameName, String date, int hh, int mm, int ss, 
			String playerName1, String playerName2, int gameMode, int gameType, int colNumber, int rowNumber, int level, String filledBox) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, gameName);
		args.put(KEY_DATE, date);
		args.put(KEY_HH, hh);
		args.put(KEY_MM, mm);
		args.put(KEY_SS, ss);
		args.put(KEY_PLAYERNAME1, playerName1);
		args.put(KEY_PLAYERNAME2, playerName2);
		args.put(KEY_GAMEMODE, gameMode);
		args.put(KEY_GAMETYPE, gameType);
		args.put(KEY_COLNUMBER, colNumber);
		args.put(KEY_ROWNUMBER, rowNumber);
		args.put(KEY_LEVEL, level);
		args.put(KEY_FILLEDBOX, filledBox);
		// The where clause is built by concatenating the numeric id, so id 7 gives "_id=7"; the
		// result is true only if at least one row changed.
		return mDb.update(DATABASE_TABLE, args, KEY_ID + "=" + id, null) > 0;
	}
	
	public boolean delete(long id) {
		return mDb.delete(DATABASE_TABLE, KEY_ID + "=" + id, null) > 0;
	}
	
	public Cursor fetch(long id) throws SQLException	{
		// Goes through the base fetch, so the row is read from the view and the cursor is already
		// on its first row.
		return fetch(KEY_ID + "=" + id);
	}
	
	/**
	 * Reads go to the view while create, update and delete still write to the table.
	 */
	protected String getViewTableName() {
		return DATABASE_VIEW_TABLE;
	}
	
	public CursorAdapter getGameNameCursorAdapter() {
		return new GameNameDataLookupListAdapter(getContext(), fetchAll());
	}
	
	/**
	 * Shows GameName in dropdown rows and filters suggestions on that column.
	 */
	protected class GameNameDataLookupListAdapter extends DataLookupListAdapter {
		public GameNameDataLookupListAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}
		
		protected String getDisplayFieldName() {
			return KEY_NAME;
		}
	}
	
}
