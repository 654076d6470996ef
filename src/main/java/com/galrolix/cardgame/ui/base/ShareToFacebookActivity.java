/*
 * Abstract Facebook activity base that adds one thing: a share description read from string
 * resources.
 */
package com.galrolix.cardgame.ui.base;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.BaseFacebookActivity;

public abstract class ShareToFacebookActivity extends BaseFacebookActivity {

    protected String getFacebookDescriptionToShare() {
        return getString(R.string.share_description_to_facebook);
    }
}
