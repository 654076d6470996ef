/*
 * Maps a ModuleType to a new Phom game module built from the given context and option bundle, and
 * hands it back typed as BaseModule.
 */
package com.galrolix.cardgame.ui.factory;

import android.content.Context;
import android.os.Bundle;

import com.galrolix.cardgame.ui.base.BaseModule;
import com.galrolix.cardgame.ui.phom.GameBaseModule;
import com.galrolix.cardgame.ui.phom.GooglePhomModule;
import com.galrolix.cardgame.ui.phom.OfflinePhomModule;
import com.galrolix.cardgame.ui.phom.OnlinePhomModule;

public class GameFactory {

    /**
     * Each constant selects exactly one module class in create.
     */
    public enum ModuleType {
        MODULE_OFFLINE_PHOM,
        MODULE_ONLINE_PHOM,
        MODULE_GOOLGE_PHOM
    }

    public static BaseModule create(ModuleType type, Context context, Bundle options) {
        GameBaseModule gameModule = null;
        // A null type throws NullPointerException at this switch, because switching on an enum
        // reads its ordinal.
        switch (type) {
            case MODULE_OFFLINE_PHOM:
                gameModule = new OfflinePhomModule(context, options);
                break;
            case MODULE_ONLINE_PHOM:
                gameModule = new OnlinePhomModule(context, options);
                break;
            case MODULE_GOOLGE_PHOM:
                gameModule = new GooglePhomModule(context, options);
                break;
        }
        // Every current constant has a case, so null comes back only if a constant is added
        // without a matching case.
        return gameModule;
    }
}
