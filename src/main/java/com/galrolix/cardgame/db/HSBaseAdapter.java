/*
 * Provides shared SQLite access for table adapters. One static helper and one database handle
 * serve all subclasses; open() creates them using the context of whichever adapter calls it first.
 * When the database is first created, the helper runs a script from a raw resource, split on
 * semicolons into separate statements. Subclasses supply a table name and field list: fetch
 * queries the view name (the table by default) with DISTINCT and moves to the first row. The
 * nested adapter shows one column in dropdowns and filters it by prefix.
 */
package com.galrolix.cardgame.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.util.CommonUtil;

public class HSBaseAdapter {

	protected static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Line2009.db";
    /**
     * Static, so every adapter shares one connection, and closeDatabase closes it for all of them.
     */
    private static DatabaseHelper mDbHelper;
    protected static SQLiteDatabase mDb;
    
    private final Context mCtx;
    private String mTableName;
    private String[] mFieldList;
    
    public class DatabaseHelper extends SQLiteOpenHelper
    {
    	public DatabaseHelper(Context context)
    	{
    		super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	}
    	
    	@Override
		public void onCreate(SQLiteDatabase db)
    	{
			String tablesCreateString = HSBaseAdapter.this.getTablesCreateString();
			// execSQL runs one statement per call, so the script is split on semicolons first.
			String[] sqlStatements = tablesCreateString.split(";");
			for (String sqlStatement : sqlStatements) {
				db.execSQL(sqlStatement);
			}
		}
    	
    	@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    	{
    		
    	}
    }
    
    public HSBaseAdapter(Context ctx, String tableName, String[] fieldList)	{
        this.mCtx = ctx;
        this.mTableName = tableName;
        this.mFieldList = fieldList;
    }

    /**
     * The helper is built once; the handle is opened again if it is missing or was closed. Returns
     * this so calls can be chained.
     */
    public HSBaseAdapter open() throws SQLException {
        if(mDbHelper == null)
        	mDbHelper = new DatabaseHelper(mCtx);
        if(mDb == null)
        	mDb = mDbHelper.getWritableDatabase();
        else if(!mDb.isOpen())
        	mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    
    public static void closeDatabase() {
    	if(mDbHelper != null) {
    		mDbHelper.close();
    	}
    }
    
	public Context getContext() {
		return this.mCtx;
	}
	
	protected String getTableName() {
		return this.mTableName;
	}
	
	protected String getViewTableName() {
		return this.mTableName;
	}

	protected String[] getFieldList() {
		return this.mFieldList;
	}
	
	public Cursor fetchAll()
	{
		return fetch(null);		
	}
	
	public Cursor fetch(String where) throws SQLException
	{
		// distinct is true, so identical rows are merged, and a null where returns every row.
		Cursor cursor = mDb.query(true, getViewTableName(), getFieldList(),
        		where, null, null, null, null, null);
        if (cursor != null) {
            // The cursor is moved to its first row before it is returned, so callers can read a
            // single-row result at once.
            cursor.moveToFirst();
        }
        return cursor;
	}
	
	public CursorAdapter getCursorAdapter() {
		return new DataLookupListAdapter(getContext(), fetchAll());
	}
	
	String getTablesCreateString() {
		return CommonUtil.toString(mCtx.getResources().openRawResource(R.raw.table_script), " ");
	}

	protected class DataLookupListAdapter extends CursorAdapter implements Filterable {
		public DataLookupListAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}
		
		protected String getDisplayFieldName() {
			return "Name";
		}
		
		/**
		 * The text is set here and set again in bindView for recycled views.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        final LayoutInflater inflater = LayoutInflater.from(context);
	        final TextView textView = (TextView) inflater.inflate(
	                android.R.layout.simple_dropdown_item_1line, parent, false);
	        textView.setText(cursor.getString(cursor.getColumnIndex(getDisplayFieldName())));
	        return textView;
	    }
	    
	    public void bindView(View view, Context context, Cursor cursor) {
	        final TextView textView = (TextView) view;
	        textView.setText(cursor.getString(cursor.getColumnIndex(getDisplayFieldName())));
	    }

	    @Override
	    public String convertToString(Cursor cursor) {
	        return cursor.getString(cursor.getColumnIndex(getDisplayFieldName()));
	    }
	    
	    /**
	     * If a filter provider is set, it handles the query. Otherwise the match is a
	     * case-insensitive prefix: the constraint "ab" gives UPPER(column) GLOB ? with "AB*". A
	     * null constraint lists all rows, and results are sorted by the display column ascending.
	     */
	    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
	        if (getFilterQueryProvider() != null) {
	            return getFilterQueryProvider().runQuery(constraint);
	        }

	        StringBuilder buffer = null;
	        String[] args = null;
	        if (constraint != null) {
	            buffer = new StringBuilder();
	            buffer.append("UPPER(");
	            buffer.append(getDisplayFieldName());
	            buffer.append(") GLOB ?");
	            args = new String[] { constraint.toString().toUpperCase() + "*" };
	        }
	        
	        return mDb.query(getViewTableName(), getFieldList(),
	        		buffer != null? buffer.toString(): null, args, null, null,
	        		getDisplayFieldName() + " ASC ");
	    }
	}
}
