/*
 * Abstract game-activity base that starts the Facebook SDK as soon as the activity is created and
 * offers a method that opens the Facebook share dialog with a link to the app's store page.
 */
package com.galrolix.cardgame.app;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.galrolix.cardgame.ui.base.BaseGameActivity;

public abstract class BaseFacebookActivity extends BaseGameActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
	}

	@SuppressWarnings("deprecation")
	public void shareAppViaFacebook() {
		// The link is built by putting the package id into the store URL format, and the static
		// show call presents the dialog over this activity.
		ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(String.format(
						"https://play.google.com/store/apps/details?id=%s",
						"com.galrolix.cardgame")))
				.build();
		ShareDialog.show(this, shareLinkContent);
	}
}
