/*
 * Adapts DefaultUiListener so a lambda set via onComplete(callback) receives each completion
 * result; with none set, results are dropped.
 */
package com.fenrarex.jjyl.util

import com.tencent.tauth.DefaultUiListener

class QqShareExt : DefaultUiListener()
{
    private var mOnCompleteCallback : ((Any) -> Unit)? = null

    override fun onComplete(any: Any)
    {
        mOnCompleteCallback?.invoke(any)
    }

    fun onComplete(callback : ((Any) -> Unit)){
        mOnCompleteCallback = callback
    }

}
