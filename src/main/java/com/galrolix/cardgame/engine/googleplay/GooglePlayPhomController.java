/*
 * A Phom engine controller tied to the Google engine type, kept as a single lazily created
 * instance, that passes outgoing card-info requests to one registered listener.
 */
package com.galrolix.cardgame.engine.googleplay;

import com.galrolix.cardgame.engine.PhomEngine;
import com.galrolix.cardgame.engine.PhomEngineController;

public class GooglePlayPhomController extends PhomEngineController {
    private static GooglePlayPhomController sGooglePlayPhomController = null;
    GooglePlayPhomControllerListener mGooglePlayPhomControllerListener;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static GooglePlayPhomController getInstance(){
        if(sGooglePlayPhomController == null)
            sGooglePlayPhomController = new GooglePlayPhomController();
        return sGooglePlayPhomController;
    }

    /**
     * A later call replaces the earlier listener.
     */
    public void setGooglePlayPhomControllerListener(GooglePlayPhomControllerListener googlePlayPhomControllerListener) {
        this.mGooglePlayPhomControllerListener = googlePlayPhomControllerListener;
    }

    public interface GooglePlayPhomControllerListener{
        public void sendCardsInfo(SendInfoRequestCode requestCode);
    }

    @Override
    protected PhomEngine.EngineType getEngineType() {
        return PhomEngine.EngineType.GoogleEngine;
    }

    @Override
    public synchronized void sendCardsInfo(SendInfoRequestCode requestCode) {
        if(mGooglePlayPhomControllerListener !=null)
            mGooglePlayPhomControllerListener.sendCardsInfo(requestCode);
    }
}
