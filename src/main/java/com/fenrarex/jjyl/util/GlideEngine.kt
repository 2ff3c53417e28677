/*
 * Loads images for the PictureSelector library through Glide. Each override is a Glide load into
 * the given ImageView, and the detailed overloads reduce to the plain one.
 */
package com.fenrarex.jjyl.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * @Description: PictureSelector 的图片加载引擎（Glide）
 */
class GlideEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * The long-image view and the completion callback are ignored, so the callback is never
     * called.
     */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) = loadImage(context, url, imageView)

    override fun loadImage(context: Context, url: String, imageView: ImageView, longImageView: SubsamplingScaleImageView?) =
        loadImage(context, url, imageView)

    /**
     * Folder covers are decoded as 180x180 bitmaps and center-cropped, so animated sources show
     * one frame.
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    /**
     * asGif keeps GIFs animated instead of showing a still frame.
     */
    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asGif().load(url).into(imageView)
    }

    /**
     * Grid thumbnails are decoded at 200x200 and center-cropped, so each cell holds a small
     * bitmap.
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }
}
