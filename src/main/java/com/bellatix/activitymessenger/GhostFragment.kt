package com.bellatix.activitymessenger

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent

/**
 * An invisible platform fragment that starts [intent] for a result once attached and hands the
 * result Intent (null unless RESULT_OK) to the callback. Whoever adds it removes it.
 */
@Suppress("DEPRECATION")
class GhostFragment : Fragment() {
    private var requestCode = -1
    private var intent: Intent? = null
    private var callback: ((Intent?) -> Unit)? = null

    fun init(requestCode: Int, intent: Intent, callback: (Intent?) -> Unit) {
        this.requestCode = requestCode
        this.intent = intent
        this.callback = callback
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        intent?.let { startActivityForResult(it, requestCode) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            val cb = callback
            callback = null
            cb?.invoke(if (resultCode == Activity.RESULT_OK) data else null)
        }
    }

    override fun onDetach() {
        super.onDetach()
        intent = null
        callback = null
    }
}
