/*
 * Glide transformation that centre-crops a bitmap to the requested size and then rounds its
 * corners by a fixed pixel radius. The radius also feeds the cache key, equals and hashCode, so
 * Glide treats instances with equal radii as the same transformation.
 */
package com.fenrarex.jjyl.util

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * @Description: Glide 圆角图片（先居中裁剪，再切 4dp 圆角）
 */
class GlideRoundTransform : BitmapTransformation() {
    /**
     * Uses the system display metrics and truncates, e.g. a density of 2.625 gives 4 × 2.625 =
     * 10.5, stored as 10 px.
     */
    private val radius = (4 * Resources.getSystem().displayMetrics.density).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update("GlideRoundTransform$radius".toByteArray())

    override fun equals(other: Any?) = other is GlideRoundTransform && other.radius == radius

    override fun hashCode() = radius
}
