// Stand-in for Google Play services' ImageManager: sets an image from a Uri at once. Bundled
// assets are decoded from the context's assets; content, file and resource URIs go through
// ImageView.setImageURI; web images are skipped, as no network is reached here.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public final class ImageManager {
    private static final String TAG = "ImageManager";
    private static final String ASSET_PATH_PREFIX = "/android_asset/";

    private final Context mContext;

    private ImageManager(Context context) {
        mContext = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(ImageView imageView, Uri uri) {
        if (uri == null || Uri.EMPTY.equals(uri)) {
            return;
        }
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Log.w(TAG, "No network for " + uri);
        } else if ("file".equals(scheme) && path != null && path.startsWith(ASSET_PATH_PREFIX)) {
            try (InputStream in = mContext.getAssets().open(path.substring(ASSET_PATH_PREFIX.length()))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                Log.w(TAG, "Cannot load " + uri, e);
            }
        } else {
            imageView.setImageURI(uri);
        }
    }
}
