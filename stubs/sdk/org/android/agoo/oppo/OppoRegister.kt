// Stand-in for U-Push's OPPO vendor channel (org.android.agoo.oppo): no-op.
package org.android.agoo.oppo

import android.content.Context

object OppoRegister {
    @JvmStatic
    fun register(context: Context, appKey: String, appSecret: String) {}
}
