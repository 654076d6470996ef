/*
 * Builds and opens a database adapter for a layout code: only DEFAULT_LAYOUT yields a GameAdapter,
 * and any other code returns null.
 */
package com.galrolix.cardgame.ui.factory;

import android.content.Context;

import com.galrolix.cardgame.db.GameAdapter;
import com.galrolix.cardgame.db.HSBaseAdapter;
import com.galrolix.cardgame.ui.base.ErrorMsgDialog;

public class AdapterFactory {
    public static final int DEFAULT_LAYOUT = -1;

    public static HSBaseAdapter create(int adapterLayout, Context context) {
        HSBaseAdapter adapter = null;
        if (adapterLayout == DEFAULT_LAYOUT) {
            try {
                adapter = new GameAdapter(context);
            } catch (Exception e) {
                // If construction throws, the exception goes to ErrorMsgDialog and null is
                // returned unopened, so callers must check for null.
                ErrorMsgDialog.showError(e, context);
            }
        }

        if (adapter != null) {
            adapter.open();
        }
        return adapter;
    }

}
