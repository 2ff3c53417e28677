/*
 * SharedPreferences helpers over the application context held by Ktx, so Ktx.init must run first.
 * Reads pick the typed getter from the default's runtime type. Writes pick the putter from the
 * value's type and are committed asynchronously with apply.
 */
package com.torsavik.comment.ext.util

import android.content.Context
import android.content.SharedPreferences
import com.torsavik.comment.base.Ktx

private fun sp(fileName: String): SharedPreferences =
    Ktx.app.getSharedPreferences(fileName, Context.MODE_PRIVATE)

/** The value stored under [key] in the file [fileName], read with the type of [default]. */
@Suppress("UNCHECKED_CAST")
fun <T> getSpValue(fileName: String, key: String, default: T): T = sp(fileName).run {
    // Defaults of any other type, null included, return the stored object as it is when the key
    // exists.
    when (default) {
        is String -> getString(key, default)
        is Int -> getInt(key, default)
        is Long -> getLong(key, default)
        is Boolean -> getBoolean(key, default)
        is Float -> getFloat(key, default)
        else -> if (contains(key)) all[key] else default
    } as T
}

@JvmName("getSpValueIn")
fun <T> String.getSpValue(key: String, default: T): T = getSpValue(this, key, default)

/** Stores [value] under [key]; null removes the key. */
fun putSpValue(fileName: String, key: String, value: Any?) {
    sp(fileName).edit().apply {
        // Types without a typed putter, String and Double among them, are stored as their toString
        // text, e.g. 1.5 as "1.5".
        when (value) {
            null -> remove(key)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            else -> putString(key, value.toString())
        }
    }.apply()
}

fun removeSpValue(fileName: String, key: String) = sp(fileName).edit().remove(key).apply()

fun clearSpValue(fileName: String) = sp(fileName).edit().clear().apply()
