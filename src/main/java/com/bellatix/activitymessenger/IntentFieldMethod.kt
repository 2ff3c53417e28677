/*
 * Reads the raw key-to-value map held inside an Intent's extras or inside a Bundle, through
 * reflection on private fields. The Intent's private extras field, the bundle's entry map and its
 * unparcel method are each looked up once, on first use, and made accessible. Each read unparcels
 * the bundle before reading its map. Any reflection failure prints the stack trace and yields
 * null.
 */
package com.bellatix.activitymessenger

import android.content.Intent
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import java.lang.reflect.Field
import java.lang.reflect.Method

object IntentFieldMethod {

    //反射相关类字段
    private val mExtras: Field? by lazy {
        try {
            Intent::class.java.getDeclaredField("mExtras").apply { isAccessible = true }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    private val mMap: Field? by lazy {
        try {
            bundleClass.getDeclaredField("mMap").apply { isAccessible = true }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    private val unparcel: Method? by lazy {
        try {
            bundleClass.getDeclaredMethod("unparcel").apply { isAccessible = true }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * From API 21 the map and unparcel are looked up on BaseBundle, before that on Bundle. The
     * lazy members read this only on first use, after the object is initialised, so its later
     * declaration is fine.
     */
    private val bundleClass: Class<out BaseBundle> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) BaseBundle::class.java else Bundle::class.java

    internal fun Intent.internalMap(): Map<String, Any>? = try {
        // A missing extras bundle makes the chain null before unparcel or the map read is tried.
        mMap?.get((mExtras?.get(this) as? Bundle)?.also { unparcel?.invoke(it) })
                ?.let { it as? Map<String, Any> }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    internal fun Bundle.internalMap(): Map<String, Any>? = try {
        // Unparcelling first moves entries still held in parcelled form into the map, so the read
        // below sees them.
        also { unparcel?.invoke(it) }
        mMap?.get(this)?.let { it as? Map<String, Any> }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
