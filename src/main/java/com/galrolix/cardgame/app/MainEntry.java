/*
 * Application subclass that, when the process starts, sets up analytics trackers, the global
 * database helper, the image manager and the leaderboard list, and releases the database helper on
 * terminate.
 */
package com.galrolix.cardgame.app;

import android.app.Application;
import android.util.Log;

import com.galrolix.cardgame.db.DatabaseHelper;
import com.galrolix.cardgame.util.AnalyticsTrackers;
import com.galrolix.library.image.GalrolixImageManager;

public class MainEntry extends Application{
	private String TAG = getClass().getSimpleName(); 

    @Override
	public void onCreate()
	{
		super.onCreate();
        AnalyticsTrackers.initialize(getApplicationContext());
		DatabaseHelper.initGlobalInstance(getApplicationContext());

        GalrolixImageManager.getInstance().setup(getApplicationContext());
        PhomLeaderBoards.getInstance().initLeaderboardList(getApplicationContext());
	}
    @Override
    public void onTerminate() {
        try {
            // A failure to release is only logged, so super.onTerminate still runs.
            DatabaseHelper.releaseGlobalInstance();
        }catch (Exception e){
            Log.d(TAG, "could not release database helper",e);
        }
        super.onTerminate();
    }
}
