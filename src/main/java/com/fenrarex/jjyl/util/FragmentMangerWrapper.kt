/*
 * Caches Fragment instances by class name in a process-wide singleton, so repeated requests for a
 * class return the same instance. destroyFragments calls teardown callbacks on each cached
 * fragment and then empties the cache.
 */
package com.fenrarex.jjyl.util

import androidx.fragment.app.Fragment

class FragmentMangerWrapper {
    private lateinit var fragment: Fragment

    companion object {
        @Volatile
        var mInstance: FragmentMangerWrapper? = null

        @Synchronized
        fun getInstance(): FragmentMangerWrapper {
            // Double-checked locking on the volatile field; the method is also @Synchronized.
            if (mInstance == null)
                synchronized(FragmentMangerWrapper::class.java) {
                    if (mInstance == null)
                        mInstance = FragmentMangerWrapper()
                }
            return mInstance!!
        }
    }

    val mHasMap = HashMap<String, Fragment>()

    fun createFragment(clazz: Class<*>): Fragment {
        val key = clazz.name
        if (mHasMap.containsKey(key)) {
            fragment = mHasMap[key]!!
        } else {
            try {
                // Reflective creation needs an accessible no-argument constructor. If creation
                // throws, the fragment returned last is cached under this key; if none has been
                // created yet, reading the field throws.
                fragment = Class.forName(key).newInstance() as Fragment
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }
        mHasMap[key] = fragment
        return fragment
    }

    fun destroyFragments() {
        val iterable = mHasMap.keys
        for (i in iterable) {
            // The lifecycle methods are called directly rather than through a FragmentManager.
            mHasMap[i]?.onDetach()
            mHasMap[i]?.onDestroyView()
            mHasMap[i]?.onDestroy()
        }
        mHasMap.clear()
    }
}
