// Stand-in for the Facebook SDK's ShareDialog: shares the link through Android's share sheet
// (an ACTION_SEND chooser with the URL as EXTRA_TEXT).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        Uri url = content.getContentUrl();
        if (url != null) {
            send.putExtra(Intent.EXTRA_TEXT, url.toString());
        }
        activity.startActivity(Intent.createChooser(send, null));
    }
}
