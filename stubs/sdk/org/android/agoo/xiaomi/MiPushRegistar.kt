// Stand-in for U-Push's Xiaomi vendor channel (org.android.agoo.xiaomi): no-op.
package org.android.agoo.xiaomi

import android.content.Context

object MiPushRegistar {
    @JvmStatic
    fun register(context: Context, appId: String, appKey: String) {}
}
