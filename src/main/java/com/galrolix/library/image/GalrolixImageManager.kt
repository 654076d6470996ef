/*
 * Loads image URLs into an ImageView through one shared, lazily created instance. setup must run
 * first to store the context and create an ImageManager; until then loadImage does nothing. Asset
 * URLs go to Glide and all other URLs go to ImageManager.
 */
package com.galrolix.library.image

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.gms.common.images.ImageManager
import kotlin.jvm.JvmStatic

class GalrolixImageManager {
    private var context: Context? = null
    private var imageManager: ImageManager? = null

    fun setup(context: Context) {
        imageManager = ImageManager.create(context)
        this.context = context
    }

    fun loadImage(imageUrl: String?, imageView: ImageView) {
        // Clears the current image first, so a null or empty URL leaves the view blank.
        imageView.setImageResource(0)
        if (!TextUtils.isEmpty(imageUrl)) {
            // Bundled asset images go through Glide; everything else through ImageManager.
            if (imageUrl?.startsWith("file:///android_asset/") == true) {
                // With no context from setup, asset images are skipped.
                context?.let {
                    Glide.with(it).load(Uri.parse(imageUrl)).into(imageView)
                }
            } else {
                imageManager?.loadImage(imageView, Uri.parse(imageUrl))
            }
        }
    }

    companion object {
        private var sGalrolixImageManager: GalrolixImageManager? = null

        @JvmStatic
        val instance: GalrolixImageManager?
            get() {
                // Created on first access, but setup is not run here, so callers must call it on
                // this instance.
                if (sGalrolixImageManager == null) {
                    sGalrolixImageManager = GalrolixImageManager()
                }
                return sGalrolixImageManager
            }
    }
}
