// Stand-in for Glide: loads an image into an ImageView. Only the app's bundled images
// (file:///android_asset/...) are loaded, decoded at once from the context's assets.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public final class Glide {
    private static final String TAG = "Glide";
    private static final String ASSET_PATH_PREFIX = "/android_asset/";

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static final class RequestManager {
        private final Context mContext;

        private RequestManager(Context context) {
            mContext = context;
        }

        public Request load(Uri uri) {
            return new Request(mContext, uri);
        }
    }

    public static final class Request {
        private final Context mContext;
        private final Uri mUri;

        private Request(Context context, Uri uri) {
            mContext = context;
            mUri = uri;
        }

        /**
         * Leaves the view as it is when the URI is not a bundled asset or cannot be decoded.
         */
        public void into(ImageView view) {
            String path = mUri == null ? null : mUri.getPath();
            if (!"file".equals(mUri == null ? null : mUri.getScheme())
                    || path == null || !path.startsWith(ASSET_PATH_PREFIX)) {
                Log.w(TAG, "Not a bundled asset: " + mUri);
                return;
            }
            try (InputStream in = mContext.getAssets().open(path.substring(ASSET_PATH_PREFIX.length()))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                Log.w(TAG, "Cannot load " + mUri, e);
            }
        }
    }
}
