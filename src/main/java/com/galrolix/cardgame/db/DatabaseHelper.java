package com.galrolix.cardgame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galrolix.cardgame.db.model.HMatch;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The ORMLite database of played matches. It uses its own file, apart from the one HSBaseAdapter
 * opens, so the two helpers never share a version number.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "cardgame.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper mGlobalInstance;

    private Dao<HMatch, Integer> mHMatchDao;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called once by the application. Later calls keep the first instance.
     */
    public static synchronized void initGlobalInstance(Context context) {
        if (mGlobalInstance == null) {
            mGlobalInstance = new DatabaseHelper(context.getApplicationContext());
        }
    }

    /**
     * Null until initGlobalInstance is called and after releaseGlobalInstance.
     */
    public static synchronized DatabaseHelper getGlobalInstance() {
        return mGlobalInstance;
    }

    public static synchronized void releaseGlobalInstance() {
        if (mGlobalInstance != null) {
            mGlobalInstance.close();
            mGlobalInstance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, HMatch.class);
        } catch (SQLException e) {
            Log.e(TAG, "could not create the match table", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only version 1 exists so far. A later version must migrate here without dropping the
        // matches that are not yet uploaded.
    }

    public synchronized Dao<HMatch, Integer> getHMatchDao() throws SQLException {
        if (mHMatchDao == null) {
            mHMatchDao = getDao(HMatch.class);
        }
        return mHMatchDao;
    }
}
