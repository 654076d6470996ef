package com.galrolix.cardgame.engine.googleplay;

import com.galrolix.cardgame.engine.PhomEngine;
import com.galrolix.cardgame.engine.PhomEngineController;

public class GooglePlayPhomController extends PhomEngineController {
    /**
     * Shared instance, created on the first getInstance call. That creation step is not
     * synchronized.
     */
    private static GooglePlayPhomController sGooglePlayPhomController = null;
    GooglePlayPhomControllerListener mGooglePlayPhomController;

    public static GooglePlayPhomController getInstance(){
        if(sGooglePlayPhomController == null)
            sGooglePlayPhomController = new GooglePlayPhomController();
        return sGooglePlayPhomController;
    }

    public void setGooglePlayPhomController(GooglePlayPhomControllerListener mGooglePlayPhomController) {
        this.mGooglePlayPhomController = mGooglePlayPhomController;
    }

    public interface GooglePlayPhomControllerListener{
        public void sendCardsInfo(SendInfoRequestCode mRequestCode);
    }

    @Override
    protected PhomEngine.EngineType getEngineType() {
        return PhomEngine.EngineType.GoogleEngine;
    }

    @Override
    public synchronized void sendCardsInfo(SendInfoRequestCode pRequestCode) {
        if(mGooglePlayPhomController !=null)
            mGooglePlayPhomController.sendCardsInfo(pRequestCode);
    }
}
