/*
 * Starts activities with extras given as key/value pairs and hands results to a lambda instead of
 * onActivityResult. Each result overload ends in the Intent-taking startActivityForResult, which
 * adds a GhostFragment. The ghost launches the intent once it is attached, and the wrapped
 * callback removes the ghost after the result is delivered. sRequestCode is shared by every launch
 * so that each ghost can tell its own result apart.
 */
package com.bellatix.activitymessenger

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bellatix.activitymessenger.IntentFieldMethod.internalMap
import java.io.Serializable

@Suppress("DEPRECATION")
object ActivityMessenger {
    /**
     * Pre-incremented on each launch, so the first ghost gets 1 and the next gets 2; it is never
     * reset.
     */
    var sRequestCode = 0

    inline fun <reified T : Activity> startActivityForResult(
        starter: FragmentActivity, vararg params: Pair<String, Any?>, noinline callback: (Intent?) -> Unit
    ) = startActivityForResult(starter, T::class.java, *params, callback = callback)

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached to an activity.
     */
    inline fun <reified T : Activity> startActivityForResult(
        starter: Fragment, vararg params: Pair<String, Any?>, noinline callback: (Intent?) -> Unit
    ) = startActivityForResult(starter.requireActivity(), T::class.java, *params, callback = callback)

    fun startActivityForResult(
        starter: FragmentActivity, target: Class<out Activity>, vararg params: Pair<String, Any?>,
        callback: (Intent?) -> Unit
    ) = startActivityForResult(starter, Intent(starter, target).putExtras(*params), callback)

    /** Starts [intent] through a [GhostFragment] and removes the ghost once the result is in. */
    fun startActivityForResult(starter: FragmentActivity, intent: Intent, callback: (Intent?) -> Unit) {
        // The platform manager is used because GhostFragment extends android.app.Fragment.
        val fm = starter.fragmentManager
        val ghost = GhostFragment()
        // The caller's callback runs before the ghost is removed. commitAllowingStateLoss keeps
        // the commit from throwing once the activity state has been saved.
        ghost.init(++sRequestCode, intent) { result ->
            callback(result)
            fm.beginTransaction().remove(ghost).commitAllowingStateLoss()
        }
        // The ghost is added with no container, so it has no view; attaching it is what starts the
        // intent.
        fm.beginTransaction().add(ghost, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
    }
}

inline fun <reified T : Activity> FragmentActivity.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(Intent(this, T::class.java).putExtras(*params))

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(Intent(requireContext(), T::class.java).putExtras(*params))

inline fun <reified T : Activity> FragmentActivity.startActivityForResult(
    vararg params: Pair<String, Any?>, noinline callback: (Intent?) -> Unit
) = ActivityMessenger.startActivityForResult<T>(this, *params, callback = callback)

inline fun <reified T : Activity> Fragment.startActivityForResult(
    vararg params: Pair<String, Any?>, noinline callback: (Intent?) -> Unit
) = ActivityMessenger.startActivityForResult<T>(this, *params, callback = callback)

/** Sets the result (RESULT_OK) to the given extras and finishes. */
fun Activity.finish(vararg params: Pair<String, Any?>) = finish(Intent().putExtras(*params))

/**
 * setResult must come before finish for the result to reach the caller.
 */
fun Activity.finish(intent: Intent) {
    setResult(Activity.RESULT_OK, intent)
    finish()
}

/** The extra stored under [key], whatever its type, or [defaultValue]. */
@Suppress("UNCHECKED_CAST")
operator fun <O> Intent.get(key: String, defaultValue: O? = null): O? =
    (internalMap()?.get(key) as O?) ?: defaultValue

/**
 * Branch order matters because a String is also a CharSequence, a Bundle is also Parcelable and
 * collections may be Serializable, so the narrower check must come first. A collection whose
 * elements are all Parcelable, including an empty one, is stored as a Parcelable ArrayList. Any
 * other collection is copied into an ArrayList and stored as Serializable. An unsupported value
 * throws IllegalArgumentException naming its key.
 */
fun Intent.putExtras(vararg params: Pair<String, Any?>): Intent {
    params.forEach { (key, value) ->
        when (value) {
            // The cast picks the Serializable overload, so the key is stored with a null value.
            null -> putExtra(key, null as Serializable?)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is String -> putExtra(key, value)
            is CharSequence -> putExtra(key, value)
            is Bundle -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is Collection<*> -> if (value.all { it is Parcelable }) {
                putParcelableArrayListExtra(key, ArrayList(value.map { it as Parcelable }))
            } else putExtra(key, ArrayList(value) as Serializable)
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("extra \"$key\" has type ${value.javaClass.name}")
        }
    }
    return this
}
