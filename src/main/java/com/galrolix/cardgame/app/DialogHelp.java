/*
 * Dialog that shows the help page, loaded into a WebView from the app's bundled assets when the
 * dialog is built.
 */
package com.galrolix.cardgame.app;

import android.content.Context;
import android.webkit.WebView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.ui.base.BaseDialog;

public class DialogHelp extends BaseDialog {
    private WebView mHelpContent;

	public DialogHelp(Context context) {
		super(context, R.string.form_help_title);
        setContentView(R.layout.form_help);
        loadHelp();
	}
	void loadHelp(){
    	mHelpContent = findViewById(R.id.helpContent);
    	// The asset path is read from files packaged with the app, not from the network.
    	mHelpContent.loadUrl("file:///android_asset/help/help.html");
    }
}
