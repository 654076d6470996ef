// Stand-in for Google Play services' ImageManager: sets an image from a Uri at once through
// ImageView.setImageURI; web images are skipped, as no network is reached here. (The app hands
// its bundled asset images to Glide instead.)
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

public final class ImageManager {
    private static final String TAG = "ImageManager";

    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    public void loadImage(ImageView imageView, Uri uri) {
        if (uri == null || Uri.EMPTY.equals(uri)) {
            return;
        }
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            Log.w(TAG, "No network for " + uri);
        } else {
            imageView.setImageURI(uri);
        }
    }
}
